/*
 * Takes a type reference, a Dynamic value and two version numbers, and returns an updated Dynamic.
 */
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DataFixer {
    Dynamic update(DSL.TypeReference blockstate, Dynamic dynamic, int worldVersion, int actualVersion);
}
