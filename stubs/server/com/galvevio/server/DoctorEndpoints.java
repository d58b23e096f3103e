/*
 * The replacement health server's doctor and chat endpoints. Doctors, with photos served under
 * /files/, come from doctors.json; each account's private doctor and pending application from
 * doctor-links.json and from what the app sends (approval happens outside the app: only the seed
 * holds approved links). Chat messages, seeded from chat.json, are kept with their time.
 */
package com.galvevio.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class DoctorEndpoints {

    static class Doctor {
        int doctorId;
        String jobNo;
        String name;
        String specialty;
        String image;
        String telephone;
        String summary;
        int goodCount;
        int memberCount;
        int answerCount;
    }

    static class Link {
        int accountId;
        int doctorId;
        boolean approved;
    }

    static class Message {
        String createTime;
        String content;
        String senderId;
        String senderType;
        String revicerId;
        String revicerType;
    }

    private final HealthServer server;
    private final List<Doctor> doctors;
    private final List<Link> links;
    private final List<Message> messages;

    DoctorEndpoints(HealthServer server) throws IOException {
        this.server = server;
        doctors = server.seed("doctors.json", Doctor.class);
        links = server.seed("doctor-links.json", Link.class);
        messages = server.seed("chat.json", Message.class);
        server.on("/doctor/request", this::request);
        server.on("/doctor/specialty", form -> {
            JsonArray names = new JsonArray();
            new TreeSet<String>(doctors.stream().map(d -> d.specialty).toList()).forEach(names::add);
            return HealthServer.ok(names);
        });
        server.on("/doctor/private", form -> linked(form, true));
        server.on("/doctor/apply", form -> linked(form, false));
        server.on("/doctor/private/apply", this::apply);
        server.on("/doctor/cancel/apply", this::cancel);
        server.on("/doctor/detail", form -> {
            Doctor doctor = doctor(form.get("doctorId"));
            return doctor == null ? HealthServer.refuse("noRecord") : HealthServer.ok(row(doctor));
        });
        server.on("/health/chart/submit", this::submit);
        server.on("/health/chart/request/record", form -> conversation(form, form.get("accountId2")));
        server.on("/health/chart/request/record/one", form -> conversation(form, null));
    }

    private Doctor doctor(String doctorId) {
        for (Doctor doctor : doctors) {
            if (String.valueOf(doctor.doctorId).equals(doctorId)) {
                return doctor;
            }
        }
        return null;
    }

    /** A doctor as the app reads it, with the members and answers counted now. */
    private JsonObject row(Doctor doctor) {
        JsonObject row = new JsonObject();
        row.addProperty("doctorId", doctor.doctorId);
        row.addProperty("jobNo", doctor.jobNo);
        row.addProperty("name", doctor.name);
        row.addProperty("specialty", doctor.specialty);
        row.addProperty("image", server.url(doctor.image));
        row.addProperty("goodCount", doctor.goodCount);
        row.addProperty("memberCount", doctor.memberCount + (int) links.stream().filter(l -> l.doctorId == doctor.doctorId).count());
        row.addProperty("answerCount", doctor.answerCount + (int) messages.stream()
                .filter(m -> m.senderType.equals("doc") && m.senderId.equals(String.valueOf(doctor.doctorId))).count());
        row.addProperty("telephone", doctor.telephone);
        row.addProperty("summary", doctor.summary);
        return row;
    }

    private JsonObject request(Map<String, String> form) {
        JsonObject query = HealthServer.GSON.fromJson(form.getOrDefault("queryJson", "{}"), JsonObject.class);
        String specialty = query.has("specialties") ? query.get("specialties").getAsString() : "";
        List<JsonObject> rows = new ArrayList<>();
        for (Doctor doctor : doctors) {
            if (specialty.isEmpty() || doctor.specialty.equals(specialty)) {
                rows.add(row(doctor));
            }
        }
        return HealthServer.ok(HealthServer.page(rows, form.get("dataJson")));
    }

    private Link link(String accountId) {
        for (Link link : links) {
            if (String.valueOf(link.accountId).equals(accountId)) {
                return link;
            }
        }
        return null;
    }

    /** The account's approved private doctor, or its pending application's doctor. */
    private JsonObject linked(Map<String, String> form, boolean approved) {
        Link link = link(form.get("accountId"));
        if (link == null || link.approved != approved) {
            return HealthServer.refuse("noRecord");
        }
        return HealthServer.ok(row(doctor(String.valueOf(link.doctorId))));
    }

    private JsonObject apply(Map<String, String> form) {
        AccountEndpoints.Account account = server.accounts.byId(form);
        Doctor doctor = doctor(form.get("doctorId"));
        if (account == null || doctor == null) {
            return HealthServer.refuse("noRecord");
        }
        Link link = link(String.valueOf(account.accountId));
        if (link != null) {
            return HealthServer.refuse(link.approved ? "apply" : "hasApply");
        }
        link = new Link();
        link.accountId = account.accountId;
        link.doctorId = doctor.doctorId;
        links.add(link);
        return HealthServer.ok(null);
    }

    /** Withdraws a pending application; an approved one is beyond recall here (code noRecord). */
    private JsonObject cancel(Map<String, String> form) {
        Link link = link(form.get("accountId"));
        if (link == null || !String.valueOf(link.doctorId).equals(form.get("doctorId"))) {
            return HealthServer.refuse("error");
        }
        if (link.approved) {
            return HealthServer.refuse("noRecord");
        }
        links.remove(link);
        return HealthServer.ok(null);
    }

    private JsonObject submit(Map<String, String> form) {
        String content = form.getOrDefault("content", "");
        if (content.trim().isEmpty() || form.get("senderId") == null || form.get("revicerId") == null) {
            return HealthServer.refuse("error");
        }
        Message message = new Message();
        message.createTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        message.content = content;
        message.senderId = form.get("senderId");
        message.senderType = form.getOrDefault("senderType", "mem");
        message.revicerId = form.get("revicerId");
        message.revicerType = form.getOrDefault("revicerType", "doc");
        messages.add(message);
        return HealthServer.ok(null);
    }

    /**
     * Pages of messages, newest first: between the member accountId1 and the doctor given, or all
     * of the doctor accountId1's messages when no member is given.
     */
    private JsonObject conversation(Map<String, String> form, String doctorId) {
        String first = form.getOrDefault("accountId1", "");
        List<Message> found = new ArrayList<>();
        for (Message m : messages) {
            boolean withDoctor = doctorId == null
                    ? (m.senderType.equals("doc") && m.senderId.equals(first)) || (m.revicerType.equals("doc") && m.revicerId.equals(first))
                    : (m.senderType.equals("mem") && m.senderId.equals(first) && m.revicerId.equals(doctorId))
                            || (m.senderType.equals("doc") && m.senderId.equals(doctorId) && m.revicerId.equals(first));
            if (withDoctor) {
                found.add(0, m);
            }
        }
        found.sort((a, b) -> b.createTime.compareTo(a.createTime));
        return HealthServer.ok(HealthServer.page(found, form.get("dataJson")));
    }
}
