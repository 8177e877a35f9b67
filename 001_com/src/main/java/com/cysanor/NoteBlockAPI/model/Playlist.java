/*
 * Playlist built from a Song array; the constructor keeps no reference to the array.
 */
package com.cysanor.NoteBlockAPI.model;

public class Playlist {
    public Playlist(Song[] songs) {}

    public Playlist() {}
}
