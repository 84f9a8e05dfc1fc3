// Stand-in for the JNBT library (org.jnbt), which no registry serves. Written from the app's
// calls only: it reads big-endian, gzipped NBT such as MCEdit .schematic files.
package org.jnbt;

public class ByteArrayTag extends Tag<byte[]> {
    public ByteArrayTag(String name, byte[] value) {
        super(name, value);
    }
}
