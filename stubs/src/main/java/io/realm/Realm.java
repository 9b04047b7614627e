// Stand-in for Realm, a native database whose library does not load on the JVM. Rows are kept per
// model class in insertion order, keyed by the field marked @PrimaryKey (a row with an equal key
// is replaced); each commit writes them to a file in the app's files dir, and init reads it back.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    private static final Realm DEFAULT = new Realm();
    private static final Gson GSON = new Gson();

    private final Map<Class<?>, Map<Object, RealmModel>> tables = new LinkedHashMap<>();
    private File file;

    public static void init(Context context) {
        DEFAULT.tables.clear();
        DEFAULT.file = new File(context.getFilesDir(), "default.realm.json");
        if (!DEFAULT.file.exists()) {
            return;
        }
        try {
            String json = new String(Files.readAllBytes(DEFAULT.file.toPath()), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> table : GSON.fromJson(json, JsonObject.class).entrySet()) {
                Class<?> type = Class.forName(table.getKey());
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    DEFAULT.insertOrUpdate((RealmModel) GSON.fromJson(row, type));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((Collection<E>) table(clazz).values());
    }

    /**
     * No transaction is tracked, so writes made outside one are accepted and take effect in memory
     * at once; Realm throws on such writes.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        JsonObject all = new JsonObject();
        for (Map.Entry<Class<?>, Map<Object, RealmModel>> table : tables.entrySet()) {
            all.add(table.getKey().getName(), GSON.toJsonTree(table.getValue().values()));
        }
        try {
            Files.write(file.toPath(), GSON.toJson(all).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nothing to release: the one default instance stays open for its other callers. */
    public void close() {
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        insertOrUpdate(object);
        // This returns the caller's own object, whereas Realm returns a managed copy.
        return object;
    }

    public void insertOrUpdate(RealmModel object) {
        Object key = null;
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    key = read(object, field.getName());
                }
            }
        }
        // A class with no @PrimaryKey gets the key null, so each new row replaces the previous
        // one; Realm adds such a row as a new one.
        table(object.getClass()).put(key, object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    private Map<Object, RealmModel> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    static Object read(Object row, String fieldName) {
        for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + row.getClass());
    }
}
