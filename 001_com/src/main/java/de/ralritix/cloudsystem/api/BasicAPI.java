/*
 * Reports the current server's name; getServerName returns null.
 */
package de.ralritix.cloudsystem.api;

public class BasicAPI {
    public String getServerName() {
        return null;
    }
}
