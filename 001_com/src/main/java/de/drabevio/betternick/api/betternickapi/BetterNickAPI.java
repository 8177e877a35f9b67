/*
 * Nickname lookups for a player: whether they are nicked, their real name and their nickname;
 * getApi and both name getters return null and isPlayerNicked returns false.
 */
package de.drabevio.betternick.api.betternickapi;

import org.bukkit.entity.Player;

public class BetterNickAPI {
    public static BetterNickAPI getApi() {
        return null;
    }

    public boolean isPlayerNicked(Player player) {
        return false;
    }

    public String getRealName(Player player) {
        return null;
    }

    public String getNickName(Player player) {
        return null;
    }
}
