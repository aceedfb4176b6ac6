/*
 * Maps entity classes to SQLite tables by reflection and turns saves, updates, deletes and lookups
 * into SQL on one shared database handle. create returns one DbUtils per database path and records
 * the schema version. Each public method first asks table() for the cached Table of the class,
 * which holds the column fields and the key, then builds SQL from it: names are quoted with q,
 * values are bound through statement, and rows are read back through query. A value leaves as
 * text, a whole number or a real: get widens a field for binding, and read and set narrow a column
 * back to the field's type. Instance methods lock the DbUtils; table() locks the class.
 */
package com.ixmerel.tools.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixmerel.tools.db.annotation.Id;
import com.ixmerel.tools.db.sqlite.Selector;
import com.ixmerel.tools.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A small ORM over SQLite: one table per entity class (named after the class), one column per
 * field of type String or a primitive or boxed number or boolean. The key is the field annotated
 * {@link Id}, else the field named "id" or "_id"; an int or long key that is 0 (or null) is given
 * the next number on save. One instance per database file.
 */
public class DbUtils {

    /**
     * Called from create while the database still reports the old version, so a listener can
     * change tables before newVersion is written.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /**
     * One DbUtils per absolute database path, so two create calls for the same name share one
     * handle and one instance lock.
     */
    private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();
    /**
     * Reflection results per entity class, shared by every DbUtils because the mapping does not
     * depend on the database.
     */
    private static final HashMap<Class<?>, Table> tableMap = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return create(context, "ixmerel.db", 1, null);
    }

    /**
     * Opens (or creates) the database dbName. When it was made at another version, listener gets
     * the old and new version before the new one is recorded.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dao = daoMap.get(path);
        // A handle that has been closed is replaced by a fresh one under the same path.
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            daoMap.put(path, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            // A newly created SQLite file reports version 0, so a first open only records
            // dbVersion and does not call the listener.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dao, oldVersion, dbVersion);
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public synchronized boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor c = null;
        try {
            // Counts tables with the mapped name in sqlite_master; the name is bound as a
            // parameter, not pasted into the SQL.
            c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{table(entityType).name});
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
    }

    public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table t = table(entityType);
        // For a class com.example.User with a long id and a String name this builds CREATE TABLE
        // IF NOT EXISTS "com_example_User" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name)).append(" (");
        for (Field f : t.columns) {
            sql.append(q(f.getName())).append(' ').append(sqlType(f.getType()));
            // AUTOINCREMENT is added only for int and long keys, and sqlType makes those INTEGER
            // columns, the type SQLite needs for it.
            if (f == t.id) sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            // The closing parenthesis follows the last field in columns, found by identity;
            // earlier fields are followed by a comma.
            sql.append(f == t.columns.get(t.columns.size() - 1) ? ")" : ", ");
        }
        exec(sql.toString());
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        exec("DROP TABLE IF EXISTS " + q(table(entityType).name));
    }

    /** Inserts the entity, or replaces the row with its key. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Table t = table(entity.getClass());
        // The table is created on the first save, so callers need not create it themselves.
        createTableIfNotExist(entity.getClass());
        // A new key is wanted only for an int or long key that is 0 or null; get has already
        // widened it to a Long, which isZero expects.
        boolean newKey = t.autoId && isZero(get(t.id, entity));
        List<Object> args = new ArrayList<Object>();
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        for (Field f : t.columns) {
            // Leaving the key column out lets SQLite choose the next number.
            if (f == t.id && newKey) continue;
            names.append(names.length() == 0 ? "" : ",").append(q(f.getName()));
            marks.append(marks.length() == 0 ? "?" : ",?");
            args.add(get(f, entity));
        }
        // A row with the same key is replaced by one holding the entity's current values.
        long rowId = statement("INSERT OR REPLACE INTO " + q(t.name) + " (" + names + ") VALUES (" + marks + ")", args, true);
        // The row id from executeInsert is the AUTOINCREMENT key, so it is written back into the
        // entity; set narrows it for an int field.
        if (newKey) {
            set(t.id, entity, rowId);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        // One transaction for the whole list: if any save throws, endTransaction runs without
        // setTransactionSuccessful and none of the rows are kept. The nested synchronized
        // saveOrUpdate calls reenter the lock this method already holds.
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Writes the named columns (all when none are named) of the entity's row. */
    public synchronized void update(Object entity, String... columnNames) throws DbException {
        Table t = table(entity.getClass());
        List<Object> args = new ArrayList<Object>();
        StringBuilder set = new StringBuilder();
        for (Field f : t.columns) {
            // The key is never put in SET; requested names are matched against field names
            // exactly, case included.
            if (f == t.id || (columnNames.length > 0 && !contains(columnNames, f.getName()))) continue;
            set.append(set.length() == 0 ? "" : ",").append(q(f.getName())).append("=?");
            args.add(get(f, entity));
        }
        // The key is added last to match the final placeholder in the WHERE clause.
        args.add(get(t.id, entity));
        statement("UPDATE " + q(t.name) + " SET " + set + " WHERE " + q(t.id.getName()) + "=?", args, false);
    }

    public synchronized void delete(Object entity) throws DbException {
        Table t = table(entity.getClass());
        // A missing table is taken as nothing to delete.
        if (!tableIsExist(entity.getClass())) return;
        List<Object> args = new ArrayList<Object>();
        args.add(get(t.id, entity));
        statement("DELETE FROM " + q(t.name) + " WHERE " + q(t.id.getName()) + "=?", args, false);
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            exec("DELETE FROM " + q(table(entityType).name));
        }
    }

    /** The entity with that key, or null when there is none. */
    public synchronized <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table t = table(entityType);
        if (!tableIsExist(entityType)) return null;
        // The key is bound as text; the INTEGER affinity of an int or long key column makes SQLite
        // compare it as a number, so 42 is bound as "42" and still matches.
        List<T> list = query(entityType, "SELECT * FROM " + q(t.name) + " WHERE " + q(t.id.getName()) + "=?",
                new String[]{String.valueOf(idValue)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** All entities of the table in the order they were stored; null when the table does not exist. */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> entityType = (Class<T>) selector.getEntityType();
        // A missing table gives null, not an empty list.
        if (!tableIsExist(entityType)) return null;
        String sql = "SELECT * FROM " + q(table(entityType).name) + " ORDER BY rowid";
        // A limit below 0 means no limit; any other value, 0 included, is bound to LIMIT.
        if (selector.getLimit() < 0) return query(entityType, sql, null);
        return query(entityType, sql + " LIMIT ?", new String[]{String.valueOf(selector.getLimit())});
    }

    private <T> List<T> query(Class<T> entityType, String sql, String[] args) throws DbException {
        Table t = table(entityType);
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            c = database.rawQuery(sql, args);
            // The entity needs a constructor without arguments; it may be private.
            Constructor<T> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : t.columns) {
                    // A field without a column in the result, or whose value is NULL, keeps the
                    // value its constructor left.
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) set(f, entity, read(c, i, f.getType()));
                }
                list.add(entity);
            }
            return list;
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
    }

    private long statement(String sql, List<Object> args, boolean insert) throws DbException {
        SQLiteStatement st = null;
        try {
            st = database.compileStatement(sql);
            // Placeholders count from 1. get has already reduced values to null, Double, Long or
            // String, so the last branch binds text.
            for (int i = 0; i < args.size(); i++) {
                Object v = args.get(i);
                if (v == null) st.bindNull(i + 1);
                else if (v instanceof Double) st.bindDouble(i + 1, (Double) v);
                else if (v instanceof Long) st.bindLong(i + 1, (Long) v);
                else st.bindString(i + 1, v.toString());
            }
            // An insert returns the new row id; anything else returns the number of rows changed.
            return insert ? st.executeInsert() : st.executeUpdateDelete();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (st != null) st.close();
        }
    }

    private void exec(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** The column's value as it is bound: text, a whole number (booleans as 0/1), a real, or null. */
    private static Object get(Field f, Object entity) throws DbException {
        try {
            Object v = f.get(entity);
            // Booleans are stored as 1 or 0 in an INTEGER column.
            if (v instanceof Boolean) return ((Boolean) v) ? 1L : 0L;
            if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue();
            if (v instanceof Number) return ((Number) v).longValue();
            return v;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void set(Field f, Object entity, Object value) throws DbException {
        Class<?> type = f.getType();
        try {
            // Whole numbers come back from the cursor as long and are cut to the field's width: 1
            // in a boolean field gives true, and 300 in a byte field gives 44.
            if (value instanceof Long) {
                long n = (Long) value;
                if (type == int.class || type == Integer.class) value = (int) n;
                else if (type == short.class || type == Short.class) value = (short) n;
                else if (type == byte.class || type == Byte.class) value = (byte) n;
                else if (type == boolean.class || type == Boolean.class) value = n != 0;
                else if (type == String.class) value = String.valueOf(n);
            }
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) return c.getString(i);
        if (type == float.class || type == Float.class) return c.getFloat(i);
        if (type == double.class || type == Double.class) return c.getDouble(i);
        // Everything but text and reals is read as a long, for set to narrow.
        return c.getLong(i);
    }

    private static boolean isZero(Object key) {
        // Only called with a value from get, where an int or long key is always a Long.
        return key == null || ((Long) key) == 0L;
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) return true;
        }
        return false;
    }

    /**
     * Double quotes let field names that are SQL keywords still work as column names.
     */
    private static String q(String name) {
        return "\"" + name + "\"";
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return "INTEGER";
    }

    private static boolean isColumnType(Class<?> type) {
        // char, Character and every type not listed return false, so Table skips fields of those
        // types.
        return type == String.class || type.isPrimitive() && type != char.class && type != void.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class
                || type == Boolean.class || type == Float.class || type == Double.class;
    }

    /**
     * Each Table is built at most once per class, under the class lock.
     */
    private static synchronized Table table(Class<?> entityType) throws DbException {
        Table t = tableMap.get(entityType);
        if (t == null) {
            t = new Table(entityType);
            tableMap.put(entityType, t);
        }
        return t;
    }

    /** How one entity class maps to its table. */
    private static final class Table {
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        final boolean autoId;

        Table(Class<?> entityType) throws DbException {
            // The full class name with dots turned into underscores, so com.example.User becomes
            // com_example_User.
            name = entityType.getName().replace('.', '_');
            Field named = null;
            // Walks from the class up to Object, so subclass fields come before inherited ones in
            // columns and in created tables.
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !isColumnType(f.getType())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    // When more than one field carries Id, the last one seen, the one furthest up
                    // the hierarchy, is kept.
                    if (f.isAnnotationPresent(Id.class)) id = f;
                    // The first field named id or _id is kept, so a subclass's field wins over an
                    // inherited one.
                    if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) named = f;
                }
            }
            // An Id annotation takes precedence over the field name.
            if (id == null) id = named;
            if (id == null) throw new DbException("no key field in " + entityType.getName());
            Class<?> type = id.getType();
            autoId = type == int.class || type == Integer.class || type == long.class || type == Long.class;
        }
    }
}
