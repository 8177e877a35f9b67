/*
 * Generic two-value pair whose constructors discard their arguments and which has no accessors.
 */
package com.mojang.datafixers.util;

public class Pair<F, S> {
    public Pair(F field, S section) {}

    public Pair() {}
}
