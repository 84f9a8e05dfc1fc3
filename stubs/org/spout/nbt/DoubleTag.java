// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only; the streams are in org.spout.nbt.stream.
package org.spout.nbt;

public class DoubleTag extends Tag<Double> {
    public DoubleTag(String name, double value) {
        super(name, value);
    }
}
