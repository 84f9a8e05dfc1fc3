// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only; the streams are in org.spout.nbt.stream.
package org.spout.nbt;

public class FloatTag extends Tag<Float> {
    public FloatTag(String name, float value) {
        super(name, value);
    }
}
