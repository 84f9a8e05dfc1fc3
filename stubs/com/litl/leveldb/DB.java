// Stand-in for the com.litl.leveldb Android binding, which no registry serves; hands on to
// org.iq80.leveldb (pure Java). Written from the app's calls only.
package com.litl.leveldb;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

public class DB {
    private final File path;
    private org.iq80.leveldb.DB db;

    public DB(File path) {
        this.path = path;
    }

    /** Opens the store, creating it if missing. */
    public void open() {
        try {
            db = Iq80DBFactory.factory.open(path, new Options().createIfMissing(true));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Same store as open(); the old and new world formats differ only in their keys. */
    public void open_old() {
        open();
    }

    /** Does nothing when not open, as Builder.minimap's error path may close an unopened DB. */
    public void close() {
        if (db == null) return;
        try {
            db.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            db = null;
        }
    }

    /** Returns null for a missing key. */
    public byte[] get(byte[] key) {
        return db.get(key);
    }

    public void put(byte[] key, byte[] value) {
        db.put(key, value);
    }

    public void delete(byte[] key) {
        db.delete(key);
    }

    public void write(WriteBatch batch) {
        org.iq80.leveldb.WriteBatch b = db.createWriteBatch();
        for (byte[][] kv : batch.entries) {
            b.put(kv[0], kv[1]);
        }
        db.write(b);
        try {
            b.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Iterator iterator() {
        return new Iterator(db.iterator());
    }
}
