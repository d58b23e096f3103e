/*
 * The replacement health server's measurement endpoints: records uploaded by the measuring screens,
 * their history (paged, or as arrays for ECG and oxygen), the latest level of a type, and advice
 * chosen from advice.json by the band a record's values fall in (the bands the record screens
 * colour their rings by).
 */
package com.galvevio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class DataEndpoints {

    static class Record {
        int entityId;
        int accountId;
        String dataType;
        String createTime;
        JsonObject data;
        String result;
        String level;
    }

    private static final List<String> TYPES = Arrays.asList("xy", "tw", "xt", "xo", "tz", "ns", "dgc", "jbq", "xd", "xdBuffer");

    final List<Record> records = new ArrayList<>();
    private final JsonObject advice;
    private final HealthServer server;

    DataEndpoints(HealthServer server) throws IOException {
        this.server = server;
        advice = HealthServer.GSON.fromJson(server.seedText("advice.json"), JsonObject.class);
        server.on("/data/collection", this::collection);
        server.on("/data/request", this::request);
        server.on("/data/advice", this::advice);
    }

    /** The account's newest record of a type (of a blood-sugar period when one is given), or null. */
    Record newest(int accountId, String type, String... sugarType) {
        Record newest = null;
        for (Record record : records) {
            if (record.accountId == accountId && record.dataType.equals(type)
                    && (sugarType.length == 0 || sugarType[0].equals(record.data.get("sugarType").getAsString()))
                    && (newest == null || record.createTime.compareTo(newest.createTime) >= 0)) {
                newest = record;
            }
        }
        return newest;
    }

    private JsonObject collection(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        String type = form.getOrDefault("dataType", "");
        if (!TYPES.contains(type)) {
            return HealthServer.refuse("typeError");
        }
        Record record = new Record();
        try {
            record.data = HealthServer.GSON.fromJson(form.getOrDefault("dataJson", ""), JsonObject.class);
            record.createTime = record.data.get("createTime").getAsString();
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            time.setLenient(false);
            time.parse(record.createTime);
            assess(type, record, account);
        } catch (RuntimeException | ParseException unreadable) {
            return HealthServer.refuse("error");
        }
        for (Record other : records) {
            if (other.accountId == account.accountId && other.dataType.equals(type) && other.createTime.equals(record.createTime)) {
                return HealthServer.refuse("timeExist");
            }
        }
        record.entityId = records.size() + 1;
        record.accountId = account.accountId;
        record.dataType = type;
        records.add(record);
        JsonObject data = new JsonObject();
        data.addProperty("recordId", record.entityId);
        return HealthServer.ok(data);
    }

    /** Sets the record's result text (its band) and risk level from its values. */
    private static void assess(String type, Record record, AccountEndpoints.Account account) {
        JsonObject d = record.data;
        switch (type) {
        case "xy": {
            int sbp = (int) num(d, "sbp");
            int dbp = (int) num(d, "dbp");
            num(d, "pulse");
            if (dbp < 60 && sbp < 90) {
                band(record, "血压偏低", "medium");
            } else if ((sbp >= 90 && sbp < 120 && dbp < 80) || (dbp >= 60 && dbp < 80 && sbp < 120)) {
                band(record, "理想血压", "low");
            } else if ((sbp >= 120 && sbp <= 139 && dbp < 90) || (dbp >= 80 && dbp <= 89 && sbp < 140)) {
                band(record, "正常高值", "low");
            } else if (sbp >= 140 && dbp <= 90) {
                band(record, "单纯收缩期高血压", "medium");
            } else if (sbp <= 159 && dbp >= 90 && dbp <= 100) {
                band(record, "轻度高血压", "medium");
            } else if ((sbp >= 160 && sbp <= 179 && dbp > 90 && dbp <= 100) || (dbp > 100 && dbp <= 110 && sbp < 180)) {
                band(record, "中度高血压", "high");
            } else {
                band(record, "重度高血压", "high");
            }
            break;
        }
        case "tw": {
            double t = num(d, "temperature");
            String[] names = { "体温偏低", "体温正常", "低热", "中度发热", "高热", "超高热" };
            String[] levels = { "medium", "low", "medium", "high", "high", "high" };
            int i = t < 36 ? 0 : t <= 37 ? 1 : t <= 38 ? 2 : t <= 39 ? 3 : t <= 41 ? 4 : 5;
            band(record, names[i], levels[i]);
            break;
        }
        case "xt": {
            double sugar = num(d, "sugar");
            if (!d.has("sugarType")) {
                d.addProperty("sugarType", "random");
            }
            String period = d.get("sugarType").getAsString();
            double normal = period.equals("fasting") ? 6.1 : period.equals("hour2") ? 7.8 : 11.1;
            double impaired = period.equals("fasting") ? 7.0 : period.equals("hour2") ? 11.1 : 11.1;
            if (sugar <= 3.9) {
                band(record, "低血糖", "medium");
            } else if (sugar <= normal) {
                band(record, "血糖正常", "low");
            } else if (sugar <= impaired) {
                band(record, period.equals("fasting") ? "空腹血糖受损" : "糖耐量异常", "medium");
            } else {
                band(record, period.equals("random") ? "血糖偏高" : "糖尿病", "high");
            }
            break;
        }
        case "xo": {
            int oxygen = average(d.get("oxygenValue").getAsString());
            band(record, oxygen >= 94 ? "血氧正常" : oxygen >= 90 ? "血氧偏低" : "严重缺氧", oxygen >= 94 ? "low" : oxygen >= 90 ? "medium" : "high");
            break;
        }
        case "tz": {
            double weight = num(d, "weight");
            String bmiText = d.has("bmi") ? d.get("bmi").getAsString() : "";
            double bmi = bmiText.isEmpty() ? weight / Math.pow(num(d, "height") / 100, 2) : Double.parseDouble(bmiText);
            bmi = Math.round(bmi * 10) / 10.0;
            d.addProperty("bmi", String.valueOf(bmi));
            String[] names = { "偏瘦", "体重正常", "超重", "肥胖", "重度肥胖", "极重度肥胖" };
            String[] levels = { "medium", "low", "medium", "high", "high", "high" };
            int i = bmi < 18.5 ? 0 : bmi <= 22.999 ? 1 : bmi <= 24.999 ? 2 : bmi <= 29.999 ? 3 : bmi <= 39.999 ? 4 : 5;
            band(record, names[i], levels[i]);
            break;
        }
        case "ns": {
            double value = num(d, "value");
            boolean male = "男".equals(account.sex);
            double low = male ? 149 : 87;
            double high = male ? 416 : 354;
            band(record, value < low ? "尿酸偏低" : value <= high ? "尿酸正常" : "尿酸偏高", value < low ? "medium" : value <= high ? "low" : "high");
            break;
        }
        case "dgc": {
            double value = num(d, "value");
            band(record, value < 2.86 ? "胆固醇偏低" : value <= 5.98 ? "胆固醇正常" : "胆固醇偏高", value < 2.86 ? "medium" : value <= 5.98 ? "low" : "high");
            break;
        }
        case "jbq":
            band(record, "步行" + (int) num(d, "stepCount") + "步", "low");
            break;
        case "xd": {
            int rate = d.getAsJsonArray("details").get(0).getAsJsonObject().get("heartRate").getAsInt();
            band(record, rate < 60 ? "心动过缓" : rate <= 100 ? "心率正常" : "心动过速", rate < 60 || rate > 100 ? "medium" : "low");
            break;
        }
        default:
            num(d, "duration");
            band(record, "心电记录", "low");
        }
    }

    private static double num(JsonObject data, String key) {
        return Double.parseDouble(data.get(key).getAsString());
    }

    private static void band(Record record, String result, String level) {
        record.result = result;
        record.level = level;
    }

    /** The mean of a text of two-digit hex values, e.g. "6261" gives 97. */
    private static int average(String hex) {
        int sum = 0;
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return hex.length() < 2 ? 0 : sum / (hex.length() / 2);
    }

    private JsonObject request(Map<String, String> form) {
        String type = form.getOrDefault("dataType", "");
        String recordType = form.getOrDefault("recordType", "");
        if (!recordType.equals("history") && !recordType.equals("lastest")) {
            return HealthServer.refuse("recordTypeError");
        }
        JsonObject query = HealthServer.GSON.fromJson(form.getOrDefault("queryJson", "{}"), JsonObject.class);
        String start = bound(query, "startTime", " 00:00:00");
        String end = bound(query, "endTime", " 23:59:59");
        List<Record> found = new ArrayList<>();
        for (Record record : records) {
            boolean sameType = record.dataType.equals(type) || (type.equals("xtType") && record.dataType.equals("xt")
                    && record.data.get("sugarType").getAsString().equals(form.getOrDefault("type", "random")));
            if (sameType && String.valueOf(record.accountId).equals(form.get("accountId"))
                    && (recordType.equals("lastest") || (record.createTime.compareTo(start) >= 0 && record.createTime.compareTo(end) <= 0))) {
                found.add(record);
            }
        }
        found.sort(Comparator.comparing((Record r) -> r.createTime).thenComparingInt(r -> r.entityId));
        if (found.isEmpty()) {
            return HealthServer.refuse("noRecord");
        }
        if (recordType.equals("lastest")) {
            Record newest = found.get(found.size() - 1);
            JsonObject data = new JsonObject();
            data.addProperty("level", newest.level);
            data.addProperty("result", newest.result);
            data.addProperty("createTime", newest.createTime);
            return HealthServer.ok(data);
        }
        if (type.equals("xd") || type.equals("xo")) {
            JsonArray rows = new JsonArray();
            for (Record record : found) {
                rows.add(type.equals("xd") ? ecgRow(record, form.get("segCount")) : oxygenRow(record));
            }
            return HealthServer.ok(rows);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (int i = found.size() - 1; i >= 0; i--) {
            JsonObject row = found.get(i).data.deepCopy();
            addHeader(row, found.get(i));
            rows.add(row);
        }
        return HealthServer.ok(HealthServer.page(rows, query.toString()));
    }

    /** A query bound as a full time; a date alone takes the given time of day; "" is no bound. */
    private static String bound(JsonObject query, String key, String timeOfDay) {
        String value = query.has(key) ? query.get(key).getAsString().trim() : "";
        if (value.isEmpty()) {
            return key.equals("startTime") ? "" : "9999";
        }
        return value.length() == 10 ? value + timeOfDay : value;
    }

    private static void addHeader(JsonObject row, Record record) {
        row.addProperty("entityId", record.entityId);
        row.addProperty("createTime", record.createTime);
        row.addProperty("result", record.result);
        row.addProperty("riskLevel", record.level);
    }

    /** ECG: the uploaded segments joined (at most segCount of them) and the first heart rate. */
    private static JsonObject ecgRow(Record record, String segCount) {
        JsonArray details = record.data.getAsJsonArray("details");
        int most = segCount == null || segCount.isEmpty() ? details.size() : Integer.parseInt(segCount);
        StringBuilder ecg = new StringBuilder();
        for (int i = 0; i < Math.min(most, details.size()); i++) {
            ecg.append(details.get(i).getAsJsonObject().get("ecgValue").getAsString());
        }
        JsonObject row = new JsonObject();
        addHeader(row, record);
        row.addProperty("evgValue", ecg.toString());
        row.addProperty("heartRate", details.get(0).getAsJsonObject().get("heartRate").getAsInt());
        return row;
    }

    /** Oxygen: the readings as uploaded, the pulse as long as them, and both averages. */
    private static JsonObject oxygenRow(Record record) {
        String oxygen = record.data.get("oxygenValue").getAsString();
        StringBuilder pulse = new StringBuilder(record.data.has("prValue") ? record.data.get("prValue").getAsString() : "");
        while (pulse.length() < oxygen.length()) {
            pulse.append("00");
        }
        JsonObject row = new JsonObject();
        addHeader(row, record);
        row.addProperty("oxygenValue", oxygen);
        row.addProperty("pulseValue", pulse.toString());
        row.addProperty("averageOxygen", average(oxygen));
        row.addProperty("averagePluse", average(pulse.substring(0, oxygen.length())));
        return row;
    }

    private JsonObject advice(Map<String, String> form) {
        Record record = null;
        for (Record candidate : records) {
            if (String.valueOf(candidate.entityId).equals(form.get("recordId"))) {
                record = candidate;
            }
        }
        if (record == null) {
            return HealthServer.refuse("noRecord");
        }
        JsonObject texts = advice.getAsJsonObject(record.dataType);
        if (texts == null || !record.dataType.equals(form.get("dataType"))) {
            return HealthServer.refuse("typeError");
        }
        JsonArray contents = new JsonArray();
        for (JsonElement item : texts.getAsJsonObject("bands").getAsJsonArray(record.result)) {
            contents.add(item);
        }
        for (JsonElement item : texts.getAsJsonArray("general")) {
            contents.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("result", record.result);
        data.addProperty("level", record.level);
        data.add("contents", contents);
        return HealthServer.ok(data);
    }
}
