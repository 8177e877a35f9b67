/*
 * Interface for checking, saving and unlocking worlds by name; saveWorld receives the world
 * already serialized to bytes.
 */
package com.velnerix.aswm.api.loaders;

public interface SlimeLoader {

    boolean isWorldLocked(String name);

    void saveWorld(String name, byte[] serializedWorld);

    void unlockWorld(String name);

}
