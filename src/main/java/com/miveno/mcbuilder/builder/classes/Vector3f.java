package com.miveno.mcbuilder.builder.classes;

/**
 * A position in the world; getBlockX/Y/Z give the block that holds it.
 */
public class Vector3f {
    private float x, y, z;

    public Vector3f() { }

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setZ(int z) { this.z = z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }
}
