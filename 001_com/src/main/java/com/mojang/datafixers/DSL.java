/*
 * Holder for the nested TypeReference class, which has no members.
 */
package com.mojang.datafixers;

public class DSL {

    public static class TypeReference {}
}
