/*
 * Empty ping type accepted by PingAPI.setPing.
 */
package de.ralritix.cloudsystem.api;

public class Ping {
}
