/*
 * Server handle reached through getInstance for the message of the day, slot count, server state
 * and process metadata; getInstance and the object getters return null, getMaxPlayers returns 0,
 * and the setters, updateAsync and changeToIngame do nothing, so a value set is not read back.
 */
package de.belravo.cloudnet.bridge;

import de.belravo.cloudnet.lib.server.ServerProcessMeta;
import de.belravo.cloudnet.lib.server.ServerState;

public class CloudServer {
    public static CloudServer getInstance() {
        return null;
    }

    public String getMotd() {
        return null;
    }

    public int getMaxPlayers() {
        return 0;
    }

    public void setMotd(String motd) {}

    public void setMaxPlayers(int maxSlots) {}

    public void updateAsync() {}

    public void setServerState(ServerState ingame) {}

    public ServerProcessMeta getServerProcessMeta() {
        return null;
    }

    public void changeToIngame() {

    }

    public ServerState getServerState() {
        return null;
    }
}
