/*
 * Stores one JSON row per organisation, user and item id, and turns rows back into entities that
 * carry their row id and dirty flag. save updates or inserts by that key, find reads one row,
 * delete removes it, and getAll, getDirty and markSynced work on rows through the dirty column.
 * Every query and write goes through getKeySelection/getKeyArgs, getUserSelection/getUserArgs and
 * onPrepareValues, so a subclass that overrides them changes every operation together.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.Level;
import io.aida.plato.model.Entity;

import java.util.ArrayList;

// columns: id, level key, value, dirty, user_id, item_id

public abstract class UserItemRepository<T extends Entity> extends BaseRepository {
    protected final Level key;
    protected final String userId;
    /**
     * The projection is cached at construction. find and the list readers take value from index 2
     * and dirty from index 3 by position.
     */
    protected final String[] columns;

    protected String[] buildColumns() {
        return new String[] { "id", key.getOrganisationIdKey(), "value", "dirty", "user_id", "item_id" };
    }

    public UserItemRepository(Context context, Level key, String userId) {
        super(context);
        this.key = key;
        // buildColumns reads key, so key has to be assigned before this call.
        this.columns = buildColumns();
        this.userId = userId;
    }

    protected abstract T parse(String json);

    protected void onPrepareValues(ContentValues values) {}

    protected abstract String getTableName();

    /**
     * A null result from parse is returned unchanged. For example, dirty 1 gives setDirty(true),
     * and any other value gives false.
     */
    public T createItem(long itemId, int dirty, String json) {
        T item = parse(json);
        if (item!=null) {
            item.setId(itemId);
            item.setDirty(dirty == 1);
        }
        return item;
    }

    public T find(String id) {
        String selection = getKeySelection();
        String[] selectionArgs = getKeyArgs(id);
        Cursor cursor = database.query(getTableName(), columns, selection, selectionArgs, null, null, null);

        try {
            // The key is meant to identify at most one row; more than one throws instead of
            // choosing.
            if (cursor.getCount()>1)
                throw new RuntimeException("More than one Entity With the same id found");

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String json = cursor.getString(2);
                return createItem(cursor.getLong(0), cursor.getInt(3), json);
            }
            else {
                // No row gives parse(null); if that result is non-null, it gets id -1 and dirty
                // false.
                return createItem(-1, 0, null);
            }
        } finally {
            // The cursor is closed even when the duplicate check throws.
            cursor.close();
        }

    }


    public T save(T item, boolean synced) {
        try {
            ContentValues values = new ContentValues();
            values.put(key.getOrganisationIdKey(), key.getOrganisationId());
            values.put("value", item.toString());
            values.put("user_id", this.userId);
            values.put("item_id", item.getItemId());
            values.put("dirty", synced ? 0: 1);

            onPrepareValues(values);

            // Updating when the key already has a row keeps a single row per key; otherwise a new
            // row is inserted.
            if (exists(item.getItemId())) {
                String selection = getKeySelection();
                String[] selectionArgs = getKeyArgs(item.getItemId());

                database.update(getTableName(), values, selection, selectionArgs);
            } else {
                database.insert(getTableName(), null, values);
            }

            return item;
        } catch (Exception ex) {
            // Failures are logged, then wrapped in an unchecked exception.
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + " " + item.toString(), ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Deletes by key with no existence check, so a missing row is not an error.
     */
    public void delete(T item) {
        {
            String selection = getKeySelection();
            String[] selectionArgs = getKeyArgs(item.getItemId());

            database.delete(getTableName(), selection, selectionArgs);
        }

    }

    private boolean exists(String itemId) {
        String selection = getKeySelection();
        String[] selectionArgs = getKeyArgs(itemId);
        Cursor cursor = database.query(getTableName(), buildColumns(), selection, selectionArgs, null, null, null);

        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public ArrayList<T> getAll() {
        String selection = getUserSelection();
        String[] selectionArgs = getUserArgs();
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;

        try {
            cursor = database.query(getTableName(), buildColumns(), selection, selectionArgs, null, null, null);

            // When nothing matches, the result is an empty list, never null, though an entry can
            // be null if parse returns null.
            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String json = cursor.getString(2);
                    T item = createItem(cursor.getLong(0), cursor.getInt(3), json);
                    list.add(item);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor!=null)
                cursor.close();
        }

        return list;
    }

    public ArrayList<T> getDirty() {
        // Appends dirty=1 to whatever user selection is in effect; the argument array is unchanged
        // because the term has no placeholder.
        String selection = getUserSelection() + " and dirty=1";
        String[] selectionArgs = getUserArgs();
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = null;

        try {
            cursor = database.query(getTableName(), buildColumns(), selection, selectionArgs, null, null, null);

            if (cursor.getCount()>0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String json = cursor.getString(2);
                    T item = createItem(cursor.getLong(0), cursor.getInt(3), json);
                    list.add(item);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor!=null)
                cursor.close();
        }

        return list;
    }

    public void markSynced(T item) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);

        // Only rows that are still dirty are updated, so a row that is already synced is left
        // alone.
        String selection = getKeySelection() + " and dirty=1";
        String[] selectionArgs = getKeyArgs(item.getItemId());

        database.update(getTableName(), values, selection, selectionArgs);
    }

    protected String[] getUserArgs() {
        return new String[]{ key.getOrganisationId(), userId};
    }

    protected String getUserSelection() {
        // In this class, the user selection itself already contains dirty=1, so getAll here
        // returns only dirty rows unless a subclass overrides this method.
        return String.format("%s=? and %s=?", key.getOrganisationIdKey(), "user_id")  + " and dirty=1";
    }

    protected String getKeySelection() {
        return String.format("%s=? and %s=? and %s=?", key.getOrganisationIdKey(), "user_id", "item_id");
    }

    /**
     * Argument order follows the three placeholders: organisation id, user, item.
     */
    protected String[] getKeyArgs(String itemId) {
        return new String[]{ key.getOrganisationId(), userId, itemId};
    }

}
