/*
 * Holds an in-memory JSON object of named arrays loaded from a seed file, rewriting "@"-relative
 * date strings once at load time. It hands out increasing integer ids shared by added objects and
 * uploaded files, starting one above the largest numeric value under a key ending in "Id", or at
 * 100001 if that value is lower. Lookups, adds and removals all go through all(), which creates a
 * missing collection as an empty array. Static helpers build and read JSON values, format dates,
 * and produce one-colour PNG and one-page PDF bytes.
 */
package dk.velberel.bnet.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the BNet server's database: named collections of JSON objects (in the JSON the
 * app's model classes read), loaded from the seed file, plus the uploaded files. Seed strings
 * "@N", "@N HH:mm", "@mon+N" ... are dates relative to the day the server starts
 * (N days from today, or from this week's Monday), so the data is always current.
 */
final class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("@(mon)?([+-]?\\d+)(?: (\\d\\d:\\d\\d))?");

    final JsonObject data;
    final Map<String, byte[]> files = new HashMap<>();
    private int nextId;

    private Store(JsonObject data) {
        this.data = data;
        this.nextId = Math.max(maxId(data), 100000) + 1;
    }

    static Store load(Path seed) throws IOException {
        JsonElement root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        return new Store(resolveDates(root).getAsJsonObject());
    }

    /** Replaces the relative dates of the seed with dates from today. */
    private static JsonElement resolveDates(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) entry.setValue(resolveDates(entry.getValue()));
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, resolveDates(array.get(i)));
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE.matcher(element.getAsString());
            if (m.matches()) {
                LocalDate day = m.group(1) != null ? LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : LocalDate.now();
                LocalTime time = m.group(3) != null ? LocalTime.parse(m.group(3)) : LocalTime.MIDNIGHT;
                return new JsonPrimitive(fmt(day.plusDays(Integer.parseInt(m.group(2))).atTime(time)));
            }
        }
        return element;
    }

    private static int maxId(JsonElement element) {
        int max = 0;
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (entry.getKey().endsWith("Id") && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, value.getAsInt());
                }
                max = Math.max(max, maxId(value));
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) max = Math.max(max, maxId(item));
        }
        return max;
    }

    int nextId() {
        return nextId++;
    }

    // ------------------------------------------------------------------ collections

    JsonArray all(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    List<JsonObject> list(String name, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : all(name)) {
            if (filter.test(e.getAsJsonObject())) list.add(e.getAsJsonObject());
        }
        return list;
    }

    JsonObject find(String name, String key, Object value) {
        List<JsonObject> found = list(name, o -> is(o, key, value));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The object of the collection whose key has the value, else 404. */
    JsonObject get(String name, String key, Object value) {
        JsonObject found = find(name, key, value);
        if (found == null) throw new StubServer.HttpError(404, "No " + name + " with " + key + " " + value);
        return found;
    }

    /** Adds the object, giving it a new number under idKey when it has none (or 0). */
    JsonObject add(String name, String idKey, JsonObject object) {
        if (idKey != null && (!object.has(idKey) || object.get(idKey).isJsonNull() || "0".equals(object.get(idKey).getAsString()))) {
            object.addProperty(idKey, nextId());
        }
        all(name).add(object);
        return object;
    }

    int remove(String name, Predicate<JsonObject> filter) {
        JsonArray array = all(name);
        int removed = 0;
        for (int i = array.size() - 1; i >= 0; i--) {
            if (filter.test(array.get(i).getAsJsonObject())) {
                array.remove(i);
                removed++;
            }
        }
        return removed;
    }

    String addFile(byte[] bytes) {
        String id = String.valueOf(nextId());
        files.put(id, bytes);
        return id;
    }

    // ------------------------------------------------------------------ JSON helpers

    /** A JSON object from pairs of (key, value); values become JSON through Gson. */
    static JsonObject o(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : value == null ? JsonNull.INSTANCE : GSON.toJsonTree(value));
        }
        return object;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) array.add(item);
        return array;
    }

    static boolean is(JsonObject o, String key, Object value) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && (e.isJsonPrimitive() ? e.getAsString() : e.toString()).equals(String.valueOf(value));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsInt();
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsInt());
        return list;
    }

    // ------------------------------------------------------------------ dates

    static String fmt(LocalDateTime time) {
        return time.withNano(0).format(DATE_TIME);
    }

    static String now() {
        return fmt(LocalDateTime.now());
    }

    /** A date-time of the app's JSON ("yyyy-MM-ddTHH:mm:ss", fractions ignored) or a day ("yyyy-MM-dd"). */
    static LocalDateTime time(String value) {
        if (value == null || value.isEmpty()) return null;
        if (value.length() == 10) return LocalDate.parse(value).atStartOfDay();
        return LocalDateTime.parse(value.length() > 19 ? value.substring(0, 19) : value, DATE_TIME);
    }

    static LocalDateTime time(JsonObject o, String key) {
        return time(str(o, key));
    }

    static LocalDate day(JsonObject o, String key) {
        LocalDateTime time = time(o, key);
        return time == null ? null : time.toLocalDate();
    }

    // ------------------------------------------------------------------ generated content

    /** A PNG of the given size in one colour ("#rrggbb"), for pictures the seed describes. */
    static byte[] png(String color, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color == null ? "#8899aa" : color));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.WHITE);
        g.fillOval(size / 4, size / 4, size / 2, size / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing a title and lines of text, for documents the seed describes. */
    static byte[] pdf(String title, String text) {
        StringBuilder content = new StringBuilder("BT /F1 16 Tf 50 780 Td (" + pdfText(title) + ") Tj /F1 11 Tf");
        for (String line : (text == null ? "" : text).split("\n")) content.append(" 0 -18 Td (").append(pdfText(line)).append(") Tj");
        content.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }
}
