/*
 * Mutable holder that pairs a string id with an int data value.
 */
package com.miveno.mcbuilder.builder.classes;

public class PaletteEntry {
    public String id;
    public int data;

    public PaletteEntry(String id, int data) {
        this.id = id;
        this.data = data;
    }

    public PaletteEntry() { }
}
