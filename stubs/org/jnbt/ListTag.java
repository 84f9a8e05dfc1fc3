// Stand-in for the JNBT library (org.jnbt), which no registry serves. Written from the app's
// calls only: it reads big-endian, gzipped NBT such as MCEdit .schematic files.
package org.jnbt;

import java.util.List;

/** Unnamed tags of one type, in stored order. */
public class ListTag extends Tag<List<Tag>> {
    public ListTag(String name, List<Tag> value) {
        super(name, value);
    }
}
