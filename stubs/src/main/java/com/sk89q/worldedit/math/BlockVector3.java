/*
 * Stand-in for the WorldEdit API's block position type, which no registry serves; 001_com only names it.
 */
package com.sk89q.worldedit.math;

public class BlockVector3 {
}
