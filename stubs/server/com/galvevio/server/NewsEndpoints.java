/*
 * The replacement health server's news endpoints: the health topics (seeded from topics.json, with
 * pictures served under /files/) and each account's subscriptions to them.
 */
package com.galvevio.server;

import com.google.gson.JsonObject;

import java.io.IOException;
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

    final List<Topic> topics;
    private final HealthServer server;

    NewsEndpoints(HealthServer server) throws IOException {
        this.server = server;
        topics = server.seed("topics.json", Topic.class);
        server.on("/health/sense/list", this::list);
        server.on("/health/sense/subscribe", this::subscribe);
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
