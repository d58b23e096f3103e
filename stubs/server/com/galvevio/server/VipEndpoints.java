/*
 * The replacement health server's VIP service cards. Nothing is seeded: a card exists only once a
 * test's own call issues it with its code. An account redeems the code once; its cards are then
 * listed with their validity counted from the day of redemption, "invalid" once that has passed,
 * and each card's page is served as HTML.
 */
package com.galvevio.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VipEndpoints {

    private static class Card {
        int entityId;
        String password;
        String packName;
        int months;
        String summry;
        Integer accountId;
        LocalDate start;
    }

    private final HealthServer server;
    private final List<Card> cards = new ArrayList<>();

    VipEndpoints(HealthServer server) {
        this.server = server;
        server.on("/vip/package/list", this::list);
        server.on("/vip/package/check", this::check);
    }

    /** Issues a card that the code redeems, valid for the given months from redemption. */
    public void issue(String password, String packName, int months, String summary) {
        Card card = new Card();
        card.entityId = cards.size() + 1;
        card.password = password;
        card.packName = packName;
        card.months = months;
        card.summry = summary;
        synchronized (server) {
            cards.add(card);
        }
        server.putFile("vip" + card.entityId + ".html", ("<html><body><h1>" + packName + "</h1><p>" + summary
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The account's redeemed cards, one page of the form's currentPage and pageSize. */
    private JsonObject list(Map<String, String> form) {
        List<JsonObject> mine = new ArrayList<>();
        for (Card card : cards) {
            if (card.accountId != null && String.valueOf(card.accountId).equals(form.get("accountId"))) {
                LocalDate end = card.start.plusMonths(card.months);
                JsonObject row = new JsonObject();
                row.addProperty("entityId", card.entityId);
                row.addProperty("packName", card.packName);
                row.addProperty("packTime", card.months + "个月");
                row.addProperty("summry", card.summry);
                row.addProperty("verificationStartTime", card.start.toString());
                row.addProperty("verificationEndTime", end.toString());
                row.addProperty("status", end.isBefore(LocalDate.now()) ? "invalid" : "valid");
                row.addProperty("backImage", server.url("vipcard.png"));
                row.addProperty("viewUrl", server.url("vip" + card.entityId + ".html"));
                mine.add(row);
            }
        }
        JsonObject query = new JsonObject();
        query.addProperty("currentPage", form.getOrDefault("currentPage", "1"));
        query.addProperty("pageSize", form.getOrDefault("pageSize", "10"));
        return HealthServer.ok(HealthServer.page(mine, query.toString()));
    }

    /** Redeems the form's code for its account: noRecord for an unknown code, exist for a used one. */
    private JsonObject check(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noAccount");
        }
        for (Card card : cards) {
            if (card.password.equals(form.get("password"))) {
                if (card.accountId != null) {
                    return HealthServer.refuse("exist");
                }
                card.accountId = account.accountId;
                card.start = LocalDate.now();
                return HealthServer.ok(null);
            }
        }
        return HealthServer.refuse("noRecord");
    }
}
