/*
 * Maps simple beans to SQLite rows by reflection. fields() picks the columns, and table() creates
 * the table on demand and returns the writable database. values() turns a bean into a row for
 * insert and update, and findByWhere fills a new bean from the first matching row. Every public
 * method calls table() first, so a class's table exists before any read or write, and a public id
 * field maps to the auto-increment key, which values() never writes.
 */
package com.alsavo.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A small store of beans in the app's SQLite database: one table per bean class (its simple
 * name), one column per public field (String, int, long, double, boolean), plus an `id` primary key.
 * A bean's row is keyed by its field `id` when it has one, else by its field `url` (DDValidUrl).
 */
public class DDSqlite extends SQLiteOpenHelper {

    private static final String DB_NAME = "dd.db";
    private static DDSqlite instance;

    private DDSqlite(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * The first caller's application context is kept for the life of the process, and later
     * arguments are ignored; taking getApplicationContext avoids holding on to an Activity.
     */
    public static synchronized DDSqlite create(Context context) {
        if (instance == null) {
            instance = new DDSqlite(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are made on first use of each bean class
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The first bean matching the where-clause (used as given), or null. */
    public <T> T findByWhere(Class<T> clazz, String where) {
        SQLiteDatabase db = table(clazz);
        // The where text goes into the statement as it stands, so its column names are the bean's
        // field names and any quoting is left to the caller.
        Cursor c = db.rawQuery("SELECT * FROM " + clazz.getSimpleName() + " WHERE " + where + " LIMIT 1", null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Needs an accessible no-argument constructor. A failure here or in a field write
            // comes out as a RuntimeException, and the finally block still closes the cursor.
            T bean = clazz.newInstance();
            for (Field f : fields(clazz)) {
                int i = c.getColumnIndex(f.getName());
                Class<?> t = f.getType();
                // A field with no column, or with a NULL value, keeps whatever the constructor
                // gave it.
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                if (t == String.class) {
                    f.set(bean, c.getString(i));
                } else if (t == int.class) {
                    f.setInt(bean, c.getInt(i));
                } else if (t == long.class) {
                    f.setLong(bean, c.getLong(i));
                } else if (t == double.class) {
                    f.setDouble(bean, c.getDouble(i));
                } else {
                    // Only boolean can reach this branch, since fields() admits five types;
                    // values() stored it as 1 or 0.
                    f.setBoolean(bean, c.getInt(i) != 0);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
    }

    public void save(Object bean) {
        // Always adds a new row, even when a row with the same key exists; the id that insert
        // returns is not copied back into the bean.
        table(bean.getClass()).insert(bean.getClass().getSimpleName(), null, values(bean));
    }

    /** Writes the bean over the row with the same key. */
    public void update(Object bean) {
        Class<?> clazz = bean.getClass();
        Field key = keyField(clazz);
        try {
            // The key is matched as text: id 7 becomes "7" and a null url becomes "null". When no
            // row matches, nothing is written and no row is added.
            table(clazz).update(clazz.getSimpleName(), values(bean), key.getName() + "=?",
                    new String[]{String.valueOf(key.get(bean))});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private SQLiteDatabase table(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(clazz.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(clazz)) {
            if (!f.getName().equals("id")) {
                // A bean with public String url and int n gives CREATE TABLE IF NOT EXISTS Name
                // (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, n INTEGER). Once a table exists
                // it keeps its columns, so a field added later has no column.
                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT"
                        : f.getType() == double.class ? " REAL" : " INTEGER");
            }
        }
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static ContentValues values(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(bean.getClass())) {
                Object v = f.get(bean);
                if (f.getName().equals("id")) {
                    continue;
                } else if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    // Doubles stay REAL and any other number becomes a long, so int 5 is stored as
                    // 5; only String fields can be null.
                    values.put(f.getName(), v instanceof Double ? (Double) v : ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Field keyField(Class<?> clazz) {
        try {
            // getField sees public fields, inherited ones too, and id takes precedence over url
            // when a class has both.
            return clazz.getField("id");
        } catch (NoSuchFieldException e) {
            try {
                return clazz.getField("url");
            } catch (NoSuchFieldException e2) {
                throw new IllegalArgumentException(clazz.getName() + " has no field id or url");
            }
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        // getFields returns fields in no fixed order, which does not matter here because columns
        // are matched by name; boxed, float and other types are skipped.
        for (Field f : clazz.getFields()) {
            Class<?> t = f.getType();
            if (!Modifier.isStatic(f.getModifiers()) && (t == String.class || t == int.class
                    || t == long.class || t == double.class || t == boolean.class)) {
                list.add(f);
            }
        }
        return list;
    }
}
