/*
 * All repositories share one SQLiteOpenHelper, made lazily, and each repository takes its own
 * writable database handle from it. The helper never creates or upgrades tables. Subclasses call
 * createTable from their constructors, after super has opened the database. The transaction
 * methods pass straight to that database, so a caller brackets work with beginTransaction,
 * setTransactionSuccessful and endTransaction in the usual SQLite order.
 */
package io.aida.plato.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the app's one SQLite database. Each repository keeps its rows in its own table, which it
 * creates on first use with createTable.
 */
public abstract class BaseRepository {

    private static final String DATABASE_NAME = "plato.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Static, so every repository of any level or table opens the same file through one helper.
     */
    private static SQLiteOpenHelper helper;

    protected final SQLiteDatabase database;

    public BaseRepository(Context context) {
        database = getHelper(context).getWritableDatabase();
    }

    /**
     * Synchronized, so two repositories built on different threads cannot each make a helper. The
     * application context is used so that the static helper holds no Activity.
     */
    private static synchronized SQLiteOpenHelper getHelper(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created by the repositories themselves.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    protected abstract String getTableName();

    /**
     * Creates this repository's table with the given columns if it does not exist yet. "id" is the
     * row id and "dirty" a 0/1 flag; every other column holds text.
     */
    protected void createTable(String[] columns) {
        // Because of IF NOT EXISTS, a table made earlier keeps its old columns even when the
        // columns passed here change.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i]);
            if (columns[i].equals("id")) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (columns[i].equals("dirty")) {
                sql.append(" INTEGER DEFAULT 0");
            } else {
                sql.append(" TEXT");
            }
        }
        // For example, columns {"id", "dirty", "name"} on table "events" give CREATE TABLE IF NOT
        // EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, dirty INTEGER DEFAULT 0, name
        // TEXT).
        database.execSQL(sql.append(")").toString());
    }
}
