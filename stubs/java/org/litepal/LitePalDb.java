// Stand-in for the LitePal library (org.litepal.guolindev:core, not served by any registry here).
// This class has no counterpart in the library: it is the storage behind the stand-in's
// LitePal, FluentQuery, LitePalSupport and Connector, over android.database.sqlite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Database behind the LitePal stand-in. assets/litepal.xml names the database, its version and
 * the model classes:
 * <pre>
 * &lt;litepal&gt;&lt;dbname value="eduol"/&gt;&lt;version value="1"/&gt;
 *   &lt;list&gt;&lt;mapping class="com.example.Model"/&gt;&lt;/list&gt;&lt;/litepal&gt;
 * </pre>
 * A model's table is named after its simple class name; its columns are the declared non-static,
 * non-transient fields of the class and its superclasses up to LitePalSupport, named after the
 * field in lower case. Supported field types: int, long, boolean, float, double (or their boxed
 * forms) and String; fields of other types are not stored. Every table has an
 * {@code id INTEGER PRIMARY KEY AUTOINCREMENT} column, filled from/into a field named id.
 * Tables and missing columns are created when the database is created or upgraded, and again on
 * first use of a model class in the process.
 */
public final class LitePalDb {

    private static final String ID = "id";
    private static final String KOTLIN_DEFAULTS_MARKER =
            "kotlin.jvm.internal.DefaultConstructorMarker";

    private static Helper helper;
    private static Context helperContext;
    private static final Set<Class<?>> syncedModels = new HashSet<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private LitePalDb() {
    }

    /** The app's database, opened from the application given by LitePalApplication. */
    public static synchronized SQLiteDatabase database() {
        Context context = LitePalApplication.sContext;
        if (context == null) {
            throw new IllegalStateException(
                    "LitePal has no context: the Application must extend LitePalApplication");
        }
        // A new application (e.g. the next Robolectric test) gets a fresh helper.
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helper = new Helper(context, Config.read(context));
            helperContext = context;
            syncedModels.clear();
        }
        return helper.getWritableDatabase();
    }

    public static boolean save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = databaseFor(modelClass);
        ContentValues values = new ContentValues();
        Field idField = null;
        long id = 0;
        for (Field field : fields(modelClass)) {
            // Only a field whose lower-cased name is id counts as the key here. LitePal also
            // accepts _id, but in this stub such a field is stored as an ordinary column and never
            // receives the generated row id.
            if (isId(field)) {
                idField = field;
                Object value = get(field, model);
                id = value instanceof Number ? ((Number) value).longValue() : 0;
            } else {
                putValue(values, columnName(field), get(field, model));
            }
        }
        long rowId;
        if (id != 0) {
            values.put(ID, id);
            rowId = db.insertWithOnConflict(tableName(modelClass), null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            rowId = db.insert(tableName(modelClass), ID, values);
        }
        if (rowId == -1) {
            return false;
        }
        if (idField != null) {
            setNumber(idField, model, rowId);
        }
        return true;
    }

    public static <T> List<T> find(Class<T> modelClass, String[] columns, String[] conditions,
            String orderBy, String limit) {
        SQLiteDatabase db = databaseFor(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(tableName(modelClass), columns, whereClause(conditions),
                whereArgs(conditions), null, null, orderBy, limit)) {
            Map<String, Integer> indexes = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                indexes.put(names[i].toLowerCase(Locale.ROOT), i);
            }
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field field : fields(modelClass)) {
                    Integer index = indexes.get(columnName(field));
                    if (index != null && !cursor.isNull(index)) {
                        readValue(cursor, index, field, model);
                    }
                }
                result.add(model);
            }
        }
        return result;
    }

    public static int update(Class<?> modelClass, ContentValues values, String[] conditions) {
        return databaseFor(modelClass).update(tableName(modelClass), values,
                whereClause(conditions), whereArgs(conditions));
    }

    public static int delete(Class<?> modelClass, String[] conditions) {
        return databaseFor(modelClass).delete(tableName(modelClass), whereClause(conditions),
                whereArgs(conditions));
    }

    // ---- schema ----

    private static synchronized SQLiteDatabase databaseFor(Class<?> modelClass) {
        SQLiteDatabase db = database();
        if (syncedModels.add(modelClass)) {
            syncTable(db, modelClass);
        }
        return db;
    }

    /** Creates the model's table if missing and adds columns for fields it lacks. */
    private static void syncTable(SQLiteDatabase db, Class<?> modelClass) {
        String table = tableName(modelClass);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> existing = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        }
        // Only tables and columns that are missing get created. LitePal's upgrade also drops
        // columns and tables that no longer map to a model, but this stub keeps them, so a removed
        // or retyped field leaves its old column in place with its old type.
        for (Field field : fields(modelClass)) {
            String column = columnName(field);
            if (!existing.contains(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " "
                        + sqlType(field.getType()));
            }
        }
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String columnName(Field field) {
        return field.getName().toLowerCase(Locale.ROOT);
    }

    private static boolean isId(Field field) {
        return ID.equals(columnName(field));
    }

    /** The stored fields of the class and its superclasses up to LitePalSupport. */
    private static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> fields = fieldCache.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != LitePalSupport.class
                    && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            fieldCache.put(modelClass, fields);
        }
        return fields;
    }

    /**
     * Only int, long, boolean, float, double, their boxed forms and String get a column type here.
     * LitePal also maps types such as short, char, byte and java.util.Date, but in this stub a
     * null result makes fields drops them, so such fields are neither written by save nor read
     * back by find.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class
                || type == Long.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class
                || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    // ---- values ----

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static void readValue(Cursor cursor, int index, Field field, Object model) {
        Class<?> type = field.getType();
        Object value;
        if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else {
            value = cursor.getString(index);
        }
        set(field, model, value);
    }

    private static void setNumber(Field field, Object model, long number) {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            set(field, model, (int) number);
        } else if (type == long.class || type == Long.class) {
            set(field, model, number);
        }
    }

    private static Object get(Field field, Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("LitePal cannot read " + field, e);
        }
    }

    private static void set(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("LitePal cannot write " + field, e);
        }
    }

    /**
     * Creates a model for a loaded row, so that columns not loaded keep the model's defaults:
     * through the no-argument constructor if there is one; else, for a Kotlin class, through its
     * default-arguments constructor with every default applied; else through the constructor with
     * the fewest parameters. Parameters without a default get 0, false or "" (other types null).
     * The loaded columns are then written into the fields.
     */
    private static <T> T newInstance(Class<T> modelClass) {
        Constructor<?> plain = null;
        Constructor<?> kotlinDefaults = null;
        for (Constructor<?> constructor : modelClass.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            boolean defaults = types.length > 0 && KOTLIN_DEFAULTS_MARKER.equals(
                    types[types.length - 1].getName());
            if (defaults) {
                if (kotlinDefaults == null
                        || types.length < kotlinDefaults.getParameterCount()) {
                    kotlinDefaults = constructor;
                }
            } else if (!constructor.isSynthetic() && (plain == null
                    || types.length < plain.getParameterCount())) {
                plain = constructor;
            }
        }
        Constructor<?> chosen;
        if (plain != null && plain.getParameterCount() == 0) {
            chosen = plain;
        } else if (kotlinDefaults != null) {
            chosen = kotlinDefaults;
        } else {
            chosen = plain;
        }
        if (chosen == null) {
            throw new IllegalStateException("LitePal cannot create " + modelClass.getName());
        }
        Class<?>[] types = chosen.getParameterTypes();
        Object[] args = new Object[types.length];
        // The default-arguments constructor is (parameters..., int masks..., marker): one mask
        // bit per parameter, 32 per mask; a set bit means "use the default".
        int parameters = types.length;
        if (chosen == kotlinDefaults) {
            parameters = 0;
            while (parameters + (parameters + 31) / 32 + 1 < types.length) {
                parameters++;
            }
        }
        for (int i = 0; i < types.length; i++) {
            if (i < parameters) {
                args[i] = defaultValue(types[i]);
            } else if (i < types.length - 1) {
                args[i] = -1;
            }
        }
        try {
            chosen.setAccessible(true);
            return modelClass.cast(chosen.newInstance(args));
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("LitePal cannot create " + modelClass.getName(), e);
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return 0;
        } else if (type == long.class || type == Long.class) {
            return 0L;
        } else if (type == boolean.class || type == Boolean.class) {
            return false;
        } else if (type == float.class || type == Float.class) {
            return 0f;
        } else if (type == double.class || type == Double.class) {
            return 0d;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == char.class) {
            return (char) 0;
        } else if (type == String.class) {
            return "";
        }
        return null;
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        return conditions == null || conditions.length < 2
                ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    // ---- configuration ----

    private static final class Config {
        String name;
        int version = 1;
        final List<Class<?>> models = new ArrayList<>();

        static Config read(Context context) {
            Config config = new Config();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                        event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    // Only dbname, version and mapping are read. Other LitePal settings such as
                    // cases and storage are ignored, so table and column names are always lower
                    // case. The file also always opens where SQLiteOpenHelper puts a named
                    // database, the app's own database folder.
                    String tag = parser.getName();
                    if ("dbname".equals(tag)) {
                        config.name = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(tag)) {
                        config.version = Integer.parseInt(
                                parser.getAttributeValue(null, "value").trim());
                    } else if ("mapping".equals(tag)) {
                        config.models.add(Class.forName(
                                parser.getAttributeValue(null, "class").trim()));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("LitePal cannot read assets/litepal.xml", e);
            }
            if (config.name == null || config.name.trim().isEmpty()) {
                throw new IllegalStateException("assets/litepal.xml names no database (dbname)");
            }
            config.name = config.name.trim();
            if (!config.name.endsWith(".db")) {
                config.name += ".db";
            }
            return config;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final List<Class<?>> models;

        Helper(Context context, Config config) {
            super(context, config.name, null, config.version);
            this.models = config.models;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            syncAll(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            syncAll(db);
        }

        private void syncAll(SQLiteDatabase db) {
            // Upgrading by raising the version in litepal.xml only runs the same create-and-add
            // pass as onCreate. Nothing is dropped or migrated, so old rows keep their values and
            // added columns start as NULL.
            for (Class<?> model : models) {
                syncTable(db, model);
            }
        }
    }
}
