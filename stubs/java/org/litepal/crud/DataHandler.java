// Stand-in for the LitePal ORM library: maps model classes to tables and rows to objects by reflection.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DataHandler {

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Set<Class<?>> TABLES = new HashSet<>();
    /**
     * Fields of type short, byte or char get no column in this stub and are never saved or read,
     * unlike LitePal, which also maps those types to columns.
     */
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, float.class, Float.class, double.class, Double.class, boolean.class,
            Boolean.class, Date.class);

    private DataHandler() {
    }

    static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.US);
    }

    static String column(Field f) {
        return f.getName().toLowerCase(Locale.US);
    }

    static boolean isId(Field f) {
        return "id".equalsIgnoreCase(f.getName()) || "_id".equalsIgnoreCase(f.getName());
    }

    /** Non-static, non-transient fields of the supported types, the class's own first, then its superclasses'. */
    static synchronized List<Field> fields(Class<?> c) {
        List<Field> list = FIELDS.get(c);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || (column != null && column.ignore()) || !TYPES.contains(f.getType())
                        || !names.add(column(f))) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        FIELDS.put(c, list);
        return list;
    }

    /** Creates the table of a model class if missing and adds columns for fields it lacks. */
    public static synchronized void ensureTable(SQLiteDatabase db, Class<?> c) {
        if (TABLES.contains(c)) {
            return;
        }
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + table(c) + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            db.execSQL("create table if not exists " + table(c) + " (id integer primary key autoincrement)");
        }
        for (Field f : fields(c)) {
            if (isId(f) || existing.contains(column(f))) {
                continue;
            }
            Class<?> t = f.getType();
            StringBuilder sql = new StringBuilder("alter table ").append(table(c)).append(" add column ")
                    .append(column(f)).append(t == String.class ? " text"
                            : t == float.class || t == Float.class || t == double.class || t == Double.class ? " real" : " integer");
            // Column.nullable is never read in this stub, so a field marked nullable = false gets
            // no not-null constraint, unlike LitePal, which adds one to the column.
            Column column = f.getAnnotation(Column.class);
            if (column != null && !TextUtils.isEmpty(column.defaultValue())) {
                sql.append(" default ").append(DatabaseUtils.sqlEscapeString(column.defaultValue()));
            }
            db.execSQL(sql.toString());
            if (column != null && column.unique()) {
                db.execSQL("create unique index if not exists " + table(c) + "_" + column(f) + " on " + table(c) + "(" + column(f) + ")");
            }
        }
        TABLES.add(c);
    }

    static SQLiteDatabase db(Class<?> c) {
        SQLiteDatabase db = LitePal.getDatabase();
        ensureTable(db, c);
        return db;
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 || TextUtils.isEmpty(conditions[0]) || conditions[0].trim().isEmpty()
                ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return where(conditions) == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static <T> List<T> query(Class<T> c, String[] conditions, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db(c).query(table(c), null, where(conditions), args(conditions), null, null, orderBy, limit);
        try {
            int idIndex = cursor.getColumnIndex("id");
            while (cursor.moveToNext()) {
                Constructor<T> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                T model = constructor.newInstance();
                for (Field f : fields(c)) {
                    int i = isId(f) ? idIndex : cursor.getColumnIndex(column(f));
                    if (i >= 0) {
                        f.set(model, read(cursor, i, f.getType()));
                    }
                }
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).baseObjId = cursor.getLong(idIndex);
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + c.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (cursor.isNull(i)) {
            return t.isPrimitive() ? (t == boolean.class ? (Object) false : convert(0L, t)) : null;
        }
        if (t == String.class) {
            return cursor.getString(i);
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getLong(i) != 0;
        }
        return convert(cursor.getLong(i), t);
    }

    private static Object convert(long v, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return (int) v;
        }
        if (t == float.class) {
            return (float) v;
        }
        if (t == double.class) {
            return (double) v;
        }
        return t == Date.class ? new Date(v) : (Object) v;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof Date) {
            values.put(key, ((Date) v).getTime());
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(key, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(key, ((Number) v).longValue());
        } else {
            values.put(key, v.toString());
        }
    }

    /**
     * The column values of a model. For a save every non-null field is taken; for an update only
     * the fields whose values differ from those of a model made by the no-arg constructor.
     */
    static ContentValues values(LitePalSupport model, boolean changedOnly) {
        ContentValues values = new ContentValues();
        try {
            Object empty = null;
            if (changedOnly) {
                Constructor<?> constructor = model.getClass().getDeclaredConstructor();
                constructor.setAccessible(true);
                empty = constructor.newInstance();
            }
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                if (isId(f) || (changedOnly ? (v == null ? f.get(empty) == null : v.equals(f.get(empty))) : v == null)) {
                    continue;
                }
                put(values, column(f), v);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot read " + model.getClass().getName(), e);
        }
        return values;
    }

    static long insert(LitePalSupport model) {
        long id = db(model.getClass()).insertOrThrow(table(model.getClass()), null, values(model, false));
        assignId(model, id);
        return id;
    }

    /** Gives the new row id to the model and to its declared id field, if any. */
    static void assignId(LitePalSupport model, long id) {
        model.baseObjId = id;
        for (Field f : fields(model.getClass())) {
            if (isId(f)) {
                try {
                    f.set(model, convert(id, f.getType()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static int update(Class<?> c, ContentValues values, String[] conditions) {
        if (values.size() == 0) {
            return 0;
        }
        return db(c).update(table(c), values, where(conditions), args(conditions));
    }

    public static int delete(Class<?> c, String[] conditions) {
        return db(c).delete(table(c), where(conditions), args(conditions));
    }

    public static int count(Class<?> c, String[] conditions) {
        return (int) DatabaseUtils.queryNumEntries(db(c), table(c), where(conditions), args(conditions));
    }
}
