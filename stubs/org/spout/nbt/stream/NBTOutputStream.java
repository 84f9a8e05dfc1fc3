// Stand-in for the Spout NBT library (org.spout.nbt), which no registry serves. Written from the
// app's calls only. Writes NBT in either byte order; Bedrock stores it little-endian.
package org.spout.nbt.stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.spout.nbt.*;

public class NBTOutputStream {
    /** Tag classes by NBT type id; Tag.class stands for type 0 (end), the element type of some empty lists. */
    static final Class<?>[] TYPES = {Tag.class, ByteTag.class, ShortTag.class, IntTag.class,
            LongTag.class, FloatTag.class, DoubleTag.class, ByteArrayTag.class, StringTag.class,
            ListTag.class, CompoundTag.class, IntArrayTag.class, LongArrayTag.class};

    private final DataOutputStream out;
    private final boolean littleEndian;

    /** Uncompressed output goes straight through, unbuffered. */
    public NBTOutputStream(OutputStream os, boolean compressed, boolean littleEndian) throws IOException {
        this.out = new DataOutputStream(compressed ? new GZIPOutputStream(os) : os);
        this.littleEndian = littleEndian;
    }

    /** Writes one named tag. */
    public void writeTag(Tag tag) throws IOException {
        out.writeByte(typeId(tag.getClass()));
        writeString(tag.getName());
        writePayload(tag);
    }

    public void close() throws IOException {
        out.close();
    }

    private static int typeId(Class<?> c) throws IOException {
        int id = Arrays.asList(TYPES).indexOf(c);
        if (id < 0) throw new IOException("Not an NBT tag class: " + c);
        return id;
    }

    private void writePayload(Tag tag) throws IOException {
        Object v = tag.getValue();
        switch (typeId(tag.getClass())) {
            case 1: out.writeByte((Byte) v); break;
            case 2: writeShort((Short) v); break;
            case 3: writeInt((Integer) v); break;
            case 4: writeLong((Long) v); break;
            case 5: writeInt(Float.floatToRawIntBits((Float) v)); break;
            case 6: writeLong(Double.doubleToRawLongBits((Double) v)); break;
            case 7: {
                byte[] b = (byte[]) v;
                writeInt(b.length);
                out.write(b);
                break;
            }
            case 8: writeString((String) v); break;
            case 9: {
                ListTag<?> list = (ListTag<?>) tag;
                // Tag.class is written back as element type 0; an EndTag element class, which the
                // Spout library uses for end-typed lists, has no entry in TYPES in this stub, so
                // typeId throws an IOException for it.
                out.writeByte(typeId(list.getElementType()));
                writeInt(list.getValue().size());
                for (Tag t : list.getValue()) writePayload(t);
                break;
            }
            case 10: {
                for (Tag t : ((CompoundTag) tag).getValue()) writeTag(t);
                out.writeByte(0);
                break;
            }
            case 11: {
                int[] a = (int[]) v;
                writeInt(a.length);
                for (int i : a) writeInt(i);
                break;
            }
            case 12: {
                long[] a = (long[]) v;
                writeInt(a.length);
                for (long l : a) writeLong(l);
                break;
            }
            default: throw new IOException("Cannot write tag " + tag.getName());
        }
    }

    private void writeShort(short v) throws IOException {
        out.writeShort(littleEndian ? Short.reverseBytes(v) : v);
    }

    private void writeInt(int v) throws IOException {
        out.writeInt(littleEndian ? Integer.reverseBytes(v) : v);
    }

    private void writeLong(long v) throws IOException {
        out.writeLong(littleEndian ? Long.reverseBytes(v) : v);
    }

    private void writeString(String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeShort((short) b.length);
        out.write(b);
    }
}
