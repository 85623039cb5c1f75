/*
 * Stores the workforce content for one role in the workforce_roles table; role id "r1" gives the
 * path roles/r1.
 */
package io.aida.plato.download;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.download.base.ModuleLoader;

/**
 * The workforce content of a Workforce module for the user's role.
 */
public class WorkforceRoleLoader extends ModuleLoader {

    public WorkforceRoleLoader(Context context, String endpoint, Level level, String roleId) {
        super(context, endpoint, level, "workforce_roles", "roles/" + roleId);
    }
}
