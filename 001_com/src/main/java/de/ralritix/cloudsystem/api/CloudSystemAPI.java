/*
 * Static access to BasicAPI and PingAPI; both getters return null.
 */
package de.ralritix.cloudsystem.api;

public class CloudSystemAPI {
    public static BasicAPI getBasicAPI() {
        return null;
    }

    public static PingAPI getPingAPI() {
        return null;
    }
}
