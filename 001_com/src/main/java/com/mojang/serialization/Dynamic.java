/*
 * Wraps an ops object and a value; the constructors store nothing and getValue, set and emptyMap
 * each return null, so chained calls on their results fail.
 */
package com.mojang.serialization;

public class Dynamic {
    public Dynamic(DynamicOps nbtOps, Object tag) {

    }

    public Object getValue() {
        return null;
    }

    public Dynamic set(String name, Dynamic tag) {
        return null;
    }

    public Dynamic emptyMap() {
        return null;
    }

    public Dynamic() {

    }
}
