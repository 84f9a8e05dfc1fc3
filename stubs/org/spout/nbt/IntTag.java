// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only; the streams are in org.spout.nbt.stream.
package org.spout.nbt;

public class IntTag extends Tag<Integer> {
    public IntTag(String name, int value) {
        super(name, value);
    }
}
