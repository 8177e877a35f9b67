/*
 * Player for a Playlist with add and remove calls for listeners plus random-order, playing and
 * destroy controls; every method body is empty, so nothing is stored or played.
 */
package com.cysanor.NoteBlockAPI.songplayer;

import com.cysanor.NoteBlockAPI.model.Playlist;

import org.bukkit.entity.Player;

public class RadioSongPlayer {
    public RadioSongPlayer(Playlist playlist) {}

    public void addPlayer(Player player) {}

    public void removePlayer(Player player) {}

    public void setRandom(boolean b) {}

    public void setPlaying(boolean b) {}

    public void destroy() {}

    public RadioSongPlayer() {}
}
