// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only; the streams are in org.spout.nbt.stream.
package org.spout.nbt;

import java.util.List;

/** Named child tags, kept in their stored order. */
public class CompoundTag extends Tag<List<Tag>> {
    public CompoundTag(String name, List<Tag> value) {
        super(name, value);
    }
}
