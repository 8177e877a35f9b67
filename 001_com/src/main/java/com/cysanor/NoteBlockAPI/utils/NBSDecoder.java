/*
 * Reads a Song from a file; parse returns null for any file.
 */
package com.cysanor.NoteBlockAPI.utils;

import com.cysanor.NoteBlockAPI.model.Song;

import java.io.File;

public class NBSDecoder {
    public static Song parse(File file) {
        return null;
    }
}
