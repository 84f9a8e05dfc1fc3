// Stand-in for the JNBT library (org.jnbt), which no registry serves. Written from the app's
// calls only: it reads big-endian, gzipped NBT such as MCEdit .schematic files.
package org.jnbt;

public class IntArrayTag extends Tag<int[]> {
    public IntArrayTag(String name, int[] value) {
        super(name, value);
    }
}
