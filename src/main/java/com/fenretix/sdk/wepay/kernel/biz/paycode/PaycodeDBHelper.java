/*
 * Opens the paycode SQLite database through one shared helper and builds its schema from column
 * enums whose constants carry FieldType, PrimaryKey and Index annotations. createTableSQL turns an
 * enum into a CREATE TABLE statement plus one CREATE INDEX per indexed constant, all joined with
 * semicolons. execAll splits that text back into single statements because execSQL runs one at a
 * time. onCreate builds PAYCODE, BATCH and CARD, while upgrading from version 1 adds only CARD.
 */
package com.fenretix.sdk.wepay.kernel.biz.paycode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenretix.utils.extentions.AnnotationX;

import java.util.ArrayList;
import java.util.List;

public class PaycodeDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number triggers onUpgrade, which only handles the step from 1 to 2.
     */
    private static final int LAST_VERSION = 2;

    private static volatile SQLiteOpenHelper instance;

    private PaycodeDBHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ctx, name, factory, version);
    }

    public static String createTableSQL(Enum<?>[] columns, String table) {

        final StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `")
                .append(table)
                .append("`(\n");

        List<Enum<?>> indexes = new ArrayList<>();
        for (int i = 0; i < columns.length; i++) {

            final Enum<?> e         = columns[i];
            // Every constant needs FieldType, because type.value() is read without a null check.
            final FieldType type    = AnnotationX.getAnnotation(e, FieldType.class);
            final Index     index   = AnnotationX.getAnnotation(e, Index.class);

            if (null != index) {
                indexes.add(e);
            }

            sql.append("    `")
                    .append(e)
                    .append("` ")
                    .append(type.value());


            // Example: ID as an INTEGER primary key yields `ID` INTEGER PRIMARY KEY AUTOINCREMENT
            // NOT NULL, while NAME as TEXT yields `NAME` TEXT DEFAULT NULL.
            if (null != AnnotationX.getAnnotation(e, PrimaryKey.class)) {

                sql.append(" PRIMARY KEY ");

                if ("INTEGER".equalsIgnoreCase(type.value())) {
                    sql.append(" AUTOINCREMENT ");
                }

                sql.append(" NOT NULL");

            } else {
                sql.append(" DEFAULT NULL");
            }

            if (i < columns.length - 1) {
                sql.append(",");
            }

            sql.append("\n");
        }

        sql.append(");");

        if (!indexes.isEmpty()) {
            sql.append("\n");
        }

        for (int i = 0; i < indexes.size(); i++) {

            // The index name uses table plus name(), while the column text comes from toString(),
            // so NAME in table T gives `T_NAME` ON `T`(`NAME`).
            sql.append(String.format("CREATE INDEX IF NOT EXISTS `%s_%s` ON `%s`(`%s`);",
                    table, indexes.get(i).name(), table, indexes.get(i)));

            if (i < indexes.size() - 1) {
                sql.append("\n");
            }
        }

        return sql.toString();
    }

    /**
     * Double-checked locking on a volatile field; only the first caller's Context is used, and
     * later ones are ignored.
     */
    public static SQLiteOpenHelper getInstance(Context ctx) {
        if (null == instance) {
            synchronized (PaycodeDBHelper.class) {
                if (null == instance) {
                    instance = newInstance(ctx);
                }
            }
        }
        return instance;
    }

    private static SQLiteOpenHelper newInstance(Context ctx) {
        return new PaycodeDBHelper(ctx, "paycode.db", null, LAST_VERSION);
    }

    private static void execAll(SQLiteDatabase db, String sql) {
        for (String stmt : sql.split(";")) {
            if (!stmt.trim().isEmpty()) {
                db.execSQL(stmt);
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        execAll(db, createTableSQL(PaycodeColumns.class.getEnumConstants(), "PAYCODE"));
        execAll(db, createTableSQL(BatchColumns.class.getEnumConstants(), "BATCH"));
        execAll(db, createTableSQL(CardColumns.class.getEnumConstants(), "CARD"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("TAG", "onUpgrade");
        // CREATE TABLE IF NOT EXISTS keeps this step harmless if CARD already exists; any other
        // version pair changes nothing.
        if (1 == oldVersion && 2 == newVersion) {
            execAll(db, createTableSQL(CardColumns.class.getEnumConstants(), "CARD"));
        }
    }
}
