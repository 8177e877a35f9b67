/*
 * Stand-in for the cloud server API's server state type, which no registry serves; 001_com only names it.
 */
package de.belravo.cloudnet.lib.server;

public enum ServerState {
}
