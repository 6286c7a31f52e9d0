package dk.velberel.bnet.stubserver;

import static dk.velberel.bnet.stubserver.Store.arr;
import static dk.velberel.bnet.stubserver.Store.bool;
import static dk.velberel.bnet.stubserver.Store.day;
import static dk.velberel.bnet.stubserver.Store.fmt;
import static dk.velberel.bnet.stubserver.Store.ints;
import static dk.velberel.bnet.stubserver.Store.is;
import static dk.velberel.bnet.stubserver.Store.num;
import static dk.velberel.bnet.stubserver.Store.o;
import static dk.velberel.bnet.stubserver.Store.str;
import static dk.velberel.bnet.stubserver.Store.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import dk.velberel.bnet.stubserver.StubServer.HttpError;
import dk.velberel.bnet.stubserver.StubServer.Req;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stands in for the BNet server's API for login and session, profile, feed, calendar, playdates,
 * contact book, mail, absence, attendance, gallery and contacts (the rest is in {@link FormRoutes}).
 * Every answer is computed from the {@link Store} and the request; writes change the store.
 */
final class Routes {

    private static final Random RANDOM = new Random();
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    private Routes() {
    }

    // ------------------------------------------------------------------ shared helpers

    static JsonObject profile(Store s, int userId) {
        return s.get("profiles", "Id", userId);
    }

    static JsonObject account(Store s, int userId) {
        return s.get("accounts", "UserId", userId);
    }

    static List<JsonObject> children(Store s, int userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : profile(s, userId).getAsJsonArray("Children")) list.add(e.getAsJsonObject());
        return list;
    }

    static List<Integer> childIds(Store s, int userId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject child : children(s, userId)) ids.add(num(child, "Id"));
        return ids;
    }

    /** The session user's child named by the path/query parameter, else 403. */
    static JsonObject child(Store s, Req r, String param) {
        int id = r.i(param);
        for (JsonObject child : children(s, r.userId)) if (num(child, "Id") == id) return child;
        throw new HttpError(403, "Not your child: " + id);
    }

    static String childName(Store s, int childId) {
        for (JsonElement p : s.all("profiles")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("Children")) {
                if (num(c.getAsJsonObject(), "Id") == childId) return str(c.getAsJsonObject(), "Name");
            }
        }
        JsonObject other = s.find("classmates", "Id", childId);
        return other == null ? null : str(other, "Name");
    }

    static boolean forAny(JsonObject item, String key, List<Integer> ids) {
        for (int id : ints(item, key)) if (ids.contains(id)) return true;
        return false;
    }

    static JsonObject login(Store s, JsonObject body) {
        JsonObject account = s.find("accounts", "Username", str(body, "Username"));
        if (account == null || !is(account, "Password", str(body, "Password"))) throw new HttpError(401, "Wrong user name or password");
        return account;
    }

    static boolean inRange(LocalDate day, LocalDate from, LocalDate to) {
        return day != null && !day.isBefore(from) && !day.isAfter(to);
    }

    /** Items skip .. skip + take (all when take is 0), each numbered (ItemNo of ItemCount, as the mail lists read). */
    static JsonArray page(List<JsonObject> items, int skip, int take) {
        JsonArray page = new JsonArray();
        for (int i = skip; i < items.size() && (take <= 0 || i < skip + take); i++) {
            page.add(items.get(i));
            items.get(i).addProperty("ItemNo", i + 1);
            items.get(i).addProperty("ItemCount", items.size());
        }
        return page;
    }

    static String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(RANDOM.nextInt(10));
        return code.toString();
    }

    // ------------------------------------------------------------------ routes

    static void register(StubServer server) {
        Store s = server.store;

        // ---- login and session
        server.open("POST", "/session/challenge", r -> {
            JsonObject body = r.obj();
            JsonObject account = login(s, body);
            boolean email = bool(body, "UseEmail");
            if (!email && !bool(account, "SmsEnabled")) throw new HttpError(402, "SMS is not available");
            String to = str(account, email ? "Email" : "Phone");
            if (to == null || to.isEmpty()) throw new HttpError(406, "No " + (email ? "e-mail" : "phone number") + " on the user");
            String code = code(6);
            account.add("Challenge", o("Code", code, "Expires", fmt(LocalDateTime.now().plusMinutes(10))));
            server.send(to, "Your BNet code: " + code);
            return o("TwoFactorType", email ? "Email" : "Sms");
        });
        server.open("PUT", "/session/challenge", r -> {
            JsonObject body = r.obj();
            JsonObject account = login(s, body);
            JsonObject challenge = account.getAsJsonObject("Challenge");
            if (challenge == null) throw new HttpError(403, "No code was sent");
            if (time(challenge, "Expires").isBefore(LocalDateTime.now())) throw new HttpError(410, "The code has expired");
            if (!is(challenge, "Code", str(body, "Code"))) throw new HttpError(403, "Wrong code");
            account.remove("Challenge");
            return server.newSession(num(account, "UserId"));
        });
        server.open("POST", "/session", r -> {
            JsonObject body = r.obj();
            JsonObject account = login(s, body);
            if (bool(account, "AppAccessClosed")) throw new HttpError(403, "The app is closed for this user");
            for (JsonElement device : account.getAsJsonArray("Devices")) {
                if (is(device.getAsJsonObject(), "InstanceGuid", str(body, "InstanceGuid"))) return server.newSession(num(account, "UserId"));
            }
            throw new HttpError(409, "Unknown device: a two-factor challenge is needed");
        });
        server.open("GET", "/devices/instanceguid", r -> UUID.randomUUID().toString());
        server.on("POST", "/devices", r -> {
            JsonObject body = r.obj();
            if (str(body, "InstanceGuid") == null) throw new HttpError(400, "InstanceGuid is required");
            JsonArray devices = account(s, r.userId).getAsJsonArray("Devices");
            for (JsonElement device : devices) if (is(device.getAsJsonObject(), "InstanceGuid", str(body, "InstanceGuid"))) return "OK";
            devices.add(o("Name", str(body, "Name"), "InstanceGuid", str(body, "InstanceGuid"), "Added", Store.now()));
            return "OK";
        });
        server.open("GET", "/users/passwordreset", r -> {
            JsonObject account = s.get("accounts", "Username", r.s("username"));
            String password = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
            account.addProperty("Password", password);
            server.send(str(account, "Email"), "Your new BNet password: " + password);
            return "OK";
        });
        server.on("PUT", "/users/me/credentials", r -> {
            JsonObject body = r.obj();
            String username = str(body, "Username");
            String password = str(body, "Password");
            if (username == null || username.length() < 3 || username.contains(" ") || password == null || password.length() < 6) {
                throw new HttpError(400, "User name (3 or more characters, no spaces) or password (6 or more) not valid");
            }
            JsonObject other = s.find("accounts", "Username", username);
            if (other != null && num(other, "UserId") != r.userId) throw new HttpError(409, "The user name is taken");
            JsonObject account = account(s, r.userId);
            account.addProperty("Username", username);
            account.addProperty("Password", password);
            return "OK";
        });

        // ---- profile and terms
        server.on("GET", "/users/me", r -> {
            JsonObject me = profile(s, r.userId).deepCopy();
            me.addProperty("Username", str(account(s, r.userId), "Username"));
            JsonObject terms = s.find("terms", "Id", str(me, "ConditionsOfUseId"));
            me.addProperty("ConditionsOfUseText", terms == null ? null : str(terms, "Text"));
            me.add("BadgeCounts", badges(s, r.userId, childIds(s, r.userId)));
            return me;
        });
        server.on("GET", "/users/{UserId}/termsofagreement", r -> {
            JsonObject me = profile(s, r.userId);
            JsonObject terms = s.find("terms", "Id", str(me, "AcceptedConditionsOfUseId"));
            return o("AcceptedDate", me.get("AcceptedDate"), "AcceptedConditionsOfUse", terms == null ? null : str(terms, "Text"));
        });
        server.on("POST", "/users/{UserId}/termsofagreement", r -> {
            String id = str(r.obj(), "TermsOfServiceId");
            JsonObject me = profile(s, r.userId);
            if (!is(me, "ConditionsOfUseId", id)) throw new HttpError(400, "These are not the current terms: " + id);
            me.addProperty("ConditionsOfUseAcceptedStatus", true);
            me.addProperty("AcceptedConditionsOfUseId", id);
            me.addProperty("AcceptedDate", Store.now());
            return "OK";
        });
        server.on("POST", "/users/{UserId}/notificationtokens", r -> {
            JsonObject body = r.obj();
            s.remove("notificationTokens", t -> is(t, "Token", str(body, "Token")));
            s.add("notificationTokens", null, o("UserId", r.userId, "Token", str(body, "Token"), "Platform", str(body, "Platform")));
            return "OK";
        });

        // ---- feed
        server.on("GET", "/users/{UserId}/feed/init", r -> {
            List<Integer> ids = scope(s, r);
            JsonArray futures = new JsonArray();
            LocalDate today = LocalDate.now();
            for (int id : ids) {
                Predicate<JsonObject> future = a -> a.has("LastAbsentDay") && !day(a, "LastAbsentDay").isBefore(today);
                futures.add(o("UserId", id,
                        "HasFutureDayOff", !s.list("absences", a -> num(a, "UserId") == id && is(a, "Type", "DayOff") && future.test(a)).isEmpty(),
                        "HasFutureIllness", !s.list("absences", a -> num(a, "UserId") == id && is(a, "Type", "Illness") && future.test(a)).isEmpty(),
                        "HasFutureDailyMessages", !s.list("dailyMessages", m -> num(m, "UserId") == id && !day(m, "Date").isBefore(today)).isEmpty()));
            }
            return o("UnreadMailCount", unreadMail(s, r.userId),
                    "FeedItems", page(feed(s, "feed", ids), 0, r.i("take")),
                    "NotificationItems", notifications(s, ids),
                    "StickyItems", stickies(s, r.userId, ids),
                    "FutureRegistrations", futures);
        });
        server.on("GET", "/users/{UserId}/feed", r -> page(feed(s, "feed", scope(s, r)), r.i("skip"), r.i("take")));
        server.on("GET", "/users/{UserId}/bulletin", r -> page(feed(s, "bulletin", scope(s, r)), r.i("skip"), r.i("take")));
        server.on("GET", "/users/{UserId}/badges", r -> {
            List<Integer> ids = new ArrayList<>();
            String list = r.s("childIds");
            if (list != null && !list.isEmpty()) for (String id : list.split(",")) ids.add(Integer.parseInt(id.trim()));
            ids.retainAll(childIds(s, r.userId));
            return badges(s, r.userId, ids);
        });
        server.on("GET", "/activities/{ObjectId}", r -> visible(s, r, feedItem(s, "Activity", r.i("ObjectId"), false)));
        server.on("GET", "/invitations/{ObjectId}", r -> visible(s, r, feedItem(s, "Activity", r.i("ObjectId"), true)));
        server.on("PUT", "/activities/{ObjectId}/answers", r -> {
            JsonObject activity = visible(s, r, feedItem(s, "Activity", r.i("ObjectId"), null));
            List<Integer> allowed = childIds(s, r.userId);
            allowed.add(r.userId);
            JsonArray replies = activity.getAsJsonArray("Replies");
            for (JsonElement e : r.arr()) {
                JsonObject answer = e.getAsJsonObject();
                int userId = num(answer, "userId");
                if (!allowed.contains(userId)) throw new HttpError(403, "Cannot answer for user " + userId);
                for (int i = replies.size() - 1; i >= 0; i--) if (num(replies.get(i).getAsJsonObject(), "UserId") == userId) replies.remove(i);
                replies.add(o("UserId", userId, "Attending", bool(answer, "attending"),
                        "NumberOfPeople", bool(answer, "attending") ? num(answer, "additionalAttendees") : 0, "Comment", str(answer, "comment")));
            }
            if (num(activity, "MaxParticipantCount") > 0) {
                int taken = 0;
                for (JsonElement reply : replies) taken += bool(reply.getAsJsonObject(), "Attending") ? Math.max(1, num(reply.getAsJsonObject(), "NumberOfPeople")) : 0;
                activity.addProperty("ParticipantSpotsLeft", num(activity, "MaxParticipantCount") - taken);
            }
            return new JsonObject();
        });
        server.on("GET", "/conferences/{ObjectId}", r -> visible(s, r, feedItem(s, "Conference", r.i("ObjectId"), null)));
        server.on("PUT", "/conferences/{ObjectId}/answers", r -> {
            JsonObject conference = visible(s, r, feedItem(s, "Conference", r.i("ObjectId"), null));
            List<Integer> mine = childIds(s, r.userId);
            for (JsonElement e : r.arr()) {
                JsonObject answer = e.getAsJsonObject();
                int childId = num(answer, "ChildId");
                if (!mine.contains(childId)) throw new HttpError(403, "Not your child: " + childId);
                JsonObject slot = null;
                for (JsonElement t : conference.getAsJsonArray("Timeslots")) {
                    if (is(t.getAsJsonObject(), "SlotStart", str(answer, "TimeslotStart"))) slot = t.getAsJsonObject();
                }
                if (slot == null) throw new HttpError(404, "No time slot at " + str(answer, "TimeslotStart"));
                if (!bool(answer, "CancelBooking") && bool(slot, "Occupied") && num(slot, "ChildId") != childId) throw new HttpError(409, "The time slot is taken");
                for (JsonElement t : conference.getAsJsonArray("Timeslots")) {
                    JsonObject booked = t.getAsJsonObject();
                    if (num(booked, "ChildId") != childId) continue;
                    booked.addProperty("ChildId", 0);
                    booked.addProperty("Occupied", false);
                }
                if (bool(answer, "CancelBooking")) continue;
                slot.addProperty("Occupied", true);
                slot.addProperty("ChildId", childId);
            }
            return new JsonObject();
        });
        server.on("GET", "/diaries/{ObjectId}", r -> visible(s, r, feedItem(s, "Diary", r.i("ObjectId"), null)));
        server.on("GET", "/mealplans/{ObjectId}", r -> visible(s, r, feedItem(s, "MealPlan", r.i("ObjectId"), null)));
        server.on("GET", "/surveys/{ObjectId}", r -> {
            JsonObject survey = s.get("surveys", "Id", r.i("ObjectId"));
            if (!forAny(survey, "ChildIds", childIds(s, r.userId))) throw new HttpError(403, "Not your survey");
            return survey;
        });
        server.on("POST", "/surveys/answers", r -> {
            for (JsonElement e : r.arr()) {
                JsonObject answer = e.getAsJsonObject();
                JsonObject survey = surveyOfAnswer(s, num(answer, "AnswerId"));
                if (survey == null) throw new HttpError(404, "No survey answer " + num(answer, "AnswerId"));
                answer.addProperty("ByUserId", r.userId);
                if (!survey.has("UserAnswers")) survey.add("UserAnswers", new JsonArray());
                survey.getAsJsonArray("UserAnswers").add(answer);
                if (!survey.has("AnsweredBy")) survey.add("AnsweredBy", new JsonArray());
                if (!ints(survey, "AnsweredBy").contains(r.userId)) survey.getAsJsonArray("AnsweredBy").add(r.userId);
            }
            return "OK";
        });
        server.on("POST", "/translations", r -> {
            JsonObject body = r.obj();
            String language = str(body, "languageCode");
            String text = str(body, "text");
            JsonObject words = s.data.getAsJsonObject("dictionary").getAsJsonObject(language == null ? "" : language.toLowerCase(Locale.ROOT));
            if (words == null) return o("translatedText", text, "detectedLanguageCode", "da");
            StringBuilder out = new StringBuilder();
            for (String token : text.split("(?U)(?<=\\W)|(?=\\W)")) {
                JsonElement word = words.get(token.toLowerCase(Locale.ROOT));
                out.append(word == null ? token : Character.isUpperCase(token.charAt(0))
                        ? Character.toUpperCase(word.getAsString().charAt(0)) + word.getAsString().substring(1) : word.getAsString());
            }
            return o("translatedText", out.toString(), "detectedLanguageCode", "da");
        });
        server.on("GET", "/children/{ChildObjectId}/status", r -> o("Status", str(child(s, r, "ChildObjectId"), "State")));
        server.on("PUT", "/children/{ChildObjectId}/picture", r -> {
            JsonObject child = child(s, r, "ChildObjectId");
            if (r.body.length == 0) throw new HttpError(400, "No picture");
            child.addProperty("ProfileImageUrl", r.base + "/images/" + s.addFile(r.body));
            return new JsonObject();
        });
        server.on("POST", "/children/{ChildObjectId}/checkin", r -> check(s, r, true));
        server.on("POST", "/children/{ChildObjectId}/checkout", r -> check(s, r, false));

        // ---- calendar and playdates
        server.on("GET", "/calendar", r -> {
            LocalDate from = LocalDate.parse(r.s("from"));
            LocalDate to = LocalDate.parse(r.s("to"));
            if (to.isBefore(from) || from.plusDays(400).isBefore(to)) throw new HttpError(400, "Bad period");
            return calendar(s, r.userId, from, to);
        });
        server.on("GET", "/playdates/{ObjectId}", r -> {
            JsonObject playdate = s.get("playdates", "Id", r.i("ObjectId"));
            int mine = relevantChild(s, r.userId, playdate);
            if (mine == 0) throw new HttpError(403, "Not your playdate");
            return relevantFor(playdate, mine);
        });
        server.on("GET", "/children/{ChildObjectId}/playdates", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonArray list = new JsonArray();
            for (JsonObject p : s.list("playdates", p -> involves(p, id))) list.add(relevantFor(p, id));
            return list;
        });
        server.on("GET", "/children/{ChildObjectId}/playmates", r -> {
            JsonObject child = child(s, r, "ChildObjectId");
            JsonArray mates = new JsonArray();
            for (JsonObject c : s.list("classmates", c -> num(c, "InstitutionId") == num(child, "InstitutionId"))) {
                mates.add(o("Id", num(c, "Id"), "Name", str(c, "Name")));
            }
            return mates;
        });
        server.on("POST", "/playdates", r -> {
            JsonObject body = r.obj();
            int host = num(body, "HostChildId");
            if (!childIds(s, r.userId).contains(host)) throw new HttpError(403, "Not your child: " + host);
            JsonArray invitees = new JsonArray();
            for (int id : ints(body, "Invitees")) {
                if (childName(s, id) == null) throw new HttpError(400, "No child " + id);
                invitees.add(o("Id", id, "Name", childName(s, id)));
            }
            if (invitees.size() == 0) throw new HttpError(400, "Nobody is invited");
            JsonObject existing = num(body, "Id") == 0 ? null : s.get("playdates", "Id", num(body, "Id"));
            JsonObject playdate = existing != null ? existing : s.add("playdates", "Id", o("Id", 0, "Answers", new JsonArray()));
            playdate.add("HostParentId", o("Id", r.userId, "Name", str(profile(s, r.userId), "Name")));
            playdate.add("HostChildId", o("Id", host, "Name", childName(s, host)));
            playdate.add("Invitees", invitees);
            playdate.add("Description", body.get("Description"));
            playdate.add("DateFrom", body.get("DateFrom"));
            playdate.add("DateTo", body.get("DateTo"));
            playdate.addProperty("Canceled", bool(body, "Canceled"));
            return String.valueOf(num(playdate, "Id"));
        });
        server.on("PUT", "/playdates/{ObjectId}/invitees/{ChildObjectId}", r -> {
            JsonObject playdate = s.get("playdates", "Id", r.i("ObjectId"));
            int invitee = num(child(s, r, "ChildObjectId"), "Id");
            if (!involves(playdate, invitee) || num(playdate.getAsJsonObject("HostChildId"), "Id") == invitee) throw new HttpError(403, "Not invited");
            JsonObject answer = r.obj();
            JsonArray answers = playdate.getAsJsonArray("Answers");
            for (int i = answers.size() - 1; i >= 0; i--) if (num(answers.get(i).getAsJsonObject(), "InviteeId") == invitee) answers.remove(i);
            answers.add(o("Id", s.nextId(), "InviteeId", invitee, "InviteeParentId", r.userId, "Answer", answer.get("Answer"), "Comment", answer.get("Comment")));
            return new JsonObject();
        });

        // ---- contact book
        server.on("GET", "/contactbook/children", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject child : children(s, r.userId)) {
                int id = num(child, "Id");
                List<JsonObject> posts = posts(s, id);
                JsonObject last = posts.isEmpty() ? null : posts.get(posts.size() - 1);
                list.add(o("ObjectId", id, "Name", str(child, "Name"), "PortraitUrl", str(child, "ProfileImageUrl"),
                        "HasUnreadMessage", posts.stream().anyMatch(p -> !bool(p, "Read")),
                        "LastMessage", last == null ? null : str(last, "Message"), "LastMessageDate", last == null ? null : str(last, "PublishDate")));
            }
            return list;
        });
        server.on("GET", "/institutions/{InstitutionObjectId}/children/{ChildObjectId}/contactbook", r -> {
            JsonObject child = child(s, r, "ChildObjectId");
            List<JsonObject> posts = posts(s, num(child, "Id"));
            JsonArray views = new JsonArray();
            if (!posts.isEmpty()) {
                JsonObject last = posts.get(posts.size() - 1);
                if (last.has("Views")) views = last.getAsJsonArray("Views");
            }
            for (JsonObject post : posts) post.addProperty("Read", true);
            return o("ChildObjectId", num(child, "Id"), "ChildName", str(child, "Name"), "Posts", arr(posts), "ViewsOfLatestComment", views);
        });
        server.on("POST", "/contactbook/messages", r -> {
            JsonObject body = r.obj();
            r.params.put("ChildId", str(body, "ChildId"));
            JsonObject child = child(s, r, "ChildId");
            String message = str(body, "Message");
            if (message == null || message.trim().isEmpty()) throw new HttpError(400, "Empty message");
            JsonObject me = profile(s, r.userId);
            String id = UUID.randomUUID().toString();
            s.add("contactbook", null, o("Id", id, "ChildId", num(child, "Id"), "InstitutionId", num(child, "InstitutionId"),
                    "PublishedById", r.userId, "PublisherName", str(me, "Name"), "PublisherPortrait", str(me, "ProfileImageUrl"),
                    "PublisherIsEmployee", false, "PublishDate", Store.now(), "Message", message, "Attachments", new JsonArray(), "Read", true,
                    "Views", new JsonArray()));
            return o("ThreadCommentId", id);
        });
        server.on("PUT", "/contactbook/messages/{ObjectId}/attachments", r -> {
            JsonObject post = s.get("contactbook", "Id", r.s("ObjectId"));
            if (!childIds(s, r.userId).contains(num(post, "ChildId"))) throw new HttpError(403, "Not your child's message");
            JsonObject body = r.obj();
            JsonArray data = body.getAsJsonArray("ImageData");
            if (data == null || data.size() == 0) throw new HttpError(400, "No file data");
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = data.get(i).getAsByte();
            String fileId = s.addFile(bytes);
            JsonArray attachments = post.getAsJsonArray("Attachments");
            attachments.add(o("Id", fileId, "FileObjectId", Integer.parseInt(fileId), "FileName", str(body, "FileName"),
                    "FileExtension", str(body, "FileExtension"), "SortOrder", attachments.size()));
            return new JsonObject();
        });
        server.on("GET", "/contactbook/attachments/{ObjectId}", r -> FormRoutes.image(s, r.s("ObjectId"), r.i("size")));

        // ---- mail (folders: 1 sent, 2 inbox, 3 deleted, 4 archive)
        server.on("GET", "/mail/folders/{ObjectId}", r -> {
            int folder = r.i("ObjectId");
            String term = r.s("search") == null ? "" : r.s("search").toLowerCase(Locale.ROOT);
            List<JsonObject> mails = s.list("mail", m -> num(m, "OwnerId") == r.userId && num(m, "MailFolder") == folder
                    && (term.isEmpty() || (str(m, "Subject") + " " + str(m, "Body") + " " + str(m, "FromName") + " " + str(m, "ToName")).toLowerCase(Locale.ROOT).contains(term)));
            mails.sort(Comparator.comparing((JsonObject m) -> str(m, "TimeStamp")).reversed());
            return page(mails, (Math.max(1, r.i("page")) - 1) * 20, 20);
        });
        server.on("GET", "/mail/addresses", r -> page(s.list("mailAddresses", a -> true), 0, 0));
        server.on("POST", "/mail", r -> sendMail(s, r, null));
        server.on("POST", "/mail/{ObjectId}/reply", r -> sendMail(s, r, mail(s, r)));
        server.on("PUT", "/mail/{ObjectId}/folder", r -> {
            int folder = num(r.obj(), "MailFolder");
            if (folder < 1 || folder > 4) throw new HttpError(400, "No folder " + folder);
            JsonObject mail = mail(s, r);
            if (folder == 3 && num(mail, "MailFolder") != 3) mail.addProperty("FolderBeforeDelete", num(mail, "MailFolder"));
            mail.addProperty("MailFolder", folder);
            return new JsonObject();
        });
        server.on("PUT", "/mail/{ObjectId}/read", r -> {
            mail(s, r).addProperty("MailOpened", !r.obj().has("MailOpened") || bool(r.obj(), "MailOpened"));
            return new JsonObject();
        });
        server.on("PUT", "/mail/{ObjectId}/restore", r -> {
            JsonObject mail = mail(s, r);
            mail.addProperty("MailFolder", mail.has("FolderBeforeDelete") ? num(mail, "FolderBeforeDelete") : 2);
            return new JsonObject();
        });
        server.on("DELETE", "/mail/{ObjectId}", r -> {
            JsonObject mail = mail(s, r);
            s.remove("mail", m -> m == mail);
            return "OK";
        });

        // ---- absence, daily messages, holiday and vacation periods, relay logs, reports, questionnaires
        server.on("GET", "/children/{ChildObjectId}/absences", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            String type = r.s("type");
            List<JsonObject> list = s.list("absences", a -> num(a, "UserId") == id && (type == null || is(a, "Type", type)));
            list.sort(Comparator.comparing((JsonObject a) -> str(a, "FirstAbsentDay")));
            return arr(list);
        });
        server.on("POST", "/absences", r -> {
            JsonArray body = r.arr();
            if (body.size() == 0) throw new HttpError(400, "No absences");
            JsonObject first = null;
            for (JsonElement e : body) {
                JsonObject absence = absence(s, r, e.getAsJsonObject());
                absence.addProperty("Id", 0);
                s.add("absences", "Id", absence);
                if (first == null) first = absence;
            }
            return first;
        });
        server.on("PUT", "/absences/{ObjectId}", r -> {
            JsonObject stored = ownAbsence(s, r);
            JsonObject absence = absence(s, r, r.obj());
            for (String key : absence.keySet()) if (!key.equals("Id")) stored.add(key, absence.get(key));
            return new JsonObject();
        });
        server.on("DELETE", "/absences/{ObjectId}", r -> {
            JsonObject stored = ownAbsence(s, r);
            s.remove("absences", a -> a == stored);
            return "OK";
        });
        server.on("GET", "/children/{ChildObjectId}/dailymessages", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            return arr(s.list("dailyMessages", m -> num(m, "UserId") == id));
        });
        server.on("POST", "/children/{ChildObjectId}/dailymessages", r -> {
            JsonObject child = child(s, r, "ChildObjectId");
            JsonObject body = r.obj();
            LocalDate date = day(body, "Date");
            if (date == null || str(body, "Message") == null || str(body, "Message").trim().isEmpty()) throw new HttpError(400, "A day and a message are required");
            s.remove("dailyMessages", m -> num(m, "UserId") == num(child, "Id") && date.equals(day(m, "Date")));
            s.add("dailyMessages", null, o("UserId", num(child, "Id"), "InstitutionId", num(child, "InstitutionId"), "Date", fmt(date.atStartOfDay()), "Message", str(body, "Message")));
            return new JsonObject();
        });
        server.on("DELETE", "/children/{ChildObjectId}/dailymessages", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            LocalDate date = time(r.s("date")).toLocalDate();
            if (s.remove("dailyMessages", m -> num(m, "UserId") == id && date.equals(day(m, "Date"))) == 0) throw new HttpError(404, "No message that day");
            return "OK";
        });
        server.on("GET", "/users/{UserId}/vacationperiods", r -> {
            JsonArray list = new JsonArray();
            for (int id : childIds(s, r.userId)) {
                List<JsonObject> periods = s.list("vacationPeriods", p -> num(p, "ChildId") == id);
                if (!periods.isEmpty()) list.add(o("ChildId", id, "VacationPeriods", arr(periods)));
            }
            return list;
        });
        server.on("PUT", "/children/{ChildObjectId}/vacationperiods/{ObjectId}", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonObject period = s.list("vacationPeriods", p -> num(p, "ChildId") == id && num(p, "VacationPeriodId") == r.i("ObjectId")).stream().findFirst()
                    .orElseThrow(() -> new HttpError(404, "No vacation period " + r.s("ObjectId")));
            for (JsonElement e : r.arr()) {
                JsonObject answer = e.getAsJsonObject();
                int institution = num(answer, "InstitutionId");
                if (institution != -1 && period.getAsJsonArray("Institutions").asList().stream().noneMatch(i -> num(i.getAsJsonObject(), "InstitutionId") == institution)) {
                    throw new HttpError(400, "Not an institution of the period: " + institution);
                }
                for (JsonElement d : period.getAsJsonArray("Days")) if (num(d.getAsJsonObject(), "DayId") == num(answer, "DayId")) d.getAsJsonObject().addProperty("InstitutionId", institution);
            }
            return new JsonObject();
        });
        server.on("GET", "/children/{ChildObjectId}/holidayperiods", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonArray list = new JsonArray();
            for (JsonObject period : s.list("holidayPeriods", p -> ints(p, "ChildIds").contains(id) && !time(p, "ShowFrom").isAfter(LocalDateTime.now()))) list.add(holidayPeriod(period, id));
            return list;
        });
        server.on("POST", "/children/{ChildObjectId}/holidayperiods/{ObjectId}/carerequirements", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonObject period = s.get("holidayPeriods", "Id", r.i("ObjectId"));
            if (!ints(period, "ChildIds").contains(id)) throw new HttpError(403, "Not the child's holiday period");
            JsonObject answers = period.has("Answers") ? period.getAsJsonObject("Answers") : new JsonObject();
            JsonArray requirements = new JsonArray();
            for (JsonElement e : r.arr()) {
                JsonObject req = e.getAsJsonObject();
                if (!inRange(day(req, "Date"), day(period, "HolidayStart"), day(period, "HolidayEnd"))) throw new HttpError(400, "Day outside the period: " + str(req, "Date"));
                requirements.add(o("Date", req.get("Date"), "From", req.get("From"), "To", req.get("To"), "Type", req.get("Type"), "Id", num(req, "Id"),
                        "DefaultFrom", req.get("From"), "DefaultTo", req.get("To")));
            }
            answers.add(String.valueOf(id), requirements);
            period.add("Answers", answers);
            return "OK";
        });
        server.on("GET", "/children/{ChildObjectId}/relaylogs", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            return arr(s.list("relayLogs", l -> num(l, "ChildId") == id));
        });
        server.on("PUT", "/children/{ChildObjectId}/relaylogs/{ObjectId}/consent", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonObject log = s.list("relayLogs", l -> num(l, "ChildId") == id && num(l, "RelayId") == r.i("ObjectId")).stream().findFirst()
                    .orElseThrow(() -> new HttpError(404, "No relay log " + r.s("ObjectId")));
            log.addProperty("ConsentGiven", bool(r.obj(), "Consent"));
            return new JsonObject();
        });
        server.on("GET", "/users/{UserId}/childreports", r -> {
            List<Integer> ids = childIds(s, r.userId);
            JsonArray list = new JsonArray();
            for (JsonObject c : s.list("childReports", c -> ids.contains(num(c, "ChildId")))) list.add(o("Id", num(c, "Id"), "FileName", str(c, "FileName"), "Title", str(c, "Title")));
            return list;
        });
        server.on("GET", "/children/{ChildObjectId}/questionnaires", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonArray list = new JsonArray();
            for (JsonObject q : s.list("questionnaires", q -> ints(q, "ChildIds").contains(id))) {
                JsonObject copy = q.deepCopy();
                copy.remove("Answers");
                copy.remove("ChildIds");
                for (JsonElement a : q.getAsJsonArray("Answers")) if (num(a.getAsJsonObject(), "UserObjectId") == id) copy.add("Answer", a);
                list.add(copy);
            }
            return list;
        });
        server.on("PUT", "/questionnaires/{ObjectId}/answer", r -> {
            JsonObject q = s.get("questionnaires", "Id", r.i("ObjectId"));
            JsonObject body = r.obj();
            r.params.put("ChildId", str(body, "ChildId"));
            int id = num(child(s, r, "ChildId"), "Id");
            if (!ints(q, "ChildIds").contains(id)) throw new HttpError(403, "Not the child's questionnaire");
            JsonArray answers = q.getAsJsonArray("Answers");
            for (int i = answers.size() - 1; i >= 0; i--) if (num(answers.get(i).getAsJsonObject(), "UserObjectId") == id) answers.remove(i);
            answers.add(o("Id", s.nextId(), "UserObjectId", id, "Answer", bool(body, "Answer") ? 1 : 2, "LastModified", Store.now(), "Comment", str(body, "text")));
            return new JsonObject();
        });
    }

    // ------------------------------------------------------------------ feed helpers

    /** The children a feed request is about: the childId parameter, or all the user's children. */
    private static List<Integer> scope(Store s, Req r) {
        if (r.i("childId") != 0) return List.of(num(child(s, r, "childId"), "Id"));
        return childIds(s, r.userId);
    }

    /** Published items of a collection meant for the children, newest first. */
    private static List<JsonObject> feed(Store s, String collection, List<Integer> ids) {
        String now = Store.now();
        List<JsonObject> items = s.list(collection, f -> forAny(f, "RecipientUserIds", ids) && str(f, "PublishDate").compareTo(now) <= 0);
        items.sort(Comparator.comparing((JsonObject f) -> str(f, "PublishDate")).reversed());
        return items;
    }

    private static JsonObject feedItem(Store s, String type, int id, Boolean invitation) {
        for (JsonObject f : s.list("feed", f -> is(f, "Type", type) && num(f, "Id") == id)) {
            if (invitation == null || invitation == bool(f, "Invitation")) return f;
        }
        throw new HttpError(404, "No " + type + " " + id);
    }

    private static JsonObject visible(Store s, Req r, JsonObject item) {
        if (!forAny(item, "RecipientUserIds", childIds(s, r.userId))) throw new HttpError(403, "Not meant for your children");
        return item;
    }

    private static JsonObject surveyOfAnswer(Store s, int answerId) {
        for (JsonElement survey : s.all("surveys")) {
            for (JsonElement q : survey.getAsJsonObject().getAsJsonArray("Questions")) {
                for (JsonElement a : q.getAsJsonObject().getAsJsonArray("Answers")) {
                    if (num(a.getAsJsonObject(), "Id") == answerId) return survey.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static int unreadMail(Store s, int userId) {
        return s.list("mail", m -> num(m, "OwnerId") == userId && num(m, "MailFolder") == 2 && !bool(m, "MailOpened")).size();
    }

    static JsonObject badges(Store s, int userId, List<Integer> ids) {
        JsonArray children = new JsonArray();
        for (int id : ids) {
            children.add(o("ChildObjectId", id, "UnreadMessagesCount", posts(s, id).stream().filter(p -> !bool(p, "Read")).count()));
        }
        return o("UnreadNemPostCount", unreadMail(s, userId), "Children", children);
    }

    /** Playdates the children are invited to and have not answered, as notifications. */
    private static JsonArray notifications(Store s, List<Integer> ids) {
        JsonArray list = new JsonArray();
        for (JsonObject p : s.list("playdates", p -> !bool(p, "Canceled") && time(p, "DateTo").isAfter(LocalDateTime.now()))) {
            for (JsonElement invitee : p.getAsJsonArray("Invitees")) {
                int id = num(invitee.getAsJsonObject(), "Id");
                if (!ids.contains(id)) continue;
                boolean answered = false;
                for (JsonElement a : p.getAsJsonArray("Answers")) answered |= num(a.getAsJsonObject(), "InviteeId") == id;
                if (answered) continue;
                list.add(o("Type", "Notification", "Title", str(p, "Description"), "PublishDate", p.get("DateFrom"), "DateFrom", p.get("DateFrom"),
                        "DateTo", p.get("DateTo"), "InviteeChildName", str(invitee.getAsJsonObject(), "Name"),
                        "HostChildName", str(p.getAsJsonObject("HostChildId"), "Name"), "Host", false, "NotificationType", "Playdate",
                        "HasAnswered", false, "RecipientUserIds", List.of(id)));
            }
        }
        return list;
    }

    /** The stickies: what waits for the parent (unread mail, surveys, contact book, holiday periods, index cards, forms). */
    private static JsonArray stickies(Store s, int userId, List<Integer> ids) {
        JsonArray list = new JsonArray();
        int unread = unreadMail(s, userId);
        if (unread > 0) list.add(o("StickyType", "UnreadMail", "Count", unread, "ChildId", ids.get(0)));
        for (JsonObject survey : s.list("surveys", v -> forAny(v, "ChildIds", ids) && !ints(v, "AnsweredBy").contains(userId)
                && (!v.has("DateTo") || time(v, "DateTo").isAfter(LocalDateTime.now())))) {
            list.add(o("StickyType", "Survey", "Id", str(survey, "Id"), "DateTo", survey.get("DateTo"), "Title", str(survey, "Title"),
                    "ChildId", ints(survey, "ChildIds").stream().filter(ids::contains).findFirst().orElse(0),
                    "RecipientUserIds", ints(survey, "ChildIds").stream().filter(ids::contains).toArray()));
        }
        for (int id : ids) {
            List<JsonObject> posts = posts(s, id);
            if (posts.stream().anyMatch(p -> !bool(p, "Read"))) {
                list.add(o("StickyType", "ContactBook", "ChildId", id, "DateOfLatestMessage", str(posts.get(posts.size() - 1), "PublishDate")));
            }
            for (JsonObject period : s.list("holidayPeriods", p -> ints(p, "ChildIds").contains(id))) {
                boolean answered = period.has("Answers") && period.getAsJsonObject("Answers").has(String.valueOf(id));
                if (!answered && time(period, "Deadline").isAfter(LocalDateTime.now())) {
                    list.add(o("StickyType", "CareRequirementRsvp", "ChildId", id, "HolidayPeriod", holidayPeriod(period, id)));
                }
            }
            JsonObject card = s.find("indexCards", "ChildId", id);
            if (card != null) {
                JsonArray omissions = new JsonArray();
                for (JsonElement category : card.getAsJsonArray("Categories")) {
                    String type = str(category.getAsJsonObject(), "CategoryType");
                    if (!List.of("Authority", "PhotoAuthority", "DoctorInfo").contains(type)) continue;
                    for (JsonElement row : category.getAsJsonObject().getAsJsonArray("IndexCardRows")) {
                        String answer = str(row.getAsJsonObject(), "SelectedAnswer");
                        if ((answer == null || answer.isEmpty()) && !omissions.contains(new JsonPrimitive(type))) omissions.add(type);
                    }
                }
                if (omissions.size() > 0) list.add(o("StickyType", "IncompleteIndexCard", "ChildId", id, "Omissions", omissions));
            }
            for (JsonObject form : s.list("forms", f -> num(f, "ChildId") == id)) {
                if (is(form, "Kind", "contracts") && !bool(form, "Signed")) {
                    list.add(o("StickyType", "ContractToSign", "ChildId", id, "ChildDisplayName", childName(s, id)));
                }
                LocalDateTime expires = time(form, "ExpirationDate");
                if (is(form, "Kind", "vouchers") && expires != null && expires.isAfter(LocalDateTime.now()) && expires.isBefore(LocalDateTime.now().plusDays(30))) {
                    list.add(o("StickyType", "VoucherExpiration", "ChildId", id, "ExpirationDate", str(form, "ExpirationDate"),
                            "ExpireInDays", Duration.between(LocalDate.now().atStartOfDay(), expires).toDays()));
                }
            }
        }
        return list;
    }

    /** A holiday period as the app reads it for the child: its answer, or each weekday a care requirement waiting for a reply. */
    static JsonObject holidayPeriod(JsonObject period, int childId) {
        JsonObject copy = period.deepCopy();
        JsonObject answers = period.has("Answers") ? period.getAsJsonObject("Answers") : new JsonObject();
        boolean answered = answers.has(String.valueOf(childId));
        copy.remove("Answers");
        copy.remove("ChildIds");
        copy.addProperty("IsComplete", answered);
        copy.addProperty("relavantFor", childId);
        JsonArray requirements = answered ? answers.getAsJsonArray(String.valueOf(childId)).deepCopy() : new JsonArray();
        for (LocalDate d = day(period, "HolidayStart"); !d.isAfter(day(period, "HolidayEnd")); d = d.plusDays(1)) {
            if (answered || d.getDayOfWeek().getValue() > 5) continue;
            requirements.add(o("Id", 0, "Date", fmt(d.atStartOfDay()), "Type", "NoReply",
                    "DefaultFrom", fmt(d.atTime(7, 0)), "DefaultTo", fmt(d.atTime(16, 0)), "From", fmt(d.atTime(7, 0)), "To", fmt(d.atTime(16, 0))));
        }
        copy.add("CareRequirements", requirements);
        return copy;
    }

    // ------------------------------------------------------------------ check-in, calendar, playdates

    private static Object check(Store s, Req r, boolean in) {
        JsonObject child = child(s, r, "ChildObjectId");
        int id = num(child, "Id");
        JsonObject report = s.list("checkInReports", c -> num(c, "ChildId") == id && !bool(c, "Shown"))
                .stream().findFirst().orElse(null);
        if (report != null) {
            report.addProperty("Shown", true);
            throw new HttpError(551, "Contact the employees", report);
        }
        if (in && is(child, "State", "CheckedIn")) throw new HttpError(409, "Already checked in");
        if (!in && !is(child, "State", "CheckedIn")) throw new HttpError(409, "Not checked in");
        child.addProperty("State", in ? "CheckedIn" : "CheckedOut");
        if (in) {
            s.add("checkins", null, o("ChildId", id, "In", Store.now(), "Out", null));
        } else {
            for (JsonObject c : s.list("checkins", c -> num(c, "ChildId") == id && (!c.has("Out") || c.get("Out").isJsonNull()))) {
                c.addProperty("Out", Store.now());
            }
        }
        return "OK";
    }

    private static boolean involves(JsonObject playdate, int childId) {
        if (num(playdate.getAsJsonObject("HostChildId"), "Id") == childId) return true;
        for (JsonElement i : playdate.getAsJsonArray("Invitees")) if (num(i.getAsJsonObject(), "Id") == childId) return true;
        return false;
    }

    /** The playdate as one child's (PlaydateInvitation.relavantFor). */
    private static JsonObject relevantFor(JsonObject playdate, int childId) {
        JsonObject copy = playdate.deepCopy();
        copy.addProperty("relavantFor", childId);
        return copy;
    }

    private static int relevantChild(Store s, int userId, JsonObject playdate) {
        for (int id : childIds(s, userId)) if (involves(playdate, id)) return id;
        return 0;
    }

    /** The calendar of the user's children, one CalendarDay per day of [from, to], built from the other collections. */
    private static JsonArray calendar(Store s, int userId, LocalDate from, LocalDate to) {
        List<Integer> ids = childIds(s, userId);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : s.list("feed", f -> forAny(f, "RecipientUserIds", ids))) {
            List<Integer> mine = ints(f, "RecipientUserIds");
            mine.retainAll(ids);
            JsonArray who = who(s, mine);
            String type = str(f, "Type");
            if (type.equals("Activity")) {
                items.add(item(bool(f, "Invitation") ? "Invitation" : "Activity", str(f, "Id"), f.get("StartTime"), f.get("EndTime"), who,
                        "Title", str(f, "Title"), "ContentHtml", str(f, "Content")));
            } else if (type.equals("Diary")) {
                items.add(item("Diary", str(f, "Id"), f.get("PublishDate"), f.get("PublishDate"), who, "Title", str(f, "Title")));
            } else if (type.equals("MealPlan")) {
                LocalDate monday = day(f, "WeekStart");
                for (int d = 0; d < 7 && monday != null; d++) {
                    if (str(f, DAYS[d] + "Lunch") == null) continue;
                    items.add(item("MealPlan", str(f, "Id"), new JsonPrimitive(fmt(monday.plusDays(d).atTime(11, 0))), new JsonPrimitive(fmt(monday.plusDays(d).atTime(14, 0))),
                            who, "Title", str(f, "Title"), "Lunch", str(f, DAYS[d] + "Lunch"), "Afternoon", str(f, DAYS[d] + "Afternoon")));
                }
            } else if (type.equals("Conference")) {
                for (JsonElement t : f.getAsJsonArray("Timeslots")) {
                    JsonObject slot = t.getAsJsonObject();
                    if (bool(slot, "Occupied") && ids.contains(num(slot, "ChildId"))) {
                        items.add(item("ParentDialog", str(f, "Id"), slot.get("SlotStart"), slot.get("SlotEnd"), who(s, List.of(num(slot, "ChildId"))), "Title", str(f, "Title")));
                    }
                }
            } else if (type.equals("Overview")) {
                for (JsonElement e : f.getAsJsonArray("Items")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (is(entry, "Type", "HealthStatus")) {
                        items.add(item("HealthStatus", str(entry, "Id"), entry.get("Timestamp"), entry.get("Timestamp"), who, "ChildId", num(entry, "ChildId"),
                                "TimeOfStatus", str(entry, "TimeOfStatus"), "Comment", str(entry, "Comment"), "Quality", entry.get("Quality"),
                                "StatusType", entry.get("StatusType"), "TypeSpecificInformation", entry.get("TypeSpecificInformation")));
                    } else if (is(entry, "Type", "SleepRegistration")) {
                        items.add(item("SleepRegistration", str(f, "Id"), entry.get("SleptFrom"), entry.get("SleptTo"), who,
                                "SleepStatus", entry.get("RegistrationType"), "UnknownWakeupTime", !entry.has("SleptTo")));
                    }
                }
            }
        }
        for (JsonObject p : s.list("playdates", p -> !bool(p, "Canceled") && relevantChild(s, userId, p) != 0)) {
            List<String> names = new ArrayList<>();
            for (JsonElement i : p.getAsJsonArray("Invitees")) names.add(str(i.getAsJsonObject(), "Name"));
            items.add(item("Playdate", str(p, "Id"), p.get("DateFrom"), p.get("DateTo"), who(s, List.of(relevantChild(s, userId, p))),
                    "HostChildName", str(p.getAsJsonObject("HostChildId"), "Name"), "InviteeChildrenNames", names));
        }
        for (JsonObject a : s.list("absences", a -> ids.contains(num(a, "UserId")))) {
            items.add(item("Absence", str(a, "Id"), a.get("FirstAbsentDay"), a.get("LastAbsentDay"), who(s, List.of(num(a, "UserId"))),
                    "AbsenceType", is(a, "Type", "Illness") ? "Illness" : "DayOff"));
        }
        for (JsonObject m : s.list("dailyMessages", m -> ids.contains(num(m, "UserId")))) {
            items.add(item("DailyMessage", str(m, "Date"), m.get("Date"), m.get("Date"), who(s, List.of(num(m, "UserId"))), "Message", str(m, "Message")));
        }
        for (JsonObject c : s.list("checkins", c -> ids.contains(num(c, "ChildId")))) {
            items.add(item("CheckinStatus", "in" + str(c, "In"), c.get("In"), c.get("In"), who(s, List.of(num(c, "ChildId"))), "Status", "CheckedIn"));
            if (str(c, "Out") != null) items.add(item("CheckinStatus", "out" + str(c, "Out"), c.get("Out"), c.get("Out"), who(s, List.of(num(c, "ChildId"))), "Status", "CheckedOut"));
        }
        for (JsonObject institution : s.list("institutions", i -> true)) {
            List<Integer> there = new ArrayList<>();
            for (JsonObject child : children(s, userId)) if (num(child, "InstitutionId") == num(institution, "Id")) there.add(num(child, "Id"));
            for (JsonElement e : there.isEmpty() ? new JsonArray() : institution.getAsJsonArray("DaysClosed")) {
                JsonObject closed = e.getAsJsonObject();
                items.add(item("InstitutionHoliday", str(closed, "Id"), closed.get("Date"), closed.get("Date"), who(s, there), "AdditionalInformation", str(closed, "Name")));
            }
        }
        JsonArray days = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            LocalDate day = d;
            JsonArray dayItems = new JsonArray();
            items.stream().filter(i -> time(i, "StartDate") != null && inRange(day, day(i, "StartDate"), time(i, "EndDate") == null ? day(i, "StartDate") : day(i, "EndDate")))
                    .sorted(Comparator.comparing((JsonObject i) -> str(i, "StartDate"))).forEach(dayItems::add);
            days.add(o("Day", fmt(day.atStartOfDay()), "CalendarItems", dayItems));
        }
        return days;
    }

    /** A calendar item (BaseCalendarItem and the fields of its ItemType's class). */
    private static JsonObject item(String type, String id, JsonElement start, JsonElement end, JsonArray recipients, Object... fields) {
        JsonObject item = o("ItemType", type, "Id", id, "StartDate", start, "EndDate", end, "Recipients", recipients);
        o(fields).entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
        return item;
    }

    private static JsonArray who(Store s, List<Integer> childIds) {
        JsonArray who = new JsonArray();
        for (int id : childIds) who.add(o("Id", id, "Name", childName(s, id), "ProfileImageUrl", null));
        return who;
    }

    // ------------------------------------------------------------------ contact book, mail, absence helpers

    /** The child's contact book posts, oldest first. */
    static List<JsonObject> posts(Store s, int childId) {
        List<JsonObject> posts = s.list("contactbook", p -> num(p, "ChildId") == childId);
        posts.sort(Comparator.comparing((JsonObject p) -> str(p, "PublishDate")));
        return posts;
    }

    private static JsonObject mail(Store s, Req r) {
        JsonObject mail = s.get("mail", "MailId", r.i("ObjectId"));
        if (num(mail, "OwnerId") != r.userId) throw new HttpError(403, "Not your mail");
        return mail;
    }

    /** Sends a mail (PostSend): it lands in the sender's folder 1, and in the inbox of a user with that address. */
    private static Object sendMail(Store s, Req r, JsonObject original) {
        JsonObject message = r.obj().getAsJsonObject("message");
        if (message == null) throw new HttpError(400, "No message");
        String to = str(message, "toEmail");
        if (to == null || to.isEmpty()) {
            if (original == null) throw new HttpError(400, "No recipient");
            to = str(original, "FromEmail");
        }
        String subject = str(message, "subject");
        if ((subject == null || subject.isEmpty()) && original != null) subject = "Re: " + str(original, "Subject");
        JsonObject sender = account(s, r.userId);
        JsonObject address = s.find("mailAddresses", "Email", to);
        JsonArray attachments = message.has("attachments") && message.get("attachments").isJsonArray() ? message.getAsJsonArray("attachments") : new JsonArray();
        JsonObject mail = o("MailId", 0, "OwnerId", r.userId, "MailFolder", 1, "TimeStamp", Store.now(), "FromEmail", str(sender, "Email"),
                "FromName", str(profile(s, r.userId), "Name"), "ToEmail", to, "ToName", address == null ? to : str(address, "EmailName"),
                "Subject", subject, "Body", str(message, "body"), "MailOpened", true, "AttachmentCount", attachments.size(), "Attachments", new JsonArray(),
                "ReplyTo", original == null ? null : num(original, "MailId"));
        s.add("mail", "MailId", mail);
        JsonObject receiver = s.find("accounts", "Email", to);
        if (receiver != null) {
            JsonObject copy = mail.deepCopy();
            copy.addProperty("MailId", 0);
            copy.addProperty("OwnerId", num(receiver, "UserId"));
            copy.addProperty("MailFolder", 2);
            copy.addProperty("MailOpened", false);
            s.add("mail", "MailId", copy);
        }
        return String.valueOf(num(mail, "MailId"));
    }

    /** An absence (AbsenceData) for one of the user's children, checked. */
    private static JsonObject absence(Store s, Req r, JsonObject data) {
        r.params.put("AbsenceChild", str(data, "UserId"));
        child(s, r, "AbsenceChild");
        if (!is(data, "Type", "Illness") && !is(data, "Type", "DayOff")) throw new HttpError(400, "Type must be Illness or DayOff");
        LocalDate first = day(data, "FirstAbsentDay");
        LocalDate last = day(data, "LastAbsentDay");
        if (first == null || last == null || last.isBefore(first)) throw new HttpError(400, "Bad period");
        return o("Id", 0, "UserId", num(data, "UserId"), "FirstAbsentDay", fmt(first.atStartOfDay()), "LastAbsentDay", fmt(last.atStartOfDay()),
                "Type", str(data, "Type"), "Cause", str(data, "Cause") == null ? "" : str(data, "Cause"), "Comment", str(data, "Comment"));
    }

    private static JsonObject ownAbsence(Store s, Req r) {
        JsonObject absence = s.get("absences", "Id", r.i("ObjectId"));
        if (!childIds(s, r.userId).contains(num(absence, "UserId"))) throw new HttpError(403, "Not your child's absence");
        return absence;
    }

    static LocalTime clock(String value) {
        return value == null || value.isEmpty() ? null : LocalTime.parse(value.length() == 5 ? value + ":00" : value);
    }

}
