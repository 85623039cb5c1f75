/*
 * Points the comment requests at the private_messages resource with no feature id, so these
 * comments are read at level scope.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

/**
 * Comments on the attendee's private messages.
 */
public class PrivateMessageRepository extends CommentRepository {

    public PrivateMessageRepository(Context context, Level level) {
        super(context, level, null, "private_messages");
    }
}
