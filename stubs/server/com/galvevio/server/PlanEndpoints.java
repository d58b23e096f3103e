/*
 * The replacement health server's own-plan endpoints: each account's plans (date "yyyy-MM-dd",
 * time "HH:mm", title, type, remark, category id) and plan categories, as the app creates, edits
 * and deletes them. Nothing is seeded: every plan comes from a client.
 */
package com.galvevio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PlanEndpoints {

    private static final String[] FIELDS = { "healthMyPlanDate", "healthMyPlanTime", "healthMyPlanTitle",
            "healthMyPlanType", "healthMyPlanRemark", "healthMyPlanCategory" };

    private final HealthServer server;
    private final List<JsonObject> plans = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private int nextId = 1;

    PlanEndpoints(HealthServer server) {
        this.server = server;
        server.on("/health/task/myPlan", this::list);
        server.on("/health/task/myPlan/edit", this::edit);
        server.on("/health/task/myPlan/submit", this::submit);
        server.on("/health/task/myPlan/delete", form -> remove(plans, "healthMyPlanId", form.get("healthMyPlanId")));
        server.on("/health/task/myPlanCategory", form -> {
            AccountEndpoints.Account account = server.accounts.byId(form);
            return account == null ? HealthServer.refuse("noRecord") : HealthServer.ok(categoriesOf(account.accountId));
        });
        server.on("/health/task/myPlanCategory/submit", this::submitCategory);
        server.on("/health/task/myPlanCategory/delete", form -> remove(categories, "id", form.get("healthMyPlanCategoryId")));
    }

    /** The account's plans, soonest first, one page of the form's currentPage and pageSize. */
    private JsonObject list(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject plan : plans) {
            if (plan.get("healthMyPlanUserId").getAsString().equals(String.valueOf(account.accountId))) {
                mine.add(plan);
            }
        }
        mine.sort((a, b) -> (a.get("healthMyPlanDate").getAsString() + a.get("healthMyPlanTime").getAsString())
                .compareTo(b.get("healthMyPlanDate").getAsString() + b.get("healthMyPlanTime").getAsString()));
        JsonObject query = new JsonObject();
        query.addProperty("currentPage", form.getOrDefault("currentPage", "1"));
        query.addProperty("pageSize", form.getOrDefault("pageSize", "100"));
        return HealthServer.ok(HealthServer.page(mine, query.toString()).get("content"));
    }

    private JsonArray categoriesOf(int accountId) {
        JsonArray mine = new JsonArray();
        for (JsonObject category : categories) {
            if (category.get("healthUserId").getAsString().equals(String.valueOf(accountId))) {
                mine.add(category);
            }
        }
        return mine;
    }

    private JsonObject edit(Map<String, String> form) {
        for (JsonObject plan : plans) {
            if (plan.get("healthMyPlanId").getAsString().equals(form.get("healthMyPlanId"))) {
                JsonObject data = plan.deepCopy();
                data.add("categoryVos", categoriesOf(Integer.parseInt(plan.get("healthMyPlanUserId").getAsString())));
                return HealthServer.ok(data);
            }
        }
        return HealthServer.refuse("noRecord");
    }

    /** Creates a plan, or updates the one named by healthMyPlanId; the date and time must read. */
    private JsonObject submit(Map<String, String> form) {
        JsonObject sent;
        try {
            sent = HealthServer.GSON.fromJson(form.getOrDefault("dataJson", ""), JsonObject.class);
            LocalDate.parse(sent.get("healthMyPlanDate").getAsString());
            LocalTime.parse(sent.get("healthMyPlanTime").getAsString());
        } catch (RuntimeException unreadable) {
            return HealthServer.refuse("error");
        }
        if (sent == null || server.accounts.byId(Map.of("accountId", sent.has("healthMyPlanUserId")
                ? sent.get("healthMyPlanUserId").getAsString() : "")) == null) {
            return HealthServer.refuse("noRecord");
        }
        JsonObject plan = null;
        if (sent.has("healthMyPlanId")) {
            for (JsonObject stored : plans) {
                if (stored.get("healthMyPlanId").getAsString().equals(sent.get("healthMyPlanId").getAsString())) {
                    plan = stored;
                }
            }
            if (plan == null) {
                return HealthServer.refuse("noRecord");
            }
        } else {
            plan = new JsonObject();
            plan.addProperty("healthMyPlanId", String.valueOf(nextId++));
            plan.addProperty("healthMyPlanUserId", sent.get("healthMyPlanUserId").getAsString());
            plans.add(plan);
        }
        for (String field : FIELDS) {
            plan.addProperty(field, sent.has(field) ? sent.get(field).getAsString() : "");
        }
        return HealthServer.ok(null);
    }

    private JsonObject submitCategory(Map<String, String> form) {
        JsonObject sent = HealthServer.GSON.fromJson(form.getOrDefault("dataJson", "{}"), JsonObject.class);
        String name = sent != null && sent.has("name") ? sent.get("name").getAsString().trim() : "";
        String owner = sent != null && sent.has("healthUserId") ? sent.get("healthUserId").getAsString() : "";
        if (name.isEmpty() || server.accounts.byId(Map.of("accountId", owner)) == null) {
            return HealthServer.refuse("error");
        }
        JsonObject category = new JsonObject();
        category.addProperty("id", String.valueOf(nextId++));
        category.addProperty("name", name);
        category.addProperty("healthUserId", owner);
        categories.add(category);
        JsonObject data = new JsonObject();
        data.addProperty("recordId", category.get("id").getAsString());
        return HealthServer.ok(data);
    }

    /** Answers a done delete with an empty dataJson: the plan list removes the row only when dataJson is there. */
    private static JsonObject remove(List<JsonObject> rows, String key, String id) {
        return rows.removeIf(row -> row.get(key).getAsString().equals(id)) ? HealthServer.ok(new JsonObject()) : HealthServer.refuse("noRecord");
    }
}
