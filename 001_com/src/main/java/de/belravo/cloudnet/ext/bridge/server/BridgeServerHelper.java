/*
 * Static accessors for the server state, an extra text field and the max player count; the setters
 * and changeToIngame do nothing and the getters return null or 0, so a value set is not read back.
 */
package de.belravo.cloudnet.ext.bridge.server;

public class BridgeServerHelper {
    public static void setState(String ingame) {
    }

    public static void setMaxPlayers(int maxSlots) {}

    public static int getMaxPlayers() {
        return 0;
    }

    public static void setExtra(String lobby) {

    }

    public static void changeToIngame() {

    }

    public static String getState() {
        return null;
    }

    public static String getExtra() {
        return null;
    }
}
