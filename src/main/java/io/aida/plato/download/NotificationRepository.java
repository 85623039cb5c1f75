/*
 * Points the comment requests at the notifications resource with no feature id, so notification
 * comments are read at level scope.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;

/**
 * Comments on the level's notifications.
 */
public class NotificationRepository extends CommentRepository {

    public NotificationRepository(Context context, Level level) {
        super(context, level, null, "notifications");
    }
}
