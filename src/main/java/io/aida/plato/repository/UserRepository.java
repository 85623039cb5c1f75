/*
 * Stores a level's user record as JSON text and parses it back into a User when it is read.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.User;
import io.aida.plato.util.Json;

/**
 * The signed-in user of a level, one row per organisation id. No row means no user.
 */
public class UserRepository extends LevelRepository<User> {

    public UserRepository(Context context, Level level) {
        super(context, level);
        // Runs after super, because the database is opened only in BaseRepository's constructor.
        createTable(buildColumns(level));
    }

    @Override
    protected User parse(String json) {
        return json == null ? null : new User(Json.parse(json));
    }

    @Override
    protected String getTableName() {
        return "users";
    }
}
