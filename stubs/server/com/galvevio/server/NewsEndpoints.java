/*
 * The replacement health server's news endpoints: the health topics (seeded from topics.json, with
 * pictures served under /files/), each account's subscriptions to them, and the topics' articles
 * (articles.json), whose pages the server serves.
 */
package com.galvevio.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NewsEndpoints {

    static class Topic {
        int senseId;
        String name;
        String image;
        Set<Integer> subscribers = new HashSet<>();
    }

    static class Article {
        String contentId;
        int senseId;
        String title;
        String desc;
        String createTime;
        String goodCount;
        String memberCount;
    }

    final List<Topic> topics;
    private final List<JsonObject> articles = new ArrayList<>();
    private final HealthServer server;

    NewsEndpoints(HealthServer server) throws IOException {
        this.server = server;
        topics = server.seed("topics.json", Topic.class);
        server.on("/health/sense/list", this::list);
        server.on("/health/sense/subscribe", this::subscribe);
        server.on("/health/sense/content", form -> articles(form, null));
        server.on("/health/sense/search", form -> articles(form, form.getOrDefault("query", "")));
        for (Article article : server.seed("articles.json", Article.class)) {
            JsonObject row = HealthServer.GSON.toJsonTree(article).getAsJsonObject();
            String page = "<html><body><h3>" + article.title + "</h3>" + article.desc + "</body></html>";
            server.putFile("article-" + article.contentId + ".html", page.getBytes(StandardCharsets.UTF_8));
            articles.add(row);
        }
        articles.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
    }

    /** Pages of articles, newest first: those of the form's senseId, or those whose title holds the query. */
    private JsonObject articles(Map<String, String> form, String query) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject article : articles) {
            if (query == null ? article.get("senseId").getAsString().equals(form.get("senseId"))
                    : !query.isEmpty() && article.get("title").getAsString().contains(query)) {
                JsonObject row = article.deepCopy();
                row.addProperty("url", server.url("article-" + article.get("contentId").getAsString() + ".html"));
                row.addProperty("image", server.url("sense" + article.get("senseId").getAsString() + ".png"));
                rows.add(row);
            }
        }
        return HealthServer.ok(HealthServer.page(rows, form.get("dataJson")));
    }

    /** The topics in pages, each marked subscribed for the asking account. */
    private JsonObject list(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        List<JsonObject> rows = new ArrayList<>();
        for (Topic topic : topics) {
            JsonObject row = new JsonObject();
            row.addProperty("senseId", topic.senseId);
            row.addProperty("name", topic.name);
            row.addProperty("image", server.url(topic.image));
            row.addProperty("subscribe", account != null && topic.subscribers.contains(account.accountId));
            rows.add(row);
        }
        return HealthServer.ok(HealthServer.page(rows, form.get("dataJson")));
    }

    /** Makes the comma-separated senseIds the account's whole set of subscriptions. */
    private JsonObject subscribe(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        Set<Integer> chosen = new HashSet<>();
        for (String id : form.getOrDefault("senseIds", "").split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    chosen.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    return HealthServer.refuse("errorSenseId");
                }
            }
        }
        for (Topic topic : topics) {
            if (chosen.contains(topic.senseId)) {
                topic.subscribers.add(account.accountId);
            } else {
                topic.subscribers.remove(account.accountId);
            }
        }
        return HealthServer.ok(null);
    }
}
