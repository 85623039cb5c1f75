/*
 * Generic base that stores rows keyed by organisation and feature. Subclasses only turn the stored
 * string into T. The table is created when constructed, with the level's organisation key as a
 * column name.
 */
package io.aida.plato.data.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.repository.LevelRepository;

// columns: id, level key, value, feature_id

/**
 * Keeps one JSON value per organisation id and feature id, in the table it is given.
 */
public abstract class ItemRepository<T> extends LevelRepository<T> {

    private final String tableName;
    protected final String featureId;

    protected ItemRepository(Context context, Level level, String tableName, String featureId) {
        super(context, level);
        this.tableName = tableName;
        this.featureId = featureId;
        // buildColumns is called from the constructor with the constructor's level argument.
        createTable(buildColumns(level));
    }

    @Override
    protected String[] buildColumns(Level key) {
        return new String[] { "id", key.getOrganisationIdKey(), "value", "feature_id" };
    }

    @Override
    protected String getKeySelection() {
        // With a key column named k, the selection is "k=? and feature_id=?". getKeyArgs supplies
        // the values in the same order.
        return String.format("%s=? and %s=?", this.level.getOrganisationIdKey(), "feature_id");
    }

    @Override
    protected String[] getKeyArgs() {
        return new String[]{ this.level.getOrganisationId(), featureId };
    }

    @Override
    protected void onPrepareValues(ContentValues values) {
        // Every written row is stamped with this repository's feature id, so it matches the
        // selection on read.
        values.put("feature_id", featureId);
    }

    @Override
    protected String getTableName() {
        return tableName;
    }
}
