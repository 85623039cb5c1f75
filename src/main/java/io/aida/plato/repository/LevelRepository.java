/*
 * Keeps one JSON value per organisation level, found by the level's organisation id alone.
 * loadCurrent reads that value, save updates the existing row or inserts a new one, and delete
 * removes it. Subclasses supply the table and the parser, and parse(null) is the fallback whenever
 * no row exists or the stored JSON fails to parse.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.Level;

public abstract class LevelRepository<T> extends BaseRepository {
    private final String[] columns;
    protected final Level level;

    protected LevelRepository(Context context, Level key) {
        super(context);
        this.level = key;
        // This runs inside the constructor, so a subclass override of buildColumns must not rely
        // on its own fields, because Java has not set them yet.
        columns = buildColumns(this.level);
    }

    protected String[] buildColumns(Level key) {
        // loadCurrent reads the value from index 2, so it has to stay in that position.
        return new String[] { "id", key.getOrganisationIdKey(), "value" };
    }

    protected String getLevelKey() {
        throw new RuntimeException("Should not be used for level repository");
    }

    protected String getKeySelection() {
        return String.format("%s=?", this.level.getOrganisationIdKey());
    }

    protected String[] getKeyArgs() {return new String[]{ this.level.getOrganisationId()}; }

    protected abstract T parse(String json);

    protected void onPrepareValues(ContentValues values) {}

    public T loadCurrent() {
        String selection = getKeySelection();
        String[] selectionArgs = getKeyArgs();
        Cursor cursor = null;

        try {
            cursor = database.query(getTableName(), columns, selection, selectionArgs, null, null, null);

            // The organisation id should match at most one row; finding two or more aborts rather
            // than picking one.
            if (cursor.getCount()>1)
                throw new RuntimeException("More than one Entity With the same id found");

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String json = cursor.getString(2);
                return load(json);
            }
            else {
                // When no row exists, the subclass's parse(null) result is returned.
                return load(null);
            }
        } finally {
            if (cursor!=null)
                cursor.close();
        }
    }

    /**
     * Any exception from parse is sent to Crashlytics and replaced by parse(null); if that second
     * call also throws, the exception propagates.
     */
    public T load(String json) {
        try {
            return parse(json);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return parse(null);
        }
    }

    protected abstract String getTableName();


    public T save(String json) {
        try {
            // Parsing happens before the write, so the returned item is the parsed json, or the
            // null fallback if it failed to parse; the raw json string is stored either way.
            T item = load(json);
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdKey(), level.getOrganisationId());
            values.put("value", json);

            onPrepareValues(values);

            // exists() uses the same key selection, so a second save overwrites the row instead of
            // adding another one.
            if (exists()) {
                String selection = getKeySelection();
                String[] selectionArgs = getKeyArgs();
                database.update(getTableName(), values, selection, selectionArgs);
            } else {
                database.insert(getTableName(), null, values);
            }
            return item;
        } catch (Exception ex) {
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + " " + json, ex);
            // Every failure is logged and rethrown wrapped, so callers see an unchecked exception.
            throw new RuntimeException(ex);
        }
    }

    public void delete() {
        // This matches the organisation column directly, not through getKeySelection, so a
        // subclass override of the key selection does not narrow the delete.
        String deleteQuery = String.format("%s=?", level.getOrganisationIdKey());
        String[] whereArgs = { level.getOrganisationId() };

        database.delete(getTableName(), deleteQuery, whereArgs);
    }

    private boolean exists() {
        String selection = getKeySelection();
        String[] selectionArgs = getKeyArgs();
        String sql = "Select * from "+getTableName() + " where " + selection;
        Cursor cursor = database.rawQuery(sql, selectionArgs);

        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
}
