/*
 * Empty result type returned by the Codec methods; it has no fields or accessors.
 */
package com.mojang.serialization;

public class DataResult {
}
