// Stand-in for the JNBT library (org.jnbt), which no registry serves. Written from the app's
// calls only: it reads big-endian, gzipped NBT such as MCEdit .schematic files.
package org.jnbt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class NBTInputStream {
    private final DataInputStream in;

    /** The stream is gunzipped. */
    public NBTInputStream(InputStream is) throws IOException {
        this.in = new DataInputStream(new GZIPInputStream(is));
    }

    /** Reads one named root tag. */
    public Tag readTag() throws IOException {
        int type = in.readByte();
        // Names and strings are decoded with readUTF, Java's modified UTF-8, whereas JNBT decodes
        // the length-prefixed bytes as standard UTF-8; they differ for NUL and characters outside
        // the Basic Multilingual Plane.
        return readPayload(type, in.readUTF());
    }

    public void close() throws IOException {
        in.close();
    }

    private Tag readPayload(int type, String name) throws IOException {
        switch (type) {
            case 1: return new ByteTag(name, in.readByte());
            case 2: return new ShortTag(name, in.readShort());
            case 3: return new IntTag(name, in.readInt());
            case 4: return new LongTag(name, in.readLong());
            case 5: return new FloatTag(name, in.readFloat());
            case 6: return new DoubleTag(name, in.readDouble());
            case 7: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new ByteArrayTag(name, b);
            }
            case 8: return new StringTag(name, in.readUTF());
            case 9: {
                int elementType = in.readByte();
                int count = in.readInt();
                List<Tag> list = new ArrayList<>();
                for (int i = 0; i < count; i++) list.add(readPayload(elementType, ""));
                // The list's element type is dropped here, unlike JNBT's ListTag, which keeps it.
                return new ListTag(name, list);
            }
            case 10: {
                Map<String, Tag> map = new LinkedHashMap<>();
                int t;
                while ((t = in.readByte()) != 0) {
                    String childName = in.readUTF();
                    map.put(childName, readPayload(t, childName));
                }
                return new CompoundTag(name, map);
            }
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(name, a);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
