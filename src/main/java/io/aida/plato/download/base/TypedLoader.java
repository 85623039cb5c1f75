/*
 * Extends RemoteRepository with an endpoint and a second set of context, level, store and
 * UserLoader fields, kept alongside those the superclass already holds. The FeatureRepository
 * store is also passed up as the superclass store.
 */
package io.aida.plato.download.base;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.Entity;
import io.aida.plato.download.UserLoader;
import io.aida.plato.repository.FeatureRepository;

public abstract class TypedLoader<T extends Entity> extends RemoteRepository<T> {

    protected final Context context2;
    protected final String endpoint;
    protected final Level site2;
    protected final FeatureRepository<T> store2;
    protected final UserLoader userLoader2;

    public TypedLoader(Context context, String endpoint, Level site, FeatureRepository<T> store) {
        super(context, site, store);
        this.context2 = context;
        this.endpoint = endpoint;
        this.site2 = site;
        this.store2 = store;
        userLoader2 = new UserLoader(context, site);
    }

}
