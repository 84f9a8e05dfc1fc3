// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only. Reads NBT in either byte order; Bedrock stores it little-endian.
package org.spout.nbt.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.spout.nbt.*;

public class NBTInputStream {
    private final DataInputStream in;
    private final boolean littleEndian;

    /** Nothing is read ahead unless compressed, so root tags stored back to back can be read one by one. */
    public NBTInputStream(InputStream is, boolean compressed, boolean littleEndian) throws IOException {
        this.in = new DataInputStream(compressed ? new GZIPInputStream(is) : is);
        this.littleEndian = littleEndian;
    }

    /** Reads exactly one named root tag. */
    public Tag readTag() throws IOException {
        int type = in.readByte();
        return readPayload(type, readString());
    }

    public void close() throws IOException {
        in.close();
    }

    private Tag readPayload(int type, String name) throws IOException {
        switch (type) {
            case 1: return new ByteTag(name, in.readByte());
            case 2: return new ShortTag(name, readShort());
            case 3: return new IntTag(name, readInt());
            case 4: return new LongTag(name, readLong());
            case 5: return new FloatTag(name, Float.intBitsToFloat(readInt()));
            case 6: return new DoubleTag(name, Double.longBitsToDouble(readLong()));
            case 7: {
                byte[] b = new byte[readInt()];
                in.readFully(b);
                return new ByteArrayTag(name, b);
            }
            case 8: return new StringTag(name, readString());
            case 9: {
                int elementType = in.readByte();
                int count = readInt();
                List<Tag> list = new ArrayList<>();
                for (int i = 0; i < count; i++) list.add(readPayload(elementType, ""));
                // Element type 0 (end), which empty lists can carry, becomes Tag.class in this
                // stub, where the Spout library gives its own EndTag class; the element class is
                // all the stub keeps of that byte.
                return new ListTag(name, NBTOutputStream.TYPES[elementType], list);
            }
            case 10: {
                List<Tag> list = new ArrayList<>();
                int t;
                while ((t = in.readByte()) != 0) list.add(readPayload(t, readString()));
                return new CompoundTag(name, list);
            }
            case 11: {
                int[] a = new int[readInt()];
                for (int i = 0; i < a.length; i++) a[i] = readInt();
                return new IntArrayTag(name, a);
            }
            case 12: {
                long[] a = new long[readInt()];
                for (int i = 0; i < a.length; i++) a[i] = readLong();
                return new LongArrayTag(name, a);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private short readShort() throws IOException {
        short v = in.readShort();
        return littleEndian ? Short.reverseBytes(v) : v;
    }

    private int readInt() throws IOException {
        int v = in.readInt();
        return littleEndian ? Integer.reverseBytes(v) : v;
    }

    private long readLong() throws IOException {
        long v = in.readLong();
        return littleEndian ? Long.reverseBytes(v) : v;
    }

    /** Length as an unsigned short in the stream's byte order, then UTF-8. */
    private String readString() throws IOException {
        byte[] b = new byte[readShort() & 0xffff];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
