package com.miveno.mcbuilder.builder.classes;

/**
 * Three whole numbers, such as the extents of a schematic.
 */
public class Vec3i {
    private int x, y, z;

    public Vec3i() { }

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }
}
