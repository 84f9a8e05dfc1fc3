package com.miveno.mcbuilder.builder.classes;

/**
 * Block or chunk coordinates; the fields are read and written directly.
 */
public class Coordinates {
    public int x;
    public int y;
    public int z;

    public Coordinates() { }

    public Coordinates(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
