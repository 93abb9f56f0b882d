// Stand-in for LiteOrm (com.litesuits.orm), which no registry serves: stores plain objects in Android's SQLite,
// one table per class (named by @Table) with one column per int, long or String field and the @PrimaryKey field as
// primary key.
package com.litesuits.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private final SQLiteOpenHelper helper;
    private final boolean debugged;
    private final Set<String> createdTables = new HashSet<>();

    private LiteOrm(DataBaseConfig config) {
        debugged = config.debugged;
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created on first use
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LiteOrm newCascadeInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    /** Inserts the object's row, or replaces the row with the same primary key. */
    public long save(Object entity) {
        return insert(helper.getWritableDatabase(), entity);
    }

    public int save(Collection<?> collection) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Object entity : collection) {
                insert(db, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return collection.size();
    }

    private long insert(SQLiteDatabase db, Object entity) {
        String table = ensureTable(db, entity.getClass());
        return db.insertWithOnConflict(table, null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteAll(Class<?> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(ensureTable(db, claxx), null, null);
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(claxx, null, null);
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        return query(builder.getQueryClass(), builder.getWhere(), builder.getWhereArgs());
    }

    private <T> ArrayList<T> query(Class<T> claxx, String where, String[] whereArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = ensureTable(db, claxx);
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = db.query(table, null, where, whereArgs, null, null, null);
        try {
            List<Field> fields = columns(claxx);
            while (cursor.moveToNext()) {
                T entity = newInstance(claxx);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        readColumn(cursor, index, field, entity);
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized String ensureTable(SQLiteDatabase db, Class<?> claxx) {
        Table annotation = claxx.getAnnotation(Table.class);
        String table = annotation != null ? annotation.value() : claxx.getSimpleName();
        // Once a table is known it is never checked again, and CREATE TABLE IF NOT EXISTS leaves
        // an existing table as it is. A field added later gets no column here, whereas LiteOrm
        // adds missing columns to an existing table.
        if (createdTables.contains(table)) {
            return table;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        boolean first = true;
        for (Field field : columns(claxx)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                sql.append(" PRIMARY KEY");
            }
        }
        sql.append(')');
        if (debugged) {
            Log.d(TAG, sql.toString());
        }
        db.execSQL(sql.toString());
        createdTables.add(table);
        return table;
    }

    /** The stored fields: declared, non-static, non-transient, of a type with a column type. */
    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Field field : claxx.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Only int, long and String fields become columns. Fields of other types, such as
            // boolean or double, are silently not stored here, whereas LiteOrm stores them.
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                    || sqlType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class) {
            return "INTEGER";
        } else if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                String name = field.getName();
                Class<?> type = field.getType();
                if (type == int.class) {
                    values.put(name, field.getInt(entity));
                } else if (type == long.class) {
                    values.put(name, field.getLong(entity));
                } else {
                    values.put(name, (String) field.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            field.setInt(entity, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(entity, cursor.getLong(index));
        } else {
            field.set(entity, cursor.getString(index));
        }
    }

    /** Uses the no-argument constructor if there is one, else allocates without a constructor (User has none). */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> claxx) throws ReflectiveOperationException {
        try {
            Constructor<T> constructor = claxx.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            return (T) unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, claxx);
        }
    }
}
