/*
 * Three-float vector type whose constructor ignores x, y and z and keeps no fields.
 */
package com.mojang.math;

public class Vector3fa {
    public Vector3fa(float x, float y, float z) {

    }

    public Vector3fa() {

    }
}
