/*
 * Interface for decoding (parse) and encoding (encodeStart, encode) values through a DynamicOps,
 * each returning an untyped DataResult.
 */
package com.mojang.serialization;

public interface Codec<A> {
    DataResult parse(DynamicOps nbt, Object reference);

    DataResult encodeStart(DynamicOps object, Object blockState);

    DataResult encode(Object reference, DynamicOps nbt, Object reference2);
}
