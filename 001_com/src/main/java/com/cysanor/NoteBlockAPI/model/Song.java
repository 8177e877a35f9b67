/*
 * Empty song type, returned by NBSDecoder.parse and grouped into a Playlist.
 */
package com.cysanor.NoteBlockAPI.model;

public class Song {
}
