// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only; the streams are in org.spout.nbt.stream.
package org.spout.nbt;

public class ShortTag extends Tag<Short> {
    public ShortTag(String name, short value) {
        super(name, value);
    }
}
