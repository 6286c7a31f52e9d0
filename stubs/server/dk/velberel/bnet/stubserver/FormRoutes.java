/*
 * Registers HTTP handlers on a StubServer that read and write its in-memory Store. Form routes
 * build each form definition from a copy of the template's Form, filling every field's
 * DefaultValue from the stored or posted values. A multipart submission marks a form Signed when a
 * file arrives for an InputSignature field. Files, images, videos and attachments come from
 * uploaded bytes or from content built by Store.png, Store.pdf or a small MP4 header. Nemplads
 * routes set an enrollment's Status to Requested, Active, Resigned or Cancelled. The HTML sign-in
 * form redirects with a new session token when the user name and password match an account.
 */
package dk.velberel.bnet.stubserver;

import static dk.velberel.bnet.stubserver.Routes.child;
import static dk.velberel.bnet.stubserver.Store.bool;
import static dk.velberel.bnet.stubserver.Store.day;
import static dk.velberel.bnet.stubserver.Store.fmt;
import static dk.velberel.bnet.stubserver.Store.is;
import static dk.velberel.bnet.stubserver.Store.num;
import static dk.velberel.bnet.stubserver.Store.o;
import static dk.velberel.bnet.stubserver.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dk.velberel.bnet.stubserver.StubServer.HttpError;
import dk.velberel.bnet.stubserver.StubServer.Raw;
import dk.velberel.bnet.stubserver.StubServer.Req;

import java.io.IOException;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the BNet server's generic forms (vouchers, contracts, vaccination, termination,
 * feedback, contact info), portfolios, the files and images the app loads, Nemplads (the
 * municipality's child-care places), the NemID sign-in page, the help centre's pages and a street-view page.
 */
final class FormRoutes {

    private static final String CHILD_FORMS = "/institutions/{InstitutionObjectId}/children/{ChildObjectId}/";

    private FormRoutes() {
    }

    static void register(StubServer server) {
        Store s = server.store;

        // ---- generic forms
        server.on("GET", "/vouchers/types", r -> {
            JsonArray types = new JsonArray();
            for (JsonObject t : s.list("formTemplates", t -> is(t, "Kind", "vouchers"))) {
                types.add(o("Id", str(t, "Type"), "DisplayName", "voucher_type_" + str(t, "Type").toLowerCase(), "StatusIconKey", "new", "MetaData", null)); // a string resource name
            }
            return types;
        });
        for (String kind : new String[]{"vouchers", "contracts", "vaccinations", "terminations", "feedback"}) {
            server.on("GET", CHILD_FORMS + kind, r -> formList(s, r, kind, Attendance.childAt(s, r)));
            server.on("GET", CHILD_FORMS + kind + "/form", r -> {
                JsonObject child = Attendance.childAt(s, r);
                String formId = r.s("formId");
                if (formId != null && !formId.isEmpty()) {
                    JsonObject form = storedForm(s, kind, formId, child);
                    return fill(template(s, kind, str(form, "Type")), form.getAsJsonObject("Values"), bool(form, "Signed"));
                }
                return fill(template(s, kind, r.s("type")), new JsonObject(), false);
            });
            server.on("POST", CHILD_FORMS + kind, r -> submit(s, r, kind, Attendance.childAt(s, r)));
            server.on("POST", CHILD_FORMS + kind + "/form/update", r -> {
                JsonObject child = Attendance.childAt(s, r);
                String formId = r.s("formId");
                JsonObject stored = formId == null || formId.isEmpty() ? null : storedForm(s, kind, formId, child);
                JsonObject values = stored == null ? new JsonObject() : stored.getAsJsonObject("Values").deepCopy();
                r.form(new HashMap<>()).forEach(values::addProperty);
                return fill(template(s, kind, stored == null ? r.s("type") : str(stored, "Type")), values, false);
            });
        }
        server.on("GET", "/children/{ChildObjectId}/terminations", r -> formList(s, r, "terminations", child(s, r, "ChildObjectId")));
        server.on("GET", "/users/{ProxyObjectId}/contactinfo/form", r -> {
            JsonObject me = Routes.profile(s, r.userId);
            JsonObject values = new JsonObject();
            for (String key : new String[]{"Phone", "Phone2", "Mobile", "Email", "Email2", "Address"}) if (me.has(key)) values.add(key, me.get(key));
            return fill(template(s, "contactinfo", null), values, false);
        });
        server.on("POST", "/users/{ProxyObjectId}/contactinfo/form", r -> {
            Map<String, String> values = r.form(new HashMap<>());
            requireFields(template(s, "contactinfo", null), values, new HashMap<>());
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (e.getKey().equals("Address")) Routes.profile(s, r.userId).addProperty("Address", e.getValue());
                else Attendance.setContactInfo(s, r.userId, e.getKey(), e.getValue());
            }
            return new JsonObject();
        });
        server.on("GET", "/children/{ChildObjectId}/portfolios", r -> {
            int id = num(child(s, r, "ChildObjectId"), "Id");
            JsonArray list = new JsonArray();
            for (JsonObject p : s.list("documents", d -> is(d, "Kind", "portfolio") && num(d, "ChildId") == id)) {
                list.add(o("Id", str(p, "Id"), "ChildId", id, "Title", str(p, "Title"), "Description", str(p, "Description"), "PdfGenerated", p.get("Created")));
            }
            return list;
        });
        server.on("GET", "/test/error", r -> {
            throw new HttpError(500, "This is the server's test error, asked for by the app");
        });

        // ---- files and images
        server.on("GET", "/files/{NemBornMediaType}/{ObjectId}", r -> {
            byte[] bytes = s.files.get(r.s("ObjectId"));
            if (bytes != null) return new Raw(200, "application/octet-stream", bytes);
            JsonObject document = s.get("documents", "Id", r.s("ObjectId"));
            return new Raw(200, "application/pdf", Store.pdf(str(document, "Title"), str(document, "Text")));
        });
        server.on("GET", "/images/{ObjectId}", r -> image(s, r.s("ObjectId"), r.i("size")));
        server.on("GET", "/media/{NemBornMediaType}/{ObjectId}", r -> image(s, r.s("ObjectId"), sizeOf(r.s("size"))));
        // the gallery's pictures and videos (and their /thumb), attachments of feed items, questionnaires and mail, child reports
        server.on("GET", "/images/{ObjectId}/thumb", r -> image(s, r.s("ObjectId"), 200));
        server.on("GET", "/videos/{ObjectId}/thumb", r -> image(s, r.s("ObjectId"), 200));
        server.on("GET", "/videos/{ObjectId}", r -> video(s.get("media", "Id", r.s("ObjectId"))));
        server.on("GET", "/attachment/{ObjectId}", r -> file(attachment(s.data, "Id", r.s("ObjectId"))));
        server.on("GET", "/mailattachments", r -> file(attachment(Store.arr(s.list("mail", m -> num(m, "OwnerId") == r.userId)), "AttachmentId", r.s("id"))));
        server.on("GET", "/users/{UserId}/childreport/{ObjectId}", r -> {
            List<Integer> ids = Routes.childIds(s, r.userId);
            return file(s.list("childReports", c -> is(c, "Id", r.s("ObjectId")) && ids.contains(num(c, "ChildId"))).stream().findFirst()
                    .orElseThrow(() -> new HttpError(404, "No child report " + r.s("ObjectId"))));
        });

        // ---- nemplads
        server.on("GET", "/nemplads/children/{ChildObjectId}/actions", r -> {
            int id = nempladsChild(s, r);
            JsonArray actions = new JsonArray();
            for (JsonObject e : enrollments(s, id)) {
                JsonObject action = action(e);
                if (action != null) actions.add(action);
            }
            return actions;
        });
        server.on("GET", "/nemplads/children/{ChildObjectId}/enrollments", r -> {
            int id = nempladsChild(s, r);
            JsonArray list = new JsonArray();
            for (JsonObject e : enrollments(s, id)) if (is(e, "Status", "Active") || is(e, "Status", "Resigned")) list.add(e);
            return list;
        });
        server.on("GET", "/nemplads/children/{ChildObjectId}/proposal", r -> {
            int id = nempladsChild(s, r);
            for (JsonObject e : enrollments(s, id)) {
                if (is(e, "Status", "Offered")) {
                    return o("Description", "The municipality offers a place at " + str(e, "InstitutionName") + " from " + str(e, "StartDate").substring(0, 10) + ".",
                            "ButtonAction", action(e));
                }
            }
            return o("Description", "The municipality has no proposal for now.", "ButtonAction", null);
        });
        server.on("GET", "/nemplads/children/{ChildObjectId}/notifications", r -> {
            int id = nempladsChild(s, r);
            return Store.arr(s.list("nempladsNotifications", n -> num(n, "ChildObjectId") == id));
        });
        server.on("GET", "/nemplads/children/{ChildObjectId}/offers", r -> {
            nempladsChild(s, r);
            LocalDate from = LocalDate.parse(r.s("from"));
            LocalDate to = r.s("to") == null ? null : LocalDate.parse(r.s("to"));
            JsonArray offers = new JsonArray();
            for (JsonObject i : s.list("nempladsInstitutions", i -> r.i("institutionId") == 0 || num(i, "ObjectId") == r.i("institutionId"))) {
                if (num(i, "FreePlaces") <= 0 || (to != null && day(i, "AvailableFromDate").isAfter(to))) continue;
                LocalDate available = day(i, "AvailableFromDate").isBefore(from) ? from : day(i, "AvailableFromDate");
                offers.add(o("InstitutionObjectid", num(i, "ObjectId"), "InstitutionName", str(i, "Name"), "AvailableFromDate", fmt(available.atStartOfDay()),
                        "AvailableToDate", i.get("AvailableToDate"), "DistanceFromChildInKilometers", i.get("DistanceFromChildInKilometers"),
                        "Latitude", str(i, "Latitude"), "Longitude", str(i, "Longitude"), "DistanceCalculated", true,
                        "Address", str(i.getAsJsonObject("AddressInfo"), "Street") + " " + str(i.getAsJsonObject("AddressInfo"), "HouseNumber")
                                + ", " + str(i.getAsJsonObject("AddressInfo"), "Zip") + " " + str(i.getAsJsonObject("AddressInfo"), "City"),
                        "StreetViewImageSource", str(i, "AddressStreetViewImageSrc"), "StreetViewLink", str(i, "AddressStreetViewHref")));
            }
            return offers;
        });
        server.on("GET", "/nemplads/children/{ChildObjectId}/institutions", r -> {
            nempladsChild(s, r);
            JsonArray list = new JsonArray();
            for (JsonObject i : s.list("nempladsInstitutions", i -> true)) list.add(o("ObjectId", num(i, "ObjectId"), "Name", str(i, "Name")));
            return list;
        });
        server.on("GET", "/nemplads/institutions/{InstitutionObjectId}", r ->
                Store.arr(List.of(s.get("nempladsInstitutions", "ObjectId", r.i("InstitutionObjectId")))));
        server.on("GET", "/nemplads/texts/{ObjectId}", r -> {
            JsonElement html = s.data.getAsJsonObject("nempladsTexts").get(r.s("ObjectId"));
            if (html == null) throw new HttpError(404, "No text " + r.s("ObjectId"));
            return o("Html", html);
        });
        server.on("POST", "/nemplads/children/{ChildObjectId}/cancellations", r -> {
            int id = nempladsChild(s, r);
            JsonObject body = r.obj();
            for (JsonObject e : enrollments(s, id)) {
                if (num(e, "InstitutionObjectId") == num(body, "InstitutionObjectId") && (is(e, "Status", "Requested") || is(e, "Status", "Offered"))) {
                    e.addProperty("Status", "Cancelled");
                    return answer(true, "The registration at " + str(e, "InstitutionName") + " is cancelled.");
                }
            }
            return answer(false, "There is no registration to cancel at that institution.");
        });
        server.on("POST", "/nemplads/children/{ChildObjectId}/enrollments", r -> {
            int id = nempladsChild(s, r);
            JsonObject body = r.obj();
            JsonObject institution = s.find("nempladsInstitutions", "ObjectId", num(body, "InstitutionObjectId"));
            if (institution == null) return answer(false, "No such institution.");
            for (JsonObject e : enrollments(s, id)) {
                if (num(e, "InstitutionObjectId") == num(institution, "ObjectId") && is(e, "Status", "Offered")) {
                    e.addProperty("Status", "Active");
                    institution.addProperty("FreePlaces", num(institution, "FreePlaces") - 1);
                    return answer(true, "The place at " + str(institution, "Name") + " is confirmed.");
                }
                if (num(e, "InstitutionObjectId") == num(institution, "ObjectId") && !is(e, "Status", "Cancelled")) {
                    return answer(false, "The child is already registered at " + str(institution, "Name") + ".");
                }
            }
            s.add("nempladsEnrollments", null, o("ChildObjectId", id, "InstitutionObjectId", num(institution, "ObjectId"), "InstitutionName", str(institution, "Name"),
                    "StartDate", body.get("StartDate"), "EndDate", body.get("EndDate"), "RequestedDate", body.get("RequestedDate"),
                    "DateEndConfirmed", false, "Status", "Requested"));
            return answer(true, "The child is registered for a place at " + str(institution, "Name") + ".");
        });
        server.on("POST", "/nemplads/children/{ChildObjectId}/resignations", r -> {
            int id = nempladsChild(s, r);
            JsonObject body = r.obj();
            for (JsonObject e : enrollments(s, id)) {
                if (num(e, "InstitutionObjectId") == num(body, "InstitutionObjectId") && is(e, "Status", "Active")) {
                    JsonElement end = body.has("EndDate") ? body.get("EndDate") : body.get("Date");
                    if (end == null || end.isJsonNull()) return answer(false, "An end date is required.");
                    e.add("EndDate", end);
                    e.addProperty("DateEndConfirmed", true);
                    e.addProperty("Status", "Resigned");
                    return answer(true, "The place at " + str(e, "InstitutionName") + " is resigned.");
                }
            }
            return answer(false, "The child has no place there to resign.");
        });
        server.on("POST", "/nemplads/api/notification/createnotification", r -> {
            JsonObject body = r.obj();
            r.params.put("ChildObjectId", str(body, "ChildObjectId"));
            int id = nempladsChild(s, r);
            JsonObject institution = s.find("nempladsInstitutions", "ObjectId", num(body, "InstitutionObjectId"));
            if (institution == null) return answer(false, "No such institution.");
            s.remove("nempladsNotifications", n -> num(n, "ChildObjectId") == id && num(n, "InstitutionObjectId") == num(institution, "ObjectId"));
            s.add("nempladsNotifications", null, o("ChildObjectId", id, "InstitutionObjectId", num(institution, "ObjectId"),
                    "InstitutionName", str(institution, "Name"), "StartDate", body.get("StartDate")));
            return answer(true, "You will be told when " + str(institution, "Name") + " has a free place.");
        });
        server.on("POST", "/nemplads/api/notification/deletenotification", r -> {
            JsonObject body = r.obj();
            r.params.put("ChildObjectId", str(body, "ChildObjectId"));
            int id = nempladsChild(s, r);
            int removed = s.remove("nempladsNotifications", n -> num(n, "ChildObjectId") == id && num(n, "InstitutionObjectId") == num(body, "InstitutionObjectId"));
            return removed > 0 ? answer(true, "The notification is deleted.") : answer(false, "There is no such notification.");
        });

        // ---- NemID sign-in page: a form that, signed in, redirects to .../nemid/done?token=<session token>
        server.open("GET", "/nemid", r -> Raw.html(200, nemIdPage(r, "")));
        server.open("POST", "/nemid", r -> {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : r.text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            JsonObject account = s.find("accounts", "Username", form.get("username"));
            if (account == null || !is(account, "Password", form.get("password"))) return Raw.html(401, nemIdPage(r, "Wrong user name or password."));
            Raw redirect = new Raw(302, "text/plain", new byte[0]);
            redirect.headers.put("Location", r.base + "/nemid/done?token=" + server.newSession(num(account, "UserId")));
            return redirect;
        });
        server.open("GET", "/nemid/done", r -> Raw.html(200, "<html><body><p>Signed in with NemID.</p></body></html>"));

        // ---- help centre (the profile setting client_help_center_url): a page per language
        server.open("GET", "/helpcenter/{Language}", r -> {
            JsonElement page = s.data.getAsJsonObject("helpCenter").get(r.s("Language"));
            if (page == null) throw new HttpError(404, "No help centre page in " + r.s("Language"));
            return Raw.html(200, "<html><body>" + page.getAsString() + "</body></html>");
        });

        // ---- an institution's street view (AddressStreetViewHref): a plain page of its name and address stands in for the map service's
        server.open("GET", "/streetview/{InstitutionObjectId}", r -> {
            JsonObject institution = s.get("nempladsInstitutions", "ObjectId", r.i("InstitutionObjectId"));
            JsonObject a = institution.getAsJsonObject("AddressInfo");
            return Raw.html(200, "<html><body><h1>" + str(institution, "Name") + "</h1><p>" + str(a, "Street") + " " + str(a, "HouseNumber")
                    + ", " + str(a, "Zip") + " " + str(a, "City") + "</p></body></html>");
        });
    }

    // ------------------------------------------------------------------ form helpers

    private static JsonArray formList(Store s, Req r, String kind, JsonObject child) {
        JsonArray list = new JsonArray();
        for (JsonObject f : s.list("forms", f -> is(f, "Kind", kind) && num(f, "ChildId") == num(child, "Id"))) {
            list.add(o("Id", str(f, "Id"), "DisplayName", str(f, "DisplayName"), "StatusIconKey", str(f, "StatusIconKey"),
                    // a contract's state (ContractSigningFormListFragment groups by it)
                    "MetaData", kind.equals("contracts") ? "{\"State\":\"" + (bool(f, "Signed") ? "Sent" : "Pending") + "\"}" : f.get("MetaData")));
        }
        return list;
    }

    private static JsonObject storedForm(Store s, String kind, String formId, JsonObject child) {
        JsonObject form = s.get("forms", "Id", formId);
        if (!is(form, "Kind", kind) || num(form, "ChildId") != num(child, "Id")) throw new HttpError(404, "No " + kind + " form " + formId + " for the child");
        return form;
    }

    /** The form template of a kind (and, for vouchers, a type). */
    private static JsonObject template(Store s, String kind, String type) {
        for (JsonObject t : s.list("formTemplates", t -> is(t, "Kind", kind))) {
            if (type == null || type.isEmpty() || is(t, "Type", type)) return t;
        }
        throw new HttpError(404, "No " + kind + " form of type " + type);
    }

    /** A GenericForm from a template with the values as the fields' values; a signed form is read-only. */
    private static JsonObject fill(JsonObject template, JsonObject values, boolean locked) {
        JsonObject form = template.getAsJsonObject("Form").deepCopy();
        for (JsonElement e : form.getAsJsonArray("Fields")) {
            JsonObject field = e.getAsJsonObject();
            String key = str(field, "MultiPartKey");
            if (key != null && values.has(key)) field.add("DefaultValue", values.get(key));
            else if (!field.has("DefaultValue")) field.addProperty("DefaultValue", ""); // a new form's fields start empty
            if (locked) field.addProperty("IsReadOnly", true);
            if (!field.has("MimeType")) field.addProperty("MimeType", "text/plain"); // the server names every part's type
            if (!field.has("ShouldResubmit")) field.addProperty("ShouldResubmit", false); // the app reads it on every change
        }
        if (locked) form.addProperty("IsSubmittable", false);
        return form;
    }

    private static void requireFields(JsonObject template, Map<String, String> values, Map<String, byte[]> files) {
        for (JsonElement e : template.getAsJsonObject("Form").getAsJsonArray("Fields")) {
            JsonObject field = e.getAsJsonObject();
            String key = str(field, "MultiPartKey");
            if (bool(field, "IsRequired") && key != null && (values.get(key) == null || values.get(key).isEmpty())
                    && files.keySet().stream().noneMatch(k -> k.startsWith(key))) {
                throw new HttpError(400, "Required: " + str(field, "DisplayName"));
            }
        }
    }

    /** Stores a submitted form (multipart): new when formId is empty, else an update of the stored one. */
    private static Object submit(Store s, Req r, String kind, JsonObject child) {
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> values = r.form(files);
        String formId = r.s("formId");
        JsonObject form;
        if (formId == null || formId.isEmpty()) {
            JsonObject template = template(s, kind, r.s("type"));
            requireFields(template, values, files);
            form = s.add("forms", null, o("Id", String.valueOf(s.nextId()), "Kind", kind, "Type", str(template, "Type"), "ChildId", num(child, "Id"),
                    "DisplayName", str(template, "Title") + " " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                    "StatusIconKey", "icon_voucher_pending", "Values", new JsonObject()));
        } else {
            form = storedForm(s, kind, formId, child);
            if (bool(form, "Signed")) throw new HttpError(409, "The form is signed and cannot change");
        }
        JsonObject stored = form.getAsJsonObject("Values");
        values.forEach(stored::addProperty);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            stored.addProperty(file.getKey(), o("Id", s.addFile(file.getValue()), "Extension", ".png", "FileName", file.getKey()).toString());
        }
        JsonObject template = template(s, kind, str(form, "Type"));
        for (JsonElement e : template.getAsJsonObject("Form").getAsJsonArray("Fields")) {
            JsonObject field = e.getAsJsonObject();
            if (is(field, "FieldType", "InputSignature") && files.containsKey(str(field, "MultiPartKey"))) {
                form.addProperty("Signed", true);
                form.addProperty("StatusIconKey", "icon_voucher_approved");
            }
        }
        return o("Id", str(form, "Id"));
    }

    /** An image: an uploaded file, or the picture a seeded media item describes (its colour), at the size asked for. */
    static Raw image(Store s, String id, int size) throws IOException {
        byte[] bytes = s.files.get(id);
        if (bytes != null) return new Raw(200, "image/jpeg", bytes);
        JsonObject media = s.get("media", "Id", id);
        return new Raw(200, "image/png", Store.png(str(media, "Color"), size <= 0 ? 800 : Math.min(size, 2000)));
    }

    /** A video of a media item: an MP4 file type box and its file name in a free box. */
    private static Raw video(JsonObject media) {
        byte[] name = String.valueOf(str(media, "FileName")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(28 + name.length).putInt(20).put("ftypisom".getBytes()).putInt(0).put("mp42".getBytes());
        return new Raw(200, "video/mp4", bytes.putInt(8 + name.length).put("free".getBytes()).put(name).array());
    }

    /** A file the data describes: a picture (its colour) for an image name, else a one-page PDF of its title. */
    private static Raw file(JsonObject item) throws IOException {
        String name = String.valueOf(str(item, "FileName"));
        if (name.toLowerCase().matches(".*\\.(png|jpe?g|gif)")) return new Raw(200, "image/png", Store.png(str(item, "Color"), 400));
        return new Raw(200, "application/pdf", Store.pdf(str(item, "Title") != null ? str(item, "Title") : name, name));
    }

    /** The object in an "Attachments" list anywhere under the element whose key has the id, else 404. */
    private static JsonObject attachment(JsonElement e, String key, String id) {
        JsonObject found = find(e, key, id, false);
        if (found == null) throw new HttpError(404, "No attachment " + id);
        return found;
    }

    private static JsonObject find(JsonElement e, String key, String id, boolean listed) {
        if (listed && e.isJsonObject() && is(e.getAsJsonObject(), key, id)) return e.getAsJsonObject();
        JsonObject found = null;
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) if (found == null) found = find(item, key, id, listed);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (found == null) found = find(entry.getValue(), key, id, entry.getKey().equals("Attachments"));
            }
        }
        return found;
    }

    /** The size of an api.image.CacheImageSize name (or a number). */
    private static int sizeOf(String size) {
        if (size == null || size.isEmpty()) return 0;
        if (size.matches("\\d+")) return Integer.parseInt(size);
        switch (size.toUpperCase()) {
            case "SMALL": return 200;
            case "MEDIUM": return 600;
            default: return 1200;
        }
    }

    // ------------------------------------------------------------------ nemplads helpers

    /** The session user's Nemplads child of {ChildObjectId}. */
    private static int nempladsChild(Store s, Req r) {
        int id = r.i("ChildObjectId");
        for (JsonElement c : Routes.profile(s, r.userId).getAsJsonArray("ChildrenNemPlads")) if (num(c.getAsJsonObject(), "Id") == id) return id;
        throw new HttpError(403, "Not your child: " + id);
    }

    private static List<JsonObject> enrollments(Store s, int childId) {
        return s.list("nempladsEnrollments", e -> num(e, "ChildObjectId") == childId);
    }

    /** What the parent can do about an enrollment: confirm an offer, resign a place, cancel a request (the app's names for the last two are swapped). */
    private static JsonObject action(JsonObject e) {
        String name = str(e, "InstitutionName");
        switch (str(e, "Status")) {
            case "Offered":
                return o("ActionType", "ConfirmRegistration", "Title", "Confirm the place", "Description", "A place at " + name + " is offered.",
                        "ConfirmDescription", "Do you accept the place at " + name + "?", "ChildObjectId", num(e, "ChildObjectId"),
                        "InstitutionObjectId", num(e, "InstitutionObjectId"), "Date", e.get("StartDate"), "EndDate", e.get("EndDate"));
            case "Active":
                LocalDate earliest = LocalDate.now().plusMonths(1).withDayOfMonth(1).plusMonths(1).minusDays(1);
                return o("ActionType", "ConfirmCancellation", "Title", "Resign the place", "Description", "The child has a place at " + name + ".",
                        "ConfirmDescription", "Do you resign the place at " + name + "?", "ChildObjectId", num(e, "ChildObjectId"),
                        "InstitutionObjectId", num(e, "InstitutionObjectId"), "Date", Store.now(), "EndDate", fmt(earliest.atStartOfDay()),
                        "EarliestEndDate", fmt(earliest.atStartOfDay()));
            case "Requested":
                return o("ActionType", "ConfirmResignation", "Title", "Cancel the registration", "Description", "The child is waiting for a place at " + name + ".",
                        "ConfirmDescription", "Do you cancel the registration at " + name + "?", "ChildObjectId", num(e, "ChildObjectId"),
                        "InstitutionObjectId", num(e, "InstitutionObjectId"), "Date", e.get("StartDate"));
            default:
                return null;
        }
    }

    private static JsonObject answer(boolean yes, String text) {
        return o("AnswerType", yes ? "Yes" : "No", "Description", yes ? text : null, "ErrorMessage", yes ? null : text);
    }

    private static String nemIdPage(Req r, String error) {
        return "<html><head><title>NemID</title></head><body><h1>Log på med NemID</h1>"
                + (error.isEmpty() ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"" + r.base + "/nemid\">"
                + "<label>Bruger-id <input name=\"username\" type=\"text\"></label><br>"
                + "<label>Adgangskode <input name=\"password\" type=\"password\"></label><br>"
                + "<button type=\"submit\">Log på</button></form></body></html>";
    }
}
