/*
 * Static entry point to the nametag API; getApi returns null, so callers need a null check.
 */
package com.landanor.plugin;

import com.landanor.plugin.api.INametagApi;

public class LandaNor {
    public static INametagApi getApi() {
        return null;
    }
}
