/*
 * Gives upvote names to the shared logic of VoteStore, with rows kept under the upvotes name for
 * one feature and rebuilt as Upvote objects. Casting and withdrawing take the voted item and go
 * through vote and unvote, answering by callback; saving and deleting work on an existing Upvote.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.VoteStore;
import io.aida.plato.model.Upvote;
import io.aida.plato.model.Identifiable;
import io.aida.plato.repository.RecordRepository;

import org.json.JSONObject;

/**
 * The attendee's upvotes within a feature, on posts and comments: addUpvote casts one,
 * findUpvote looks one up, saveUpvote stores one, deleteUpvote drops one, removeUpvote
 * withdraws one.
 */
public abstract class UpvoteStore extends VoteStore<Upvote> {

    protected UpvoteStore(Context context, Level level, String featureId) {
        // The name "upvotes" is given twice: once to the vote store and once to the record
        // repository that holds its rows.
        super(context, level, featureId, "upvotes", new RecordRepository<Upvote>(context, level, featureId, "upvotes") {
            @Override
            protected Upvote create(JSONObject json) {
                return new Upvote(json);
            }
        });
    }

    public void addUpvote(Identifiable item, ResultCallback<String> callback) {
        vote(item, callback);
    }

    public void removeUpvote(Identifiable item, ResultCallback<String> callback) {
        unvote(item, callback);
    }

    public Upvote findUpvote(String itemId) {
        return findLocal(itemId);
    }

    public void saveUpvote(Upvote upvote, ResultCallback<String> callback) {
        add(upvote, callback);
    }

    public void deleteUpvote(Upvote upvote) {
        // Unlike removeUpvote, this takes no callback and goes only through removeLocal.
        removeLocal(upvote);
    }
}
