// Stand-in for the JNBT library (org.jnbt), which no registry serves. Written from the app's
// calls only: it reads big-endian, gzipped NBT such as MCEdit .schematic files.
package org.jnbt;

import java.util.Map;

/** Child tags by name. */
public class CompoundTag extends Tag<Map<String, Tag>> {
    public CompoundTag(String name, Map<String, Tag> value) {
        super(name, value);
    }
}
