// Stand-in for the com.litl.leveldb Android binding, which no registry serves; hands on to
// org.iq80.leveldb (pure Java). Written from the app's calls only.
package com.litl.leveldb;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.NoSuchElementException;

import org.iq80.leveldb.DBIterator;

/** A cursor over the keys in order: seekToFirst() puts it on the first entry, next() on the following one. */
public class Iterator {
    private final DBIterator it;
    private Map.Entry<byte[], byte[]> current;

    Iterator(DBIterator it) {
        this.it = it;
    }

    public void seekToFirst() {
        it.seekToFirst();
        current = it.hasNext() ? it.next() : null;
    }

    /** Moves to the following entry; past the last one the cursor is invalid. Throws if already invalid. */
    public void next() {
        if (current == null) throw new NoSuchElementException("iterator is past the end");
        current = it.hasNext() ? it.next() : null;
    }

    /** Throws if the cursor is not on an entry. */
    public byte[] getKey() {
        if (current == null) throw new NoSuchElementException("iterator is past the end");
        return current.getKey();
    }

    public void close() {
        try {
            it.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
