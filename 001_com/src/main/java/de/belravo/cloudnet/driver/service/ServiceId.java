/*
 * Identifies a service by name; getName returns null.
 */
package de.belravo.cloudnet.driver.service;

public class ServiceId {
    public String getName() {
        return null;
    }
}
