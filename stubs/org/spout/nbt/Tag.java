// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only; the streams are in org.spout.nbt.stream.
package org.spout.nbt;

/** A named NBT value. */
public abstract class Tag<T> {
    private final String name;
    private final T value;

    protected Tag(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
