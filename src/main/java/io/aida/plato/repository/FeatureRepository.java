/*
 * Narrows the user-item storage to a single feature. Every key and user query also matches
 * feature_id, and each written row gets the feature_id column, so one table can hold rows for many
 * features of the same organisation and user without mixing them.
 */
package io.aida.plato.repository;

import android.content.ContentValues;
import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Entity;

// columns: id, level key, value, dirty, feature_id, user_id, item_id

public abstract class FeatureRepository<T extends Entity> extends UserItemRepository<T> {
    /**
     * Fixed at construction and bound into every selection and every written row.
     */
    protected final String featureId;

    @Override
    protected String[] buildColumns() {
        // Value stays at index 2 and dirty at index 3, because the inherited readers fetch them
        // from the cursor by position.
        return new String[] { "id", key.getOrganisationIdKey(), "value", "dirty", "feature_id", "user_id", "item_id" };
    }

    public FeatureRepository(Context context, Level key, String userId, String featureId) {
        super(context, key, userId);
        this.featureId = featureId;
    }

    @Override
    protected String[] getUserArgs() {
        return new String[]{ key.getOrganisationId(), userId, featureId};
    }

    @Override
    protected String getUserSelection() {
        // No dirty=1 term is added here, so the inherited getAll returns every row of this user
        // and feature.
        return String.format("%s=? and %s=? and %s=?", key.getOrganisationIdKey(), "user_id", "feature_id");
    }

    @Override
    protected String getKeySelection() {
        return String.format("%s=? and %s=? and %s=? and %s=?", key.getOrganisationIdKey(), "user_id", "feature_id", "item_id");
    }

    @Override
    protected String[] getKeyArgs(String itemId) {
        // Argument order must match the four placeholders: organisation id, user, feature, item.
        return new String[]{ key.getOrganisationId(), userId, featureId, itemId};
    }

    @Override
    protected void onPrepareValues(ContentValues values) {
        values.put("feature_id", this.featureId);
    }

    @Override
    protected abstract String getTableName();

}
