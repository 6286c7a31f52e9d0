/*
 * Registers StubServer routes for attendance, rolling weeks, day overrides, invoicing, gallery,
 * contacts, settings, pin codes and user roles, and the handlers read and change JSON records in
 * the server's Store. Bad input, a child or role user that is not the caller's, or a child at
 * another institution ends in an HttpError with a status code. Rolling weeks are read in SortOrder
 * order, and a new week goes after the highest. invoice walks the days from 'from' to 'to', not
 * past today, taking each day's contract from its override or else from the rolling week cycled by
 * whole weeks since RecurringFrom, and rounds minutes outside it up to hours, so 61 bills 2.
 */
package dk.velberel.bnet.stubserver;

import static dk.velberel.bnet.stubserver.Routes.child;
import static dk.velberel.bnet.stubserver.Routes.childIds;
import static dk.velberel.bnet.stubserver.Routes.clock;
import static dk.velberel.bnet.stubserver.Routes.profile;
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

import dk.velberel.bnet.stubserver.StubServer.HttpError;
import dk.velberel.bnet.stubserver.StubServer.Req;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the BNet server's API for attendance and pickup (schedule, rolling weeks,
 * overrides, basis for invoicing), gallery and contacts, settings, and access management.
 */
final class Attendance {

    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private Attendance() {
    }

    static void register(StubServer server) {
        Store s = server.store;

        // ---- attendance and pickup
        server.on("GET", "/institutions/{InstitutionObjectId}/children/{ChildObjectId}/schedule", r -> {
            JsonObject child = childAt(s, r);
            int id = num(child, "Id");
            JsonObject institution = s.get("institutions", "Id", num(child, "InstitutionId"));
            JsonArray opening = new JsonArray();
            JsonObject hours = institution.getAsJsonObject("OpeningHours");
            for (int d = 1; d <= 7; d++) {
                String name = DAYS[d % 7];
                String open = str(hours, name + "Open");
                if (open != null) opening.add(o("DayOfWeek", name, "Opens", open, "Closes", str(hours, name + "Close"))); // closed days are left out
            }
            JsonArray absences = new JsonArray();
            for (JsonObject a : s.list("absences", a -> num(a, "UserId") == id)) {
                absences.add(o("Id", num(a, "Id"), "StartDate", a.get("FirstAbsentDay"), "EndDate", a.get("LastAbsentDay"), "AbsenceType", str(a, "Type")));
            }
            JsonArray overrides = new JsonArray();
            for (JsonObject v : s.list("overrides", v -> num(v, "ChildId") == id)) {
                overrides.add(v);
                v.addProperty("DayOfWeek", DAYS[day(v, "Date").getDayOfWeek().getValue() % 7]);
            }
            return o("Id", id, "UserId", id, "AttendancePeriods", new JsonArray(), "OpeningDays", opening,
                    "PickupPersonList", arr(pickupPersons(s, id)), "BusList", institution.get("Busses"),
                    "AfternoonActivities", institution.get("AfternoonActivities"), "AllowChangingAfternoonActivities", true,
                    "Absences", absences, "DaysClosed", institution.get("DaysClosed"),
                    "RecurringAttendance", o("Id", id, "UserId", id, "FromDate", child.get("RecurringFrom"), "Weeks", arr(weeks(s, id))),
                    "AttendanceOverrides", overrides);
        });
        server.on("GET", "/institutions/{InstitutionObjectId}/children/{ChildObjectId}/pickupoptions", r -> {
            JsonObject child = childAt(s, r);
            return o("Busses", s.get("institutions", "Id", num(child, "InstitutionId")).get("Busses"), "Proxies", arr(pickupPersons(s, num(child, "Id"))));
        });
        server.on("GET", "/institutions/{InstitutionObjectId}/openinghours", r -> {
            if (Routes.children(s, r.userId).stream().noneMatch(ch -> num(ch, "InstitutionId") == r.i("InstitutionObjectId"))) {
                throw new HttpError(403, "Not your children's institution");
            }
            return s.get("institutions", "Id", r.i("InstitutionObjectId")).get("OpeningHours");
        });
        server.on("POST", "/children/{ChildObjectId}/rollingweeks", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonObject body = r.obj();
            int order = weeks(s, id).stream().mapToInt(w -> num(w, "SortOrder") + 1).max().orElse(0);
            JsonObject week = s.add("rollingWeeks", "Id", o("Id", 0, "ChildId", id, "Title", str(body, "Title"), "SortOrder", order,
                    "OldSortOrder", order, "Days", days(body)));
            return o("Id", num(week, "Id"), "Title", str(week, "Title"), "Days", week.get("Days"));
        });
        server.on("PUT", "/children/{ChildObjectId}/rollingweeks/{ObjectId}", r -> {
            JsonObject week = week(s, r);
            JsonObject body = r.obj();
            week.addProperty("Title", str(body, "Title"));
            week.add("Days", days(body));
            return new JsonObject();
        });
        server.on("DELETE", "/children/{ChildObjectId}/rollingweeks/{ObjectId}", r -> {
            JsonObject week = week(s, r);
            s.remove("rollingWeeks", w -> w == week);
            return "OK";
        });
        server.on("PUT", "/children/{ChildObjectId}/rollingweeks/order", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonArray order = r.arr();
            List<JsonObject> weeks = weeks(s, id);
            if (order.size() != weeks.size()) throw new HttpError(400, "Give the order of all " + weeks.size() + " weeks");
            for (int i = 0; i < order.size(); i++) {
                int weekId = order.get(i).getAsInt();
                JsonObject week = weeks.stream().filter(w -> num(w, "Id") == weekId).findFirst().orElseThrow(() -> new HttpError(404, "No week " + weekId));
                week.addProperty("OldSortOrder", num(week, "SortOrder"));
                week.addProperty("SortOrder", i);
            }
            return new JsonObject();
        });
        server.on("POST", "/children/{ChildObjectId}/overrides", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonObject body = r.obj();
            LocalDateTime arrive = time(body, "Arrive");
            LocalDateTime leave = time(body, "Leave");
            if (leave == null) throw new HttpError(400, "Leave is required");
            LocalDate date = leave.toLocalDate();
            s.remove("overrides", v -> num(v, "ChildId") == id && date.equals(day(v, "Date")));
            JsonObject stored = s.add("overrides", "Id", o("Id", 0, "ChildId", id, "Date", fmt(date.atStartOfDay()),
                    "Arrives", arrive == null ? null : arrive.toLocalTime().withSecond(0).toString() + ":00", "Departs", leave.toLocalTime().withSecond(0).toString() + ":00",
                    "Type", body.get("Type"), "Comment", str(body, "Comment"),
                    "ProxyId", num(body, "ProxyId"), "Alternate", str(body, "Alternate"), "BusName", str(body, "BusName")));
            JsonObject answer = body.deepCopy();
            answer.addProperty("Id", num(stored, "Id"));
            return answer;
        });
        server.on("DELETE", "/children/{ChildObjectId}/overrides/{ObjectId}", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            if (s.remove("overrides", v -> num(v, "ChildId") == id && num(v, "Id") == r.i("ObjectId")) == 0) throw new HttpError(404, "No override " + r.s("ObjectId"));
            return "OK";
        });
        server.on("GET", "/institutions/{InstitutionObjectId}/children/{ChildObjectId}/invoicebasis", r -> invoice(s, childAt(s, r),
                LocalDate.parse(r.s("from")), LocalDate.parse(r.s("to"))));

        // ---- gallery and contacts
        server.on("GET", "/children/{ChildObjectId}/media", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonArray list = new JsonArray();
            for (JsonObject m : s.list("media", m -> ints(m, "ChildIds").contains(id))) {
                list.add(o("Id", num(m, "Id"), "FileName", str(m, "FileName"), "PhotoDescription", str(m, "PhotoDescription"), "MediaType", num(m, "MediaType")));
            }
            return list;
        });
        server.on("GET", "/institutions/{InstitutionObjectId}/children/{ChildObjectId}/contacts", r -> {
            JsonObject child = childAt(s, r);
            JsonArray contacts = new JsonArray();
            for (JsonObject mine : Routes.children(s, r.userId)) {
                if (num(mine, "InstitutionId") != num(child, "InstitutionId")) continue;
                JsonObject permissions = permissions(s, r.userId, num(mine, "Id"));
                JsonObject me = profile(s, r.userId);
                JsonObject parent = o("Name", str(me, "Name"), "Gender", str(me, "Gender"));
                String[][] shown = {{"Email", "Email"}, {"Email2", "Email2"}, {"Phone", "Phone"}, {"Phone2", "Phone2"}, {"Mobile", "PhoneMobile"}, {"Address", "Adresse"}};
                for (String[] field : shown) if (!is(permissions, field[1], "None")) parent.add(field[0], me.get(field[0]));
                contacts.add(o("ChildName", str(mine, "Name"), "ChildId", num(mine, "Id"), "Contacts", arr(List.of(parent))));
            }
            for (JsonObject c : s.list("classmates", c -> num(c, "InstitutionId") == num(child, "InstitutionId"))) {
                contacts.add(o("ChildName", str(c, "Name"), "ChildId", num(c, "Id"), "Contacts", c.get("Parents")));
            }
            return contacts;
        });

        // ---- settings
        server.on("GET", "/users/{UserId}/emailnotifications", r -> profile(s, r.userId).get("EmailNotificationSetting"));
        server.on("PUT", "/users/{UserId}/emailnotifications", r -> {
            JsonObject settings = r.obj();
            String email = str(settings, "NotificationEmail");
            if (email != null && !email.isEmpty() && !email.contains("@")) throw new HttpError(400, "Not an e-mail address: " + email);
            profile(s, r.userId).add("EmailNotificationSetting", settings);
            return new JsonObject();
        });
        server.on("PUT", "/users/{UserId}/contactinfo", r -> {
            JsonObject body = r.obj();
            setContactInfo(s, r.userId, "Phone", str(body, "Phone"));
            setContactInfo(s, r.userId, "Email", str(body, "Email"));
            return new JsonObject();
        });
        server.on("GET", "/users/{UserId}/children/{ChildObjectId}/contactpermissions", r -> permissions(s, r.userId, num(child(s, r, "ChildObjectId"), "Id")));
        server.on("PUT", "/users/{UserId}/children/{ChildObjectId}/contactpermissions", r -> {
            JsonObject stored = permissions(s, r.userId, num(child(s, r, "ChildObjectId"), "Id"));
            JsonObject body = r.obj();
            for (String key : new String[]{"Adresse", "Email", "PhoneMobile", "Phone", "Email2", "Phone2"}) {
                String level = str(body, key);
                if (level != null && !List.of("None", "Room", "Full").contains(level)) throw new HttpError(400, "No access level " + level);
                if (level != null) stored.addProperty(key, level);
            }
            return new JsonObject();
        });
        server.on("GET", "/users/{ProxyObjectId}/pincodes/{ObjectId}/generationdate", r -> {
            JsonObject pin = s.list("pinCodes", p -> num(p, "UserId") == r.userId && is(p, "PinCodeType", r.s("ObjectId"))).stream().findFirst()
                    .orElseThrow(() -> new HttpError(404, "No pin code generated yet"));
            return o("Data", pin.get("Created"));
        });
        server.on("POST", "/users/{ProxyObjectId}/pincodes", r -> {
            String type = str(r.obj(), "PinCodeType");
            if (!"PickUpPerson".equals(type)) throw new HttpError(400, "No pin codes of type " + type);
            s.remove("pinCodes", p -> num(p, "UserId") == r.userId && is(p, "PinCodeType", type));
            JsonObject pin = o("UserId", r.userId, "PinCodeType", type, "PinCode", Integer.parseInt("1" + Routes.code(3)), "Created", Store.now());
            s.add("pinCodes", null, pin);
            return o("PinCode", pin.get("PinCode"), "PinCodeType", type, "Created", pin.get("Created"));
        });
        server.on("GET", "/children/{ChildObjectId}/indexcard", r -> s.get("indexCards", "ChildId", num(child(s, r, "ChildObjectId"), "Id")));
        server.on("POST", "/children/{ChildObjectId}/indexcard", r -> {
            JsonObject card = s.get("indexCards", "ChildId", num(child(s, r, "ChildObjectId"), "Id"));
            JsonObject body = r.obj();
            if (!body.has("Categories") || !body.get("Categories").isJsonArray()) throw new HttpError(400, "No categories");
            card.add("Categories", body.get("Categories"));
            return card;
        });
        server.on("GET", "/users/{UserId}/sepa", r -> profile(s, r.userId).get("Sepa"));
        server.on("POST", "/users/{UserId}/sepa", r -> {
            JsonObject body = r.obj();
            String account = str(body, "BankAccountNumber");
            if (account == null || !account.replace(" ", "").matches("[A-Z]{2}\\d{2}[A-Z0-9]{8,30}")) throw new HttpError(400, "Not an IBAN: " + account);
            JsonObject old = profile(s, r.userId).getAsJsonObject("Sepa");
            if (bool(body, "AllowAutoWithdrawal") && (old == null || !bool(old, "AllowAutoWithdrawal"))) body.addProperty("DateAutoWithdrawalWasAccepted", Store.now());
            else if (bool(body, "AllowAutoWithdrawal")) body.add("DateAutoWithdrawalWasAccepted", old.get("DateAutoWithdrawalWasAccepted"));
            profile(s, r.userId).add("Sepa", body);
            return "OK";
        });

        // ---- access management
        server.on("GET", "/userroles/types", r -> s.all("userRoleTypes"));
        server.on("GET", "/children/{ChildObjectId}/userroles", r -> {
            JsonObject child = child(s, r, "ChildObjectId");
            JsonArray list = arr(s.list("roleUsers", u -> ints(u, "ChildIds").contains(num(child, "Id"))));
            if (child.has("Access")) list.add(child.get("Access")); // the child's own login
            return list;
        });
        server.on("GET", "/users/{ProxyObjectId}/userroles", r -> {
            JsonArray list = arr(s.list("roleUsers", u -> num(u, "CreatedBy") == r.userId));
            for (JsonObject child : Routes.children(s, r.userId)) if (child.has("Access")) list.add(child.get("Access"));
            return list;
        });
        server.on("GET", "/users/{ProxyObjectId}/userroles/suggested", r -> {
            int exclude = r.i("excludeChildId");
            JsonArray list = new JsonArray();
            for (JsonObject u : s.list("roleUsers", u -> num(u, "CreatedBy") == r.userId && !ints(u, "ChildIds").contains(exclude))) {
                list.add(o("ObjectId", num(u, "ObjectId"), "DisplayName", str(u, "DisplayName"), "UserRoleType", str(u, "RoleType")));
            }
            return list;
        });
        server.on("POST", "/userroles/relations", r -> {
            JsonObject body = r.obj();
            JsonObject user = roleUser(s, r, num(body, "permissionGrantedTo"));
            int childId = ownChild(s, r, num(body, "targetObjectId"));
            if (ints(user, "ChildIds").contains(childId)) throw new HttpError(409, "Already has access");
            user.getAsJsonArray("ChildIds").add(childId);
            if (str(body, "userRoleType") != null) user.addProperty("RoleType", str(body, "userRoleType"));
            return "OK";
        });
        server.on("POST", "/userroles", r -> {
            JsonObject body = r.obj();
            int childId = ownChild(s, r, num(body, "targetObjectId"));
            JsonObject user = body.getAsJsonObject("permissionGrantedTo");
            if (user != null && is(user, "RoleType", "Child")) { // the child's own login, kept on the child under the child's id
                user.addProperty("ObjectId", childId);
                user.addProperty("DisplayName", Routes.childName(s, childId));
                Routes.children(s, r.userId).get(childIds(s, r.userId).indexOf(childId)).add("Access", user);
                return String.valueOf(childId);
            }
            if (user == null || str(user, "FirstName") == null || str(user, "FirstName").isEmpty()) throw new HttpError(400, "A first name is required");
            JsonObject stored = user.deepCopy();
            if (str(stored, "DisplayName") == null || str(stored, "DisplayName").isEmpty()) stored.addProperty("DisplayName", str(user, "FirstName") + " " + str(user, "LastName"));
            stored.addProperty("ObjectId", 0);
            stored.addProperty("CreatedBy", r.userId);
            stored.add("ChildIds", arr(List.of(new com.google.gson.JsonPrimitive(childId))));
            s.add("roleUsers", "ObjectId", stored);
            return String.valueOf(num(stored, "ObjectId"));
        });
        server.on("PUT", "/users/{RoleUserId}/userroles/{ObjectId}/end", r -> {
            JsonObject child = child(s, r, "ObjectId");
            if (r.i("RoleUserId") == num(child, "Id")) { // the child's own login
                if (child.remove("Access") == null) throw new HttpError(404, "No such role");
                return new JsonObject();
            }
            JsonObject user = roleUser(s, r, r.i("RoleUserId"));
            int childId = ownChild(s, r, r.i("ObjectId"));
            JsonArray ids = user.getAsJsonArray("ChildIds");
            if (!ids.remove(new com.google.gson.JsonPrimitive(childId))) throw new HttpError(404, "No such role");
            return new JsonObject();
        });
    }

    // ------------------------------------------------------------------ helpers

    /** The child of {ChildObjectId}, which must be at {InstitutionObjectId}. */
    static JsonObject childAt(Store s, Req r) {
        JsonObject child = child(s, r, "ChildObjectId");
        if (num(child, "InstitutionId") != r.i("InstitutionObjectId")) throw new HttpError(404, "The child is not at institution " + r.s("InstitutionObjectId"));
        return child;
    }

    private static List<JsonObject> pickupPersons(Store s, int childId) {
        List<JsonObject> persons = s.list("pickupPersons", p -> ints(p, "ChildIds").contains(childId));
        persons.replaceAll(p -> o("Id", num(p, "Id"), "Name", str(p, "Name")));
        return persons;
    }

    /** The child's rolling weeks in their order. */
    private static List<JsonObject> weeks(Store s, int childId) {
        List<JsonObject> weeks = s.list("rollingWeeks", w -> num(w, "ChildId") == childId);
        weeks.sort(Comparator.comparingInt(w -> num(w, "SortOrder")));
        return weeks;
    }

    private static JsonObject week(Store s, Req r) {
        int id = num(child(s, r, "ChildObjectId"), "Id");
        return weeks(s, id).stream().filter(w -> num(w, "Id") == r.i("ObjectId")).findFirst()
                .orElseThrow(() -> new HttpError(404, "No rolling week " + r.s("ObjectId")));
    }

    /** The days of a posted week, with the day of week as a name (the app sends 0 = Sunday ... 6 = Saturday). */
    private static JsonArray days(JsonObject week) {
        JsonArray days = new JsonArray();
        if (!week.has("Days") || !week.get("Days").isJsonArray()) throw new HttpError(400, "No days");
        for (JsonElement e : week.getAsJsonArray("Days")) {
            if (e.isJsonNull()) continue;
            JsonObject day = e.getAsJsonObject().deepCopy();
            String name = str(day, "DayOfWeek");
            if (name != null && name.matches("\\d")) day.addProperty("DayOfWeek", DAYS[Integer.parseInt(name) % 7]);
            days.add(day);
        }
        return days;
    }

    private static JsonObject permissions(Store s, int userId, int childId) {
        JsonObject found = s.list("contactPermissions", p -> num(p, "UserId") == userId && num(p, "ChildId") == childId).stream().findFirst().orElse(null);
        if (found == null) {
            found = s.add("contactPermissions", "Id", o("Id", 0, "UserId", userId, "ChildId", childId, "Adresse", "Room", "Email", "Room",
                    "PhoneMobile", "Room", "Phone", "Room", "Email2", "None", "Phone2", "None"));
        }
        return found;
    }

    /** Sets a contact field of the user (account and profile), checked. */
    static void setContactInfo(Store s, int userId, String key, String value) {
        if (value == null) return;
        if (key.equals("Email") && !value.contains("@")) throw new HttpError(400, "Not an e-mail address: " + value);
        if (key.startsWith("Phone") && !value.replace(" ", "").matches("\\+?\\d{8,12}")) throw new HttpError(400, "Not a phone number: " + value);
        profile(s, userId).addProperty(key, value);
        if (key.equals("Email") || key.equals("Phone")) Routes.account(s, userId).addProperty(key, value);
    }

    private static JsonObject roleUser(Store s, Req r, int id) {
        JsonObject user = s.get("roleUsers", "ObjectId", id);
        if (num(user, "CreatedBy") != r.userId) throw new HttpError(403, "Not a user you created");
        return user;
    }

    private static int ownChild(Store s, Req r, int childId) {
        if (!childIds(s, r.userId).contains(childId)) throw new HttpError(403, "Not your child: " + childId);
        return childId;
    }

    /** The basis for invoicing: per day the contracted and the registered times, and the hours beyond the contract. */
    private static JsonObject invoice(Store s, JsonObject child, LocalDate from, LocalDate to) {
        int id = num(child, "Id");
        List<JsonObject> weeks = weeks(s, id);
        LocalDate start = day(child, "RecurringFrom");
        JsonArray times = new JsonArray();
        int total = 0;
        for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
            LocalDate date = d;
            String name = DAYS[date.getDayOfWeek().getValue() % 7];
            JsonObject contract = null;
            if (!weeks.isEmpty() && start != null && !date.isBefore(start)) {
                JsonObject week = weeks.get((int) (ChronoUnit.WEEKS.between(start, date) % weeks.size()));
                for (JsonElement e : week.getAsJsonArray("Days")) if (is(e.getAsJsonObject(), "DayOfWeek", name)) contract = e.getAsJsonObject();
            }
            JsonObject override = s.list("overrides", v -> num(v, "ChildId") == id && date.equals(day(v, "Date"))).stream().findFirst().orElse(null);
            if (override != null) contract = override;
            List<JsonObject> checks = s.list("checkins", c -> num(c, "ChildId") == id && date.equals(day(c, "In")));
            JsonObject absence = s.list("absences", a -> num(a, "UserId") == id && Routes.inRange(date, day(a, "FirstAbsentDay"), day(a, "LastAbsentDay")))
                    .stream().findFirst().orElse(null);
            if (contract == null && checks.isEmpty()) continue;
            LocalTime in = checks.stream().map(c -> time(c, "In").toLocalTime()).min(LocalTime::compareTo).orElse(null);
            LocalTime out = checks.stream().filter(c -> time(c, "Out") != null).map(c -> time(c, "Out").toLocalTime()).max(LocalTime::compareTo).orElse(null);
            LocalTime arrives = contract == null ? null : clock(str(contract, "Arrives"));
            LocalTime departs = contract == null ? null : clock(str(contract, "Departs"));
            long minutes = 0;
            if (in != null && arrives != null && in.isBefore(arrives)) minutes += Duration.between(in, arrives).toMinutes();
            if (out != null && departs != null && out.isAfter(departs)) minutes += Duration.between(departs, out).toMinutes();
            if (in != null && contract == null && out != null) minutes += Duration.between(in, out).toMinutes();
            int overtime = (int) ((minutes + 59) / 60);
            total += overtime;
            times.add(o("CheckInDate", fmt(date.atStartOfDay()), "CheckInTime", hhmm(arrives), "CheckOutTime", hhmm(departs),
                    "ActualCheckInTime", hhmm(in), "ActualCheckOutTime", hhmm(out), "OvertimeHours", overtime, "IsOverriden", override != null,
                    "AbsenceType", absence != null ? str(absence, "Type") : in != null ? "None" : "Unknown",
                    "ParentHasNotCheckedOut", in != null && out == null && date.isBefore(LocalDate.now())));
        }
        return o("CheckInTimes", times, "TotalOvertimeHours", total, "Product", str(child, "ContractProduct"));
    }

    private static String hhmm(LocalTime time) {
        return time == null ? null : time.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:00"));
    }
}
