// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only; the streams are in org.spout.nbt.stream.
package org.spout.nbt;

import java.util.List;

/** Unnamed tags of one type. The element type Tag.class stands for NBT's end type (empty lists). */
public class ListTag<T extends Tag> extends Tag<List<T>> {
    private final Class<T> type;

    public ListTag(String name, Class<T> type, List<T> value) {
        super(name, value);
        this.type = type;
    }

    /** Declared here too so that a raw ListTag still gives a List. */
    @Override
    public List<T> getValue() {
        return super.getValue();
    }

    public Class<T> getElementType() {
        return type;
    }
}
