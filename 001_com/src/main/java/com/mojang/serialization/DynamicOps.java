/*
 * Interface with no methods, passed to Codec and Dynamic calls.
 */
package com.mojang.serialization;

public interface DynamicOps {
}
