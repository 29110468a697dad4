// Stand-in support, not part of any Firebase library: the folder on this machine where the Firebase stand-ins
// (Firestore, Realtime Database, Storage, Auth, Functions) keep their data, JSON files for their values, and the main thread.
package com.google.firebase.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.Timestamp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalCloud {

    /** A system property naming the folder; without it the folder is "firebase-local" in the app's files dir. */
    public static final String DIR_PROPERTY = "firebase.local.dir";

    private static final String TIMESTAMP_TAG = "$timestamp";
    private static final String DOUBLE_TAG = "$double";

    private LocalCloud() {
    }

    /** The folder for this process now; a part's data lives in the subfolder or file named by the caller. */
    public static File folder() {
        String property = System.getProperty(DIR_PROPERTY);
        File dir;
        if (property != null && !property.isEmpty()) {
            dir = new File(property);
        } else {
            Context app = application();
            dir = app != null ? new File(app.getFilesDir(), "firebase-local")
                    : new File(System.getProperty("java.io.tmpdir"), "firebase-local");
        }
        dir.mkdirs();
        return dir;
    }

    private static Context application() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** Runs the action on the main looper, after the current work, or at once where there is no main looper. */
    public static void post(Runnable action) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            action.run();
        } else {
            new Handler(main).post(action);
        }
    }

    /** Reads a file written by {@link #write}; null when there is none. */
    public static Object read(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return fromJson(JsonParser.parseString(text));
    }

    /** Writes a value (maps, lists, strings, numbers, booleans, timestamps) to the file, replacing it whole. */
    public static void write(File file, Object value) throws IOException {
        File parent = file.getParentFile();
        parent.mkdirs();
        File temp = new File(parent, file.getName() + ".tmp");
        Files.write(temp.toPath(), toJson(value).toString().getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static JsonElement toJson(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Double || value instanceof Float) {
            JsonObject tagged = new JsonObject();
            tagged.addProperty(DOUBLE_TAG, value.toString());
            return tagged;
        }
        if (value instanceof Number) {
            return new JsonPrimitive(((Number) value).longValue());
        }
        if (value instanceof Timestamp) {
            Timestamp timestamp = (Timestamp) value;
            JsonArray parts = new JsonArray();
            parts.add(timestamp.getSeconds());
            parts.add(timestamp.getNanoseconds());
            JsonObject tagged = new JsonObject();
            tagged.add(TIMESTAMP_TAG, parts);
            return tagged;
        }
        if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.add(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) value) {
                array.add(toJson(item));
            }
            return array;
        }
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                String number = primitive.getAsString();
                return number.matches("-?\\d+") ? (Object) primitive.getAsLong() : (Object) primitive.getAsDouble();
            }
            return primitive.getAsString();
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.size() == 1 && object.has(DOUBLE_TAG)) {
            return Double.valueOf(object.get(DOUBLE_TAG).getAsString());
        }
        if (object.size() == 1 && object.has(TIMESTAMP_TAG)) {
            JsonArray parts = object.getAsJsonArray(TIMESTAMP_TAG);
            return new Timestamp(parts.get(0).getAsLong(), parts.get(1).getAsInt());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), fromJson(entry.getValue()));
        }
        return map;
    }
}
