/*
 * Derives a numeric world version from the level.dat file found next to a LevelDB folder. It reads
 * that file's NBT root and appends each number of its lastOpenedWithVersion list after a fixed
 * "87" prefix.
 */
package com.miveno.mcbuilder.builder.helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.spout.nbt.CompoundTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;

public class MapVersionHelper {


    /**
     * Returns 0 when the file cannot be opened or read. Returns 87 when the root has no
     * lastOpenedWithVersion tag.
     */
    public long getWorldVersion(final String dbPath) {
        String versionCode = "87"; // Prefix of the version code
        try {
            // Replaces the last three characters of dbPath, so "/w/db" becomes "/w/level.dat".
            final String versionFile = dbPath.substring(0, dbPath.length() - 3) + "level.dat";
            final File versionFileDir = new File(versionFile);
            FileInputStream is = new FileInputStream(versionFileDir);
            BufferedInputStream bis = new BufferedInputStream(is);
            final CompoundTag root;
            try {
                // The first 8 bytes of the file are skipped so that parsing starts at the NBT
                // root.
                bis.skip(8);
                NBTInputStream nbtinputstream = new NBTInputStream(bis, false, true);
                root = (CompoundTag) nbtinputstream.readTag();
                nbtinputstream.close();
            } finally {
                is.close();
            }


            final List<Tag> tags = root.getValue();

            for (final Tag tag : tags) {
                if (tag.getName().equals("lastOpenedWithVersion")) {
                    System.out.println("CLASS:" + tag.getClass());
                    Iterator versions = ((ListTag) tag).getValue().iterator();
                    boolean first = true;
                    // Every part after the first is padded to two digits
                    while (versions.hasNext()) {
                        Object version = versions.next();
                        int versionNum = ((IntTag) version).getValue();
                        // Example: the list [1, 2, 0, 10] appends 1, 02, 00 and 10, giving
                        // 871020010. The first number is never padded, even when it is below 10.
                        if (versionNum < 10 && !first) {
                            versionCode += "0" + versionNum;
                        } else {
                            versionCode += versionNum;
                            first = false;
                        }
                    }
                }
            }
            bis.close();
            // A code with more digits than a long can hold throws NumberFormatException, and the
            // IOException catch does not handle it.
            return Long.parseLong(versionCode);

        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
