/*
 * Keeps many JSON rows per organisation, user and feature, each with its own row id, and returns
 * them as one parsed list. The readers collect the value JSON of matching rows into an array, add
 * each row's id as database_id, and pass the array string to the subclass's parse; when nothing
 * matches they return parse(null). save always inserts, while updateItem and deleteItem target one
 * row by item id together with row id and fail if it is absent. The dirty column marks unsynced
 * rows: getDirty lists them and markSynced clears them.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.aida.plato.Level;
import io.aida.plato.model.Entity;
import io.aida.plato.util.ImageUrlBuilder;
import io.aida.plato.util.Json;
import io.aida.plato.util.JsonBuilder;

import java.util.ArrayList;

// columns: id, level key, value, feature_id, user_id, item_id, dirty

public abstract class MultiFeatureRepository<I extends Entity, T extends ArrayList<I>> extends BaseRepository {
    protected final Level key;
    /**
     * The projection is cached once. Here dirty is at index 6, not 3 as in the other repositories,
     * and load reads it from that position.
     */
    private final String[] columns;
    private final String featureId;
    private final String userId;

    protected String[] buildColumns() {
        return new String[] { "id", key.getOrganisationIdKey(), "value", "feature_id", "user_id", "item_id", "dirty" };
    }

    public MultiFeatureRepository(Context context, Level key, String userId, String featureId) {
        super(context);
        this.key = key;
        this.featureId = featureId;
        // buildColumns uses only key, which is assigned above, so the call must stay after that
        // assignment.
        this.columns = buildColumns();
        this.userId = userId;
    }

    /**
     * Returns every row with this item id, because save inserts a new row each time. Only this
     * reader also copies each row's dirty flag into its JSON.
     */
    public T load(String itemId) {
        String selection = getKeySelection();

        String[] selectionArgs = getKeyArgs(itemId);
        Cursor cursor = null;

        try {
            cursor = database.query(getTableName(), this.columns, selection, selectionArgs, null, null, null);

            // No matching rows gives parse(null), so parse has to accept null.
            if (cursor.getCount()==0)
                return parse(null);

            ImageUrlBuilder arrayBuilder = new ImageUrlBuilder();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String json = cursor.getString(2);
                // For example, a row with id 7, dirty 1 and value {"a":1} is added to the array as
                // that object with database_id 7 and dirty 1 put into it.
                arrayBuilder.add(new JsonBuilder(Json.parse(json)).put("database_id", cursor.getLong(0)).put("dirty", cursor.getInt(6)).build());
                cursor.moveToNext();
            }
            // The whole array is turned back into a string and parsed once by the subclass.
            return parse(arrayBuilder.build().toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
    }

    /**
     * Never checks for an existing row, so saving the same item twice leaves two rows with the
     * same item_id. synced true stores dirty 0; false stores 1.
     */
    public I save(I item, boolean synced) {
        try {
            ContentValues values = new ContentValues();
            values.put(key.getOrganisationIdKey(), key.getOrganisationId());
            values.put("value", item.toString());
            values.put("user_id", userId);
            values.put("item_id", item.getItemId());
            values.put("dirty",  synced ? 0: 1);

            // Adds feature_id, which the key and feature selections depend on.
            onPrepareValues(values);

            long id = database.insert(getTableName(), null, values);

            // SQLiteDatabase.insert returns -1 on failure. The exception thrown here is caught
            // below, logged and wrapped again.
            if (id==-1)
                throw new RuntimeException("insert failed " + item.toString());

            // The new row id is set on the item, and it is the id that updateItem and deleteItem
            // expect.
            item.setId(id);

            return item;
        } catch (Exception ex) {
            Log.e("SMFIR", "Error When Creating/Updating " + getTableName() + " " + item.toString(), ex);
            throw new RuntimeException(ex);
        }
    }



    /**
     * The row id chooses one row among those sharing an item_id. Every written column is replaced,
     * including dirty from synced, and a missing row is reported as a wrapped RuntimeException.
     */
    public I updateItem(I item, long id, boolean synced) {
        try {
            ContentValues values = new ContentValues();
            values.put(key.getOrganisationIdKey(), key.getOrganisationId());
            values.put("value", item.toString());
            values.put("user_id", userId);
            values.put("item_id", item.getItemId());
            values.put("dirty",  synced ? 0: 1);

            onPrepareValues(values);

            if(!exists(item.getItemId(), id))
                throw new RuntimeException("item to update doesn not exist");

            String selection = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", key.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");
            // Argument order matches the five placeholders, ending with the row id as text.
            String[] selectionArgs = new String[]{ key.getOrganisationId(), userId, featureId, item.getItemId(), String.valueOf(id)};

            database.update(getTableName(), values, selection, selectionArgs);


            return item;
        } catch (Exception ex) {
            Log.e("SMFIR", "Error When Creating/Updating " + getTableName() + " " + item.toString(), ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Uses the same five-part address as updateItem and returns the item it was given.
     */
    public I deleteItem(I item, long id) {
        try {
            if(!exists(item.getItemId(), id))
                throw new RuntimeException("item to update doesn not exist");

            String selection = String.format("%s=? and %s=? and %s=? and %s=? and %s=?",key.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");
            String[] selectionArgs = new String[]{ key.getOrganisationId(), userId, featureId, item.getItemId(), String.valueOf(id)};

            database.delete(getTableName(), selection, selectionArgs);

            return item;
        } catch (Exception ex) {
            Log.e("SMFIR", "Error When Creating/Updating " + getTableName() + " " + item.toString(), ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Matches rows of this organisation, user and feature, whatever their item id. No dirty field
     * is added to the JSON here.
     */
    public T getByFeature() {
        String selection = String.format("%s=? and %s=? and %s=?",key.getOrganisationIdKey(), "user_id", "feature_id");
        String[] selectionArgs = new String[]{ key.getOrganisationId(), userId, this.featureId};
        Cursor cursor = null;

        try {
            cursor = database.query(getTableName(), this.columns, selection, selectionArgs, null, null, null);

            if (cursor.getCount()==0)
                return parse(null);

            ImageUrlBuilder arrayBuilder = new ImageUrlBuilder();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String json = cursor.getString(2);
                arrayBuilder.add(new JsonBuilder(Json.parse(json)).put("database_id", cursor.getLong(0)).build());
                cursor.moveToNext();
            }
            return parse(arrayBuilder.build().toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
    }

    /**
     * There is no feature filter, so rows of every feature for this user in the table are
     * returned.
     */
    public T getByUser() {
        String selection = String.format("%s=? and %s=?",key.getOrganisationIdKey(), "user_id");

        String[] selectionArgs = new String[]{ key.getOrganisationId(), this.userId};
        Cursor cursor = null;

        try {
            cursor = database.query(getTableName(), this.columns, selection, selectionArgs, null, null, null);

            if (cursor.getCount()==0)
                return parse(null);

            ImageUrlBuilder arrayBuilder = new ImageUrlBuilder();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String json = cursor.getString(2);
                arrayBuilder.add(new JsonBuilder(Json.parse(json)).put("database_id", cursor.getLong(0)).build());
                cursor.moveToNext();
            }
            return parse(arrayBuilder.build().toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
    }

    public T getDirty() {
        // dirty=1 is a literal rather than a placeholder, so the argument array keeps three
        // entries.
        String selection = String.format("%s=? and %s=? and %s=?",key.getOrganisationIdKey(), "user_id", "feature_id") + " and dirty=1";
        String[] selectionArgs = new String[]{ key.getOrganisationId(), userId, this.featureId};
        Cursor cursor = null;

        try {
            cursor = database.query(getTableName(), this.buildColumns(), selection, selectionArgs, null, null, null);

            if (cursor.getCount()==0)
                return parse(null);

            ImageUrlBuilder arrayBuilder = new ImageUrlBuilder();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String json = cursor.getString(2);
                arrayBuilder.add(new JsonBuilder(Json.parse(json)).put("database_id", cursor.getLong(0)).build());
                cursor.moveToNext();
            }
            return parse(arrayBuilder.build().toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches on item id but not row id, so every dirty row with this item's item_id is cleared at
     * once, duplicate inserts included.
     */
    public void markSynced(I item) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);

        String selection = getKeySelection() + " and dirty=1";
        // Built inline in the same order as getKeyArgs would give for the item's id.
        String[] selectionArgs = new String[]{ key.getOrganisationId(), userId, featureId, item.getItemId()};

        database.update(getTableName(), values, selection, selectionArgs);
    }


    public abstract T parse(String json);

    protected String getKeySelection() {
        return String.format("%s=? and %s=? and %s=? and %s=?", key.getOrganisationIdKey(), "user_id", "feature_id", "item_id");
    }

    protected String[] getKeyArgs(String itemId) {
        return new String[]{ key.getOrganisationId(), userId, featureId, itemId};
    }

    protected void onPrepareValues(ContentValues values) {
        values.put("feature_id", this.featureId);
    }

    protected abstract String getTableName();

    /**
     * Only the row count is used, so the projection does not affect the result.
     */
    private boolean exists(String itemId, long id) {
        String selection = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", key.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id");
        String[] selectionArgs = new String[]{ key.getOrganisationId(), userId, featureId, itemId, String.valueOf(id)};
        Cursor cursor = database.query(getTableName(), buildColumns(), selection, selectionArgs, null, null, null);

        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

}
