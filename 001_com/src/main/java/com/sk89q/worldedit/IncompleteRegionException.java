/*
 * Unchecked exception with no members, so throwing it needs no throws clause.
 */
package com.sk89q.worldedit;

public class IncompleteRegionException extends RuntimeException {
}
