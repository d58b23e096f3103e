/*
 * The replacement health server's account endpoints: verification codes (logged as SMS),
 * registration, sign-in, password reset and change, profile and photo, feedback, position upload
 * and the newest position, the family's members, and the app version check. Accounts and versions are seeded from accounts.json and versions.json.
 */
package com.galvevio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class AccountEndpoints {

    /** An account as the seed and registration give it; phone and account name are accountNo. */
    static class Account {
        int accountId;
        String accountNo;
        String password;
        String username;
        String sex;
        String height;
        String birthday;
        int familyId;
        String orgCode;
        String doctor;
        String image;
        String position;
        String positionTime;
    }

    static class Version {
        String type;
        String version;
        String appFileName;
        String summary;
        int downloadCount;
        boolean force;
        boolean publish;
    }

    private static class AuthCode {
        final String phone;
        final String type;
        final String code;

        AuthCode(String phone, String type, String code) {
            this.phone = phone;
            this.type = type;
            this.code = code;
        }
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final List<String> feedback = new ArrayList<>();
    private final List<AuthCode> codes = new ArrayList<>();
    private final List<Version> versions;
    private final HealthServer server;
    private final Random random = new Random();

    AccountEndpoints(HealthServer server) throws IOException {
        this.server = server;
        for (Account account : server.seed("accounts.json", Account.class)) {
            accounts.put(account.accountId, account);
        }
        versions = server.seed("versions.json", Version.class);
        server.on("/account/authcode", this::authCode);
        server.on("/account/register/submit", this::register);
        server.on("/account/login/submit", this::login);
        server.on("/account/reset/password", this::resetPassword);
        server.on("/account/update/password", this::updatePassword);
        server.on("/account/update/userinfo", this::updateUserInfo);
        server.on("/account/update/image", this::updateImage);
        server.on("/account/feedback", this::feedback);
        server.on("/user/position/submit", this::submitPosition);
        server.on("/user/position/newest", this::newestPosition);
        server.on("/account/family/list", this::familyList);
        server.on("/personal/version", this::version);
    }

    Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (account.accountNo.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    /** The account named by the form's accountId, or null. */
    Account byId(Map<String, String> form) {
        try {
            return accounts.get(Integer.parseInt(form.getOrDefault("accountId", "")));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject authCode(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        String type = form.getOrDefault("type", "");
        if (!type.equals("register") && !type.equals("reset")) {
            return HealthServer.refuse("errorType");
        }
        if (type.equals("register") && byPhone(phone) != null) {
            return HealthServer.refuse("exist");
        }
        if (type.equals("reset") && byPhone(phone) == null) {
            return HealthServer.refuse("noRecord");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.add(new AuthCode(phone, type, code));
        server.log("SMS to " + phone + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("authCodeId", codes.size());
        data.addProperty("authCode", code);
        return HealthServer.ok(data);
    }

    /** True when dataJson's authCodeId and authCode match a code sent to that phone for that use. */
    private boolean codeMatches(Map<String, String> form, String type) {
        JsonObject sent = HealthServer.GSON.fromJson(form.getOrDefault("dataJson", "{}"), JsonObject.class);
        try {
            AuthCode stored = codes.get(sent.get("authCodeId").getAsInt() - 1);
            return stored.phone.equals(form.get("phone")) && stored.type.equals(type)
                    && stored.code.equals(sent.get("authCode").getAsString());
        } catch (RuntimeException missingOrUnknown) {
            return false;
        }
    }

    private JsonObject register(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if (byPhone(phone) != null) {
            return HealthServer.refuse("exist");
        }
        if (!codeMatches(form, "register")) {
            return HealthServer.refuse("errorCode");
        }
        Account account = new Account();
        account.accountId = accounts.keySet().stream().max(Integer::compare).orElse(0) + 1;
        account.accountNo = phone;
        account.password = phone.substring(Math.max(0, phone.length() - 6));
        account.username = phone;
        account.sex = "";
        account.height = "";
        account.birthday = "";
        account.familyId = accounts.values().stream().mapToInt(a -> a.familyId).max().orElse(0) + 1;
        account.orgCode = "anycheck";
        account.doctor = "";
        account.image = "avatar.png";
        accounts.put(account.accountId, account);
        return HealthServer.ok(null);
    }

    private JsonObject login(Map<String, String> form) {
        Account account = byPhone(form.getOrDefault("account", ""));
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        if (!account.password.equals(form.get("password"))) {
            return HealthServer.refuse("wrongpwd");
        }
        return HealthServer.ok(user(account));
    }

    private JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("accountId", account.accountId);
        user.addProperty("accountNo", account.accountNo);
        user.addProperty("image", server.url(account.image));
        user.addProperty("height", account.height);
        user.addProperty("sex", account.sex);
        user.addProperty("username", account.username);
        user.addProperty("birthday", account.birthday);
        user.addProperty("familyId", account.familyId);
        user.addProperty("orgCode", account.orgCode);
        user.addProperty("age", age(account));
        user.addProperty("doctor", account.doctor);
        user.addProperty("phone", account.accountNo);
        return user;
    }

    /** Whole years since the birthday; 0 when it is not known. */
    static int age(Account account) {
        return account.birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(account.birthday), LocalDate.now()).getYears();
    }

    private JsonObject resetPassword(Map<String, String> form) {
        Account account = byPhone(form.getOrDefault("phone", ""));
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        if (!codeMatches(form, "reset")) {
            return HealthServer.refuse("errorCode");
        }
        account.password = form.getOrDefault("password", "");
        return HealthServer.ok(null);
    }

    private JsonObject updatePassword(Map<String, String> form) {
        Account account = byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        if (!account.password.equals(form.get("oldPwd"))) {
            return HealthServer.refuse("wrongpwd");
        }
        account.password = form.getOrDefault("newPwd", "");
        return HealthServer.ok(null);
    }

    private JsonObject updateUserInfo(Map<String, String> form) {
        Account account = byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        JsonObject info = HealthServer.GSON.fromJson(form.getOrDefault("dataJson", "{}"), JsonObject.class);
        String birthday = info.has("birthday") ? info.get("birthday").getAsString() : account.birthday;
        try {
            if (!birthday.isEmpty()) {
                LocalDate.parse(birthday);
            }
        } catch (DateTimeParseException e) {
            return HealthServer.refuse("errorBirthday");
        }
        account.birthday = birthday;
        if (info.has("username")) {
            account.username = info.get("username").getAsString();
        }
        return HealthServer.ok(user(account));
    }

    private JsonObject updateImage(Map<String, String> form) {
        Account account = byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        byte[] image = Base64.getMimeDecoder().decode(form.getOrDefault("base64Image", ""));
        if (image.length == 0) {
            return HealthServer.refuse("noImage");
        }
        account.image = "account" + account.accountId + "-" + System.nanoTime() + "." + form.getOrDefault("imageSuffix", "jpg");
        JsonObject data = new JsonObject();
        data.addProperty("image", server.putFile(account.image, image));
        return HealthServer.ok(data);
    }

    private JsonObject feedback(Map<String, String> form) {
        Account account = byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        feedback.add(account.accountId + ": " + form.getOrDefault("content", ""));
        return HealthServer.ok(null);
    }

    private JsonObject submitPosition(Map<String, String> form) {
        Account account = byId(form);
        if (account == null) {
            return HealthServer.refuse("noRecord");
        }
        String[] latLng = form.getOrDefault("position", "").split(",");
        try {
            if (latLng.length != 2) {
                throw new NumberFormatException();
            }
            Double.parseDouble(latLng[0]);
            Double.parseDouble(latLng[1]);
        } catch (NumberFormatException e) {
            return HealthServer.refuse("errorPosition");
        }
        account.position = form.get("position");
        account.positionTime = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        return HealthServer.ok(null);
    }

    private JsonObject newestPosition(Map<String, String> form) {
        Account account = byId(form);
        if (account == null || account.position == null) {
            return HealthServer.refuse("noRecord");
        }
        JsonObject data = new JsonObject();
        data.addProperty("accountId", account.accountId);
        data.addProperty("position", account.position);
        data.addProperty("createTime", account.positionTime);
        return HealthServer.ok(data);
    }

    /** The members of the form's family, as the family grid reads them. */
    private JsonObject familyList(Map<String, String> form) {
        JsonArray members = new JsonArray();
        for (Account account : accounts.values()) {
            if (String.valueOf(account.familyId).equals(form.get("familyId"))) {
                JsonObject member = user(account);
                member.addProperty("name", account.username);
                members.add(member);
            }
        }
        return members.size() == 0 ? HealthServer.refuse("noRecord") : HealthServer.ok(members);
    }

    private JsonObject version(Map<String, String> form) {
        Version newest = null;
        for (Version version : versions) {
            if (version.type.equals(form.get("type")) && compare(version.version, form.getOrDefault("version", "")) > 0
                    && (newest == null || compare(version.version, newest.version) > 0)) {
                newest = version;
            }
        }
        if (newest == null) {
            return HealthServer.refuse("latest");
        }
        byte[] file = server.file(newest.appFileName);
        JsonObject data = HealthServer.GSON.toJsonTree(newest).getAsJsonObject();
        data.remove("type");
        data.addProperty("appSize", (file.length + (1 << 20) - 1) >> 20);
        data.addProperty("downloadUrl", server.url(newest.appFileName));
        return HealthServer.ok(data);
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
