/*
 * Gives downvote names to the shared logic of VoteStore, with rows kept under the downvotes name
 * for one feature and rebuilt as Downvote objects. Casting and withdrawing take the voted item and
 * go through vote and unvote, answering by callback; saving and deleting work on an existing
 * Downvote.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.VoteStore;
import io.aida.plato.model.Downvote;
import io.aida.plato.model.Identifiable;
import io.aida.plato.repository.RecordRepository;

import org.json.JSONObject;

/**
 * The attendee's downvotes within a feature, on posts and comments: addDownvote casts one,
 * findDownvote looks one up, saveDownvote stores one, deleteDownvote drops one, removeDownvote
 * withdraws one.
 */
public abstract class DownvoteStore extends VoteStore<Downvote> {

    protected DownvoteStore(Context context, Level level, String featureId) {
        // The name "downvotes" is given twice: once to the vote store and once to the record
        // repository that holds its rows.
        super(context, level, featureId, "downvotes", new RecordRepository<Downvote>(context, level, featureId, "downvotes") {
            @Override
            protected Downvote create(JSONObject json) {
                return new Downvote(json);
            }
        });
    }

    public void addDownvote(Identifiable item, ResultCallback<String> callback) {
        vote(item, callback);
    }

    public void removeDownvote(Identifiable item, ResultCallback<String> callback) {
        unvote(item, callback);
    }

    public Downvote findDownvote(String itemId) {
        return findLocal(itemId);
    }

    public void saveDownvote(Downvote downvote, ResultCallback<String> callback) {
        add(downvote, callback);
    }

    public void deleteDownvote(Downvote downvote) {
        // Unlike removeDownvote, this takes no callback and goes only through removeLocal.
        removeLocal(downvote);
    }
}
