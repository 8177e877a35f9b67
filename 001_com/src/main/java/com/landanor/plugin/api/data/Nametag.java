/*
 * Prefix and suffix holder; both getters return null.
 */
package com.landanor.plugin.api.data;

public class Nametag {
    public String getPrefix() {
        return null;
    }

    public String getSuffix() {
        return null;
    }
}
