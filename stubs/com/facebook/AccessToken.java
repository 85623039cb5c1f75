package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Facebook's access token (a sign-in service that is not rebuilt). Nobody is signed
 * in: the current token is null unless setCurrentAccessToken was given one.
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final Set<String> permissions;

    /**
     * The real token is built from the token string, app id, user id and more; this one holds only
     * the permissions.
     */
    public AccessToken(Collection<String> permissions) {
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
