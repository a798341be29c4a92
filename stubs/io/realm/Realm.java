// Stand-in for Realm (io.realm): its native core does not load on a JVM, and its proxy classes come
// from build-time code generation. In-memory instead: each file (by configuration name) holds a
// table of plain model objects per class, from Realm.init to the end of the process. Objects are
// upserted by their @PrimaryKey field, queried by field name through reflection and handed out as
// detached copies by copyFromRealm; a file stored at an older schema version goes through the
// configuration's migration, and its schema must then match the model classes.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    /** Guards all files; a write transaction holds it from beginTransaction to its end. */
    static final ReentrantLock lock = new ReentrantLock();

    private static Map<String, RealmFile> files = new HashMap<>();

    private static final class RealmFile {
        long schemaVersion;
        final RealmSchema schema = new RealmSchema();
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
    }

    private final RealmFile file;
    /** What cancelTransaction restores: the tables and every stored object's field values. */
    private Map<Class<?>, List<Object>> tablesBefore;
    private Map<Object, Object[]> valuesBefore;

    private Realm(RealmFile file) {
        this.file = file;
    }

    /** The process starts with no files: their contents live in memory only. */
    public static void init(Context context) {
        // Unlike Realm.init, which loads the native library and keeps what is stored on disk, a
        // second call here empties every in-memory file.
        lock.lock();
        files = new HashMap<>();
        lock.unlock();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        lock.lock();
        try {
            RealmFile file = files.get(configuration.name);
            if (file == null) {
                file = new RealmFile();
                file.schemaVersion = configuration.schemaVersion;
                files.put(configuration.name, file);
            } else if (file.schemaVersion > configuration.schemaVersion) {
                throw new IllegalArgumentException("Schema version " + configuration.schemaVersion
                        + " is less than the stored version " + file.schemaVersion + " of " + configuration.name);
            } else if (file.schemaVersion < configuration.schemaVersion && configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(file.schema), file.schemaVersion, configuration.schemaVersion);
            }
            for (Class<?> clazz : configuration.classes) {
                RealmObjectSchema expected = RealmObjectSchema.of(clazz);
                RealmObjectSchema stored = file.schema.classes.putIfAbsent(clazz.getSimpleName(), expected);
                // Realm throws RealmMigrationNeededException for such a mismatch; this stub throws
                // IllegalStateException.
                if (stored != null && !stored.requiredByField.equals(expected.requiredByField)) {
                    throw new IllegalStateException("Migration is required: the stored fields of " + clazz.getSimpleName()
                            + " in " + configuration.name + " are " + stored.requiredByField + ", the class has " + expected.requiredByField);
                }
            }
            file.schemaVersion = configuration.schemaVersion;
            return new Realm(file);
        } finally {
            lock.unlock();
        }
    }

    public void beginTransaction() {
        // Realm throws when this instance already has an open write transaction; here a second
        // call takes the lock again and replaces the snapshot.
        lock.lock();
        tablesBefore = new HashMap<>();
        valuesBefore = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<Object>> table : file.tables.entrySet()) {
            tablesBefore.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (Object object : table.getValue()) {
                List<Field> fields = fields(object.getClass());
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) values[i] = get(object, fields.get(i));
                valuesBefore.put(object, values);
            }
        }
    }

    public void commitTransaction() {
        tablesBefore = null;
        valuesBefore = null;
        lock.unlock();
    }

    public void cancelTransaction() {
        file.tables.clear();
        file.tables.putAll(tablesBefore);
        for (Map.Entry<Object, Object[]> entry : valuesBefore.entrySet()) {
            List<Field> fields = fields(entry.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) set(entry.getKey(), fields.get(i), entry.getValue()[i]);
        }
        commitTransaction();
    }

    /** Nothing to release: the file stays in memory. */
    @Override
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, table(clazz));
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        lock.lock();
        try {
            // Unmanaged objects are copied as well, and null gives null, where Realm throws
            // IllegalArgumentException for both.
            return detach(realmObject);
        } finally {
            lock.unlock();
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) copies.add(copyFromRealm(object));
        return copies;
    }

    public void insertOrUpdate(RealmModel object) {
        // Nothing checks for an open write transaction here, unlike Realm, which throws
        // IllegalStateException.
        store(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) store(object);
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects, ImportFlag... flags) {
        List<E> stored = new ArrayList<>();
        // Upserts by primary key, where Realm's copyToRealm throws when an object with that key is
        // already stored.
        for (E object : objects) stored.add(store(object));
        return stored;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        table(clazz).clear();
    }

    void deleteAll(Collection<?> objects) {
        Map<Object, Boolean> deleted = new IdentityHashMap<>();
        for (Object object : objects) deleted.put(object, true);
        for (List<Object> table : file.tables.values()) table.removeIf(deleted::containsKey);
    }

    private <E> List<E> table(Class<E> clazz) {
        lock.lock();
        try {
            @SuppressWarnings("unchecked")
            List<E> table = (List<E>) file.tables.computeIfAbsent(clazz, c -> new ArrayList<>());
            return table;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Writes the object's fields onto the stored object with the same primary key, or onto a new
     * one; objects it refers to are stored the same way and linked.
     */
    @SuppressWarnings("unchecked")
    private <E> E store(E object) {
        Class<?> clazz = object.getClass();
        List<Object> table = (List<Object>) table(clazz);
        Field primaryKey = null;
        for (Field field : fields(clazz)) if (field.isAnnotationPresent(PrimaryKey.class)) primaryKey = field;
        Object stored = null;
        for (Object candidate : table) {
            if (primaryKey != null && Objects.equals(get(candidate, primaryKey), get(object, primaryKey))) stored = candidate;
        }
        if (stored == null) {
            stored = newInstance(clazz);
            table.add(stored);
        }
        for (Field field : fields(clazz)) {
            Object value = get(object, field);
            if (value instanceof RealmModel) {
                value = store(value);
            } else if (field.getType() == RealmList.class) {
                RealmList<Object> list = new RealmList<>();
                list.realm = this;
                if (value != null) for (Object element : (RealmList<?>) value) list.add(element instanceof RealmModel ? store(element) : element);
                value = list;
            }
            set(stored, field, value);
        }
        return (E) stored;
    }

    /** A copy holding no stored object: lists and referred objects are copied too. */
    @SuppressWarnings("unchecked")
    private <E> E detach(E object) {
        if (object == null) return null;
        E copy = (E) newInstance(object.getClass());
        for (Field field : fields(object.getClass())) {
            Object value = get(object, field);
            if (value instanceof RealmModel) {
                value = detach(value);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) list.add(element instanceof RealmModel ? detach(element) : element);
                value = list;
            }
            set(copy, field, value);
        }
        return copy;
    }

    /** The persisted fields of a model class: all but static and transient ones. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Object get(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) if (field.getName().equals(fieldName)) return get(object, field);
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getSimpleName());
    }

    private static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
