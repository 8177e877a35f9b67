/*
 * Accepts a Ping through setPing, which does nothing with it.
 */
package de.ralritix.cloudsystem.api;

public class PingAPI {
    public void setPing(Ping ping) {
    }
}
