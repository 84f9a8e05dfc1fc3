// Stand-in for the com.litl.leveldb Android binding, which no registry serves; hands on to
// org.iq80.leveldb (pure Java). Written from the app's calls only.
package com.litl.leveldb;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Puts collected here and applied together by DB.write. */
public class WriteBatch {
    final List<byte[][]> entries = new ArrayList<>();

    public void put(ByteBuffer key, ByteBuffer value) {
        entries.add(new byte[][]{bytes(key), bytes(value)});
    }

    public void close() {
        entries.clear();
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] b = new byte[buffer.remaining()];
        buffer.duplicate().get(b);
        return b;
    }
}
