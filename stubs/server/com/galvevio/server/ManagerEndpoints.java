/*
 * The replacement health server's health-management endpoints: the survey answers, the risk
 * assessments worked out from them and from the newest measurements (each one also kept as an
 * effect entry), the seeded year and week plans (plans.json) and the health process: the seeded
 * tasks (process.json, days relative to today) of each account, with pages the server serves.
 *
 * Risk rule. diabetes and hypertension: one point per risk factor, level = 1 + points, at most 5.
 *   diabetes:     age >= 45; BMI >= 24 (two at >= 28); diabetes in the family (F1_3_*); newest
 *                 fasting glucose >= 6.1 mmol/L (two at >= 7.0); no exercise (L1_1).
 *   hypertension: age >= 55; BMI >= 24; hypertension in the family (F1_2_*); newest blood pressure
 *                 >= 120/80 (two at >= 140/90); smoking (L2_4).
 * lifeInfo: score = 100 less 20 for no exercise (10 occasional), 20 for smoking (5 quit), 10 per
 *   salty, oily or sweet diet, 15 for daily drinking (10 often, 5 occasional), 10 for a tense,
 *   depressed or anxious mood, 10 for poor sleep (5 average); health age = age + (100 - score) / 10.
 * baseInfo: the past diseases (P9), the family's diseases (F1), the newest measurements, and the
 *   diet, smoking and exercise answers.
 * Previous values come from the account's previous assessment of the same type.
 */
package com.galvevio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ManagerEndpoints {

    static class Plan {
        String yearPlanId;
        String year;
        String createTime;
        String doctor;
        String content;
        List<Week> weeks;
    }

    static class Week {
        String weekPlanId;
        String week;
        String weekPlan;
    }

    static class Task {
        int dayOffset;
        String name;
        String title;
        String type;
        String summary;
    }

    private static class Effect {
        String effectId;
        int accountId;
        String assessType;
        String name;
        JsonObject snapshot;
    }

    private static final String[] LEVELS = { "很低", "低", "中等", "高", "很高" };

    private final HealthServer server;
    private final Map<Integer, Map<String, String>> answers = new HashMap<>();
    private final List<Effect> effects = new ArrayList<>();
    private final List<Plan> plans;
    private final List<Task> tasks;
    private final JsonObject diseaseNames;
    private final Map<Integer, List<JsonObject>> details = new HashMap<>();

    ManagerEndpoints(HealthServer server) throws IOException {
        this.server = server;
        plans = server.seed("plans.json", Plan.class);
        tasks = server.seed("process.json", Task.class);
        diseaseNames = HealthServer.GSON.fromJson(server.seedText("survey.json"), JsonObject.class);
        server.on("/health/survey/case/request/all/answer", this::surveyAnswers);
        server.on("/health/survey/case/submit/answer", this::submitAnswers);
        server.on("/health/risk/assess", this::assess);
        server.on("/health/effect/assess/list", this::effectList);
        server.on("/health/effect/assess/detail", this::effectDetail);
        server.on("/health/plan/list", this::planList);
        server.on("/health/plan/year/content", this::yearContent);
        server.on("/health/plan/week/content", this::weekContent);
        server.on("/health/process/list", this::processList);
        server.on("/health/process/detail", this::processDetail);
        server.on("/health/process/detail/complete", this::completeDetail);
    }

    private Map<String, String> answersOf(int accountId) {
        return answers.computeIfAbsent(accountId, id -> new LinkedHashMap<>());
    }

    private JsonObject surveyAnswers(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, String> answer : answersOf(account.accountId).entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("optionCode", answer.getKey());
            row.addProperty("answer", answer.getValue());
            rows.add(row);
        }
        return HealthServer.ok(rows);
    }

    /** Replaces the answers of the groups named in questionJson with those in dataJson. */
    private JsonObject submitAnswers(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        JsonArray groups;
        JsonArray given;
        try {
            groups = HealthServer.GSON.fromJson(form.getOrDefault("questionJson", ""), JsonArray.class);
            given = HealthServer.GSON.fromJson(form.getOrDefault("dataJson", ""), JsonArray.class);
            for (JsonElement row : given) {
                row.getAsJsonObject().get("optionCode").getAsString();
            }
        } catch (RuntimeException unreadable) {
            return HealthServer.refuse("error");
        }
        if (groups == null || given == null) {
            return HealthServer.refuse("error");
        }
        Map<String, String> stored = answersOf(account.accountId);
        List<String> replaced = new ArrayList<>();
        for (JsonElement group : groups) {
            replaced.add(group.getAsString());
        }
        stored.keySet().removeIf(code -> replaced.contains(code.split("_")[0]));
        for (JsonElement row : given) {
            JsonObject answer = row.getAsJsonObject();
            stored.put(answer.get("optionCode").getAsString(), answer.has("answer") ? answer.get("answer").getAsString() : "");
        }
        return HealthServer.ok(null);
    }

    private JsonObject assess(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        String type = form.getOrDefault("assessType", "");
        Effect previous = null;
        for (Effect effect : effects) {
            if (effect.accountId == account.accountId && effect.assessType.equals(type)) {
                previous = effect;
            }
        }
        JsonObject prev = previous == null ? new JsonObject() : previous.snapshot;
        Map<String, String> a = answersOf(account.accountId);
        JsonObject result;
        switch (type) {
        case "diabetes":
        case "hypertension":
            result = disease(type, account, a, prev);
            break;
        case "lifeInfo":
            result = lifeInfo(account, a, prev);
            break;
        case "baseInfo":
            result = baseInfo(account, a, prev);
            break;
        default:
            return HealthServer.refuse("typeError");
        }
        Effect effect = new Effect();
        effect.effectId = String.valueOf(effects.size() + 1);
        effect.accountId = account.accountId;
        effect.assessType = type;
        effect.name = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        effect.snapshot = result;
        effects.add(effect);
        return HealthServer.ok(result);
    }

    private static boolean any(Map<String, String> a, String prefix) {
        return a.keySet().stream().anyMatch(code -> code.startsWith(prefix));
    }

    /** The newest BMI: from the newest body-composition record, else null. */
    private Double bmi(int accountId) {
        DataEndpoints.Record tz = server.measurements.newest(accountId, "tz");
        return tz == null ? null : Double.valueOf(tz.data.get("bmi").getAsString());
    }

    private JsonObject disease(String type, AccountEndpoints.Account account, Map<String, String> a, JsonObject prev) {
        boolean diabetes = type.equals("diabetes");
        int age = AccountEndpoints.age(account);
        Double bmi = bmi(account.accountId);
        List<String[]> points = new ArrayList<>();
        int score = 0;
        score += age >= (diabetes ? 45 : 55) ? 1 : 0;
        points.add(new String[] { "年龄", age + "岁", diabetes ? "<45岁" : "<55岁" });
        score += bmi == null ? 0 : bmi >= 28 && diabetes ? 2 : bmi >= 24 ? 1 : 0;
        points.add(new String[] { "体重指数", bmi == null ? "未测量" : String.valueOf(bmi), "18.5~23.9" });
        boolean family = any(a, diabetes ? "F1_3_" : "F1_2_");
        score += family ? 1 : 0;
        points.add(new String[] { diabetes ? "糖尿病家族史" : "高血压家族史", family ? "有" : "无", "无" });
        if (diabetes) {
            DataEndpoints.Record xt = server.measurements.newest(account.accountId, "xt", "fasting");
            double sugar = xt == null ? 0 : Double.parseDouble(xt.data.get("sugar").getAsString());
            score += sugar >= 7.0 ? 2 : sugar >= 6.1 ? 1 : 0;
            points.add(new String[] { "空腹血糖", xt == null ? "未测量" : sugar + "mmol/L", "3.9~6.1mmol/L" });
            score += a.containsKey("L1_1") ? 1 : 0;
            points.add(new String[] { "体育锻炼", java.util.stream.Stream.of("L1_1", "L1_2", "L1_3", "L1_4").filter(a::containsKey).map(a::get).findFirst().orElse("未填写"), "每周3次以上" });
        } else {
            DataEndpoints.Record xy = server.measurements.newest(account.accountId, "xy");
            int sbp = xy == null ? 0 : Integer.parseInt(xy.data.get("sbp").getAsString());
            int dbp = xy == null ? 0 : Integer.parseInt(xy.data.get("dbp").getAsString());
            score += sbp >= 140 || dbp >= 90 ? 2 : sbp >= 120 || dbp >= 80 ? 1 : 0;
            points.add(new String[] { "血压", xy == null ? "未测量" : sbp + "/" + dbp + "mmHg", "<120/80mmHg" });
            score += a.containsKey("L2_4") ? 1 : 0;
            points.add(new String[] { "吸烟", a.containsKey("L2_4") ? "吸烟" : "不吸烟", "不吸烟" });
        }
        int level = Math.min(5, 1 + score);
        String name = diabetes ? "糖尿病" : "高血压";
        JsonObject result = new JsonObject();
        result.addProperty("title", name + "风险评估");
        result.addProperty("level", level);
        result.addProperty("riskLevel", LEVELS[level - 1]);
        result.addProperty("current", "您当前患" + name + "的风险为" + LEVELS[level - 1] + "，共有" + score + "项风险因素。");
        result.addProperty("ideal", "通过控制体重、规律运动和定期监测，风险可降到" + LEVELS[0] + "。");
        result.addProperty("comment", level >= 4 ? "请尽快就医，并按干预计划控制各项风险因素。"
                : level >= 2 ? "请注意改善生活方式，定期复查。" : "请保持良好的生活习惯。");
        result.addProperty("age", age);
        JsonArray rows = new JsonArray();
        for (String[] point : points) {
            JsonObject row = checkPoint(point[0], point[1], point[2], prev);
            String before = row.get("prevValue").getAsString();
            row.addProperty("change", before.isEmpty() ? "" : before.equals(point[1]) ? "持平" : "变化");
            rows.add(row);
        }
        result.add("checkPoints", rows);
        return result;
    }

    /** A check point with the value the previous assessment gave it, "" when there was none. */
    private static JsonObject checkPoint(String name, String value, String refValue, JsonObject prev) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("value", value);
        row.addProperty("refValue", refValue);
        row.addProperty("prevValue", "");
        if (prev.has("checkPoints")) {
            for (JsonElement old : prev.getAsJsonArray("checkPoints")) {
                if (old.getAsJsonObject().get("name").getAsString().equals(name)) {
                    row.add("prevValue", old.getAsJsonObject().get("value"));
                }
            }
        }
        return row;
    }

    private JsonObject lifeInfo(AccountEndpoints.Account account, Map<String, String> a, JsonObject prev) {
        Object[][] items = {
                { "体育锻炼", "L1_", a.containsKey("L1_1") ? 20 : a.containsKey("L1_4") ? 10 : 0, "每周锻炼3次以上，每次30分钟" },
                { "吸烟", "L2_", a.containsKey("L2_4") ? 20 : a.containsKey("L2_3") ? 5 : 0, "不吸烟" },
                { "饮食", "L3_", 10 * (int) a.keySet().stream().filter(c -> c.equals("L3_4") || c.equals("L3_5") || c.equals("L3_6")).count(), "荤素均匀，少盐少油少糖" },
                { "饮酒", "L6_", a.containsKey("L6_4") ? 15 : a.containsKey("L6_3") ? 10 : a.containsKey("L6_2") ? 5 : 0, "不饮酒或少量饮酒" },
                { "心理", "L7_", a.containsKey("L7_2") || a.containsKey("L7_3") || a.containsKey("L7_4") ? 10 : 0, "心态平和" },
                { "睡眠", "L8_", a.containsKey("L8_3") ? 10 : a.containsKey("L8_2") ? 5 : 0, "每天睡眠7~8小时" } };
        int score = 100;
        JsonArray rows = new JsonArray();
        for (Object[] item : items) {
            int lost = (Integer) item[2];
            score -= lost;
            JsonObject row = new JsonObject();
            row.addProperty("name", (String) item[0]);
            row.addProperty("situation", situation(a, (String) item[1]));
            row.addProperty("refValue", (String) item[3]);
            row.addProperty("immediate", lost >= 15 ? "立即改善：" + item[3] : "无需立即改善");
            row.addProperty("ahead", lost > 0 ? "继续改善：逐步做到" + item[3] : "继续保持");
            row.addProperty("strive", lost == 0 ? "努力保持：" + item[3] : "努力做到：" + item[3]);
            row.addProperty("theScore", String.valueOf(20 - Math.min(20, lost)));
            row.addProperty("lastScore", "");
            if (prev.has("checkPoints")) {
                for (JsonElement old : prev.getAsJsonArray("checkPoints")) {
                    if (old.getAsJsonObject().get("name").getAsString().equals(item[0])) {
                        row.add("lastScore", old.getAsJsonObject().get("theScore"));
                    }
                }
            }
            rows.add(row);
        }
        int age = AccountEndpoints.age(account);
        JsonObject result = new JsonObject();
        result.addProperty("score", String.valueOf(score));
        result.addProperty("age", age);
        result.addProperty("commentAge", age + (100 - score) / 10);
        result.addProperty("idealAge", Math.max(0, age - 2));
        result.addProperty("moreAge", (100 - score) / 10 + 2);
        result.addProperty("comment", "按您目前的生活方式，健康年龄为" + (age + (100 - score) / 10) + "岁。");
        result.addProperty("idealComment", "改善全部生活方式后，健康年龄可达" + Math.max(0, age - 2) + "岁。");
        result.addProperty("moreComment", "改善生活方式可让您年轻" + ((100 - score) / 10 + 2) + "岁。");
        result.add("checkPoints", rows);
        return result;
    }

    /** The answers of a group joined, e.g. "每周一次以上"; "未填写" when the group is unanswered. */
    private static String situation(Map<String, String> a, String prefix) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> answer : a.entrySet()) {
            if (answer.getKey().startsWith(prefix) && !answer.getValue().isEmpty()) {
                text.append(text.length() == 0 ? "" : "，").append(answer.getValue());
            }
        }
        return text.length() == 0 ? "未填写" : text.toString();
    }

    private JsonObject baseInfo(AccountEndpoints.Account account, Map<String, String> a, JsonObject prev) {
        JsonArray mine = new JsonArray();
        JsonArray family = new JsonArray();
        for (Map.Entry<String, String> answer : a.entrySet()) {
            String code = answer.getKey();
            if (diseaseNames.has(code)) {
                mine.add(disease(diseaseNames.get(code).getAsString(), answer.getValue()));
            } else if (code.matches("F1_\\d+_\\d+") && !code.startsWith("F1_1_")) {
                family.add(disease(answer.getValue(), "患病"));
            }
        }
        Double bmi = bmi(account.accountId);
        DataEndpoints.Record xy = server.measurements.newest(account.accountId, "xy");
        DataEndpoints.Record xt = server.measurements.newest(account.accountId, "xt");
        JsonArray checks = new JsonArray();
        checks.add(checkPoint("体重指数", bmi == null ? "未测量" : String.valueOf(bmi), "18.5~23.9", prev));
        checks.add(checkPoint("血压", xy == null ? "未测量" : xy.data.get("sbp").getAsString() + "/" + xy.data.get("dbp").getAsString() + "mmHg", "<120/80mmHg", prev));
        checks.add(checkPoint("血糖", xt == null ? "未测量" : xt.data.get("sugar").getAsString() + "mmol/L", "3.9~6.1mmol/L", prev));
        JsonArray food = new JsonArray();
        JsonObject diet = new JsonObject();
        diet.addProperty("name", "饮食习惯");
        diet.addProperty("value", situation(a, "L3_"));
        diet.addProperty("refValue", "荤素均匀");
        food.add(diet);
        JsonArray smoke = new JsonArray();
        smoke.add("吸烟情况：" + situation(a, "L2_"));
        JsonArray physical = new JsonArray();
        physical.add("体育锻炼：" + situation(a, "L1_"));
        JsonObject result = new JsonObject();
        result.addProperty("comment", mine.size() + family.size() == 0 ? "未发现疾病史，请保持良好的生活习惯。"
                : "请按时复查已有疾病，并关注家族疾病的早期筛查。");
        result.addProperty("age", AccountEndpoints.age(account));
        result.add("myDiseases", mine);
        result.add("familyDiseases", family);
        result.add("checkPoints", checks);
        result.add("foodIntakes", food);
        result.add("smokeInfos", smoke);
        result.add("physical", physical);
        return result;
    }

    private static JsonObject disease(String name, String time) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("sick", true);
        row.addProperty("time", time);
        return row;
    }

    private JsonObject effectList(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect effect = effects.get(i);
            if (effect.accountId == account.accountId && effect.assessType.equals(form.get("assessType"))) {
                JsonObject row = new JsonObject();
                row.addProperty("effectId", effect.effectId);
                row.addProperty("name", effect.name);
                rows.add(row);
            }
        }
        return HealthServer.ok(HealthServer.page(rows, form.get("queryJson")));
    }

    private JsonObject effectDetail(Map<String, String> form) {
        for (Effect effect : effects) {
            if (effect.effectId.equals(form.get("effectId")) && effect.assessType.equals(form.get("assessType"))) {
                return HealthServer.ok(effect.snapshot);
            }
        }
        return HealthServer.refuse("noRecord");
    }

    private JsonObject planList(Map<String, String> form) {
        if (server.accounts.byId(form) == null) {
            return HealthServer.refuse("noRecord");
        }
        JsonArray rows = new JsonArray();
        for (Plan plan : plans) {
            JsonObject row = new JsonObject();
            row.addProperty("yearPlanId", plan.yearPlanId);
            row.addProperty("year", plan.year);
            row.addProperty("createTime", plan.createTime);
            row.addProperty("doctor", plan.doctor);
            JsonArray weeks = new JsonArray();
            for (Week week : plan.weeks) {
                JsonObject cell = new JsonObject();
                cell.addProperty("weekPlanId", week.weekPlanId);
                cell.addProperty("week", week.week);
                weeks.add(cell);
            }
            row.add("appWeekPlans", weeks);
            rows.add(row);
        }
        return HealthServer.ok(rows);
    }

    private JsonObject yearContent(Map<String, String> form) {
        for (Plan plan : plans) {
            if (plan.yearPlanId.equals(form.get("yearPlanId"))) {
                JsonObject data = new JsonObject();
                data.addProperty("content", plan.content);
                return HealthServer.ok(data);
            }
        }
        return HealthServer.refuse("noRecord");
    }

    private JsonObject weekContent(Map<String, String> form) {
        for (Plan plan : plans) {
            for (Week week : plan.weeks) {
                if (week.weekPlanId.equals(form.get("weekPlanId"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("weekPlan", week.weekPlan);
                    return HealthServer.ok(data);
                }
            }
        }
        return HealthServer.refuse("noRecord");
    }

    /**
     * The account's tasks, made from process.json on first use: ids accountId * 1000 + n, dates
     * relative to that day, each with a page the server serves.
     */
    private List<JsonObject> tasksOf(int accountId) {
        return details.computeIfAbsent(accountId, id -> {
            List<JsonObject> made = new ArrayList<>();
            for (Task task : tasks) {
                JsonObject detail = new JsonObject();
                String detailId = String.valueOf(id * 1000 + made.size() + 1);
                detail.addProperty("detailId", detailId);
                detail.addProperty("date", LocalDate.now().plusDays(task.dayOffset).toString());
                detail.addProperty("group", task.name);
                detail.addProperty("title", task.title);
                detail.addProperty("done", false);
                detail.addProperty("type", task.type);
                detail.addProperty("summary", task.summary);
                detail.addProperty("image", server.url("avatar.png"));
                String page = "<html><body><h3>" + task.title + "</h3>" + task.summary + "</body></html>";
                detail.addProperty("content", server.putFile("task-" + detailId + ".html", page.getBytes(StandardCharsets.UTF_8)));
                made.add(detail);
            }
            return made;
        });
    }

    private JsonObject processList(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        String start = form.getOrDefault("startTime", "").split(" ")[0];
        String end = form.getOrDefault("endTime", "9999").split(" ")[0];
        Map<String, Boolean> days = new LinkedHashMap<>();
        for (JsonObject detail : tasksOf(account.accountId)) {
            String date = detail.get("date").getAsString();
            if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                days.merge(date, detail.get("done").getAsBoolean(), Boolean::logicalAnd);
            }
        }
        JsonArray rows = new JsonArray();
        days.forEach((date, done) -> {
            JsonObject row = new JsonObject();
            row.addProperty("date", date);
            row.addProperty("done", done);
            rows.add(row);
        });
        return HealthServer.ok(rows);
    }

    private JsonObject processDetail(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject detail : tasksOf(account.accountId)) {
            if (detail.get("date").getAsString().equals(form.get("executeDate"))) {
                JsonObject group = groups.computeIfAbsent(detail.get("group").getAsString(), name -> {
                    JsonObject made = new JsonObject();
                    made.addProperty("name", name);
                    made.addProperty("image", server.url("avatar.png"));
                    made.add("details", new JsonArray());
                    return made;
                });
                group.getAsJsonArray("details").add(detail);
            }
        }
        JsonArray rows = new JsonArray();
        groups.values().forEach(rows::add);
        return HealthServer.ok(rows);
    }

    private JsonObject completeDetail(Map<String, String> form) {
        for (List<JsonObject> list : details.values()) {
            for (JsonObject detail : list) {
                if (detail.get("detailId").getAsString().equals(form.get("detailId"))) {
                    detail.addProperty("done", true);
                    return HealthServer.ok(null);
                }
            }
        }
        return HealthServer.refuse("noRecord");
    }
}
