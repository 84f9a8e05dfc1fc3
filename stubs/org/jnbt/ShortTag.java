// Stand-in for the JNBT library (org.jnbt), which no registry serves. Written from the app's
// calls only: it reads big-endian, gzipped NBT such as MCEdit .schematic files.
package org.jnbt;

public class ShortTag extends Tag<Short> {
    public ShortTag(String name, short value) {
        super(name, value);
    }
}
