// Stand-in for the JNBT library (org.jnbt), which no registry serves. Written from the app's
// calls only: it reads big-endian, gzipped NBT such as MCEdit .schematic files.
package org.jnbt;

public class StringTag extends Tag<String> {
    public StringTag(String name, String value) {
        super(name, value);
    }
}
