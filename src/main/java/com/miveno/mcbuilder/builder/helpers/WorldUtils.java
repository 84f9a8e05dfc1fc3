/*
 * Generates flat terrain, stores it in a LevelDB world database, and reads level.dat to check the
 * world's generator. gen_lower_chunks fills in missing sub-chunks below a given height. It builds
 * each one either as a paletted chunk through createPalettedChunk and
 * PalettedFormatHelper.writeDataToSubchunk, or as the fixed-size byte layout from gen_new_chunk.
 * createPalettedChunk uses bedrock for world heights 0 and 1, stone up to four below level, dirt
 * for the three layers under level, grass at level and air above. gen_new_chunk and gen_chunk use
 * the same height bands with numeric ids.
 */
package com.miveno.mcbuilder.builder.helpers;

import com.litl.leveldb.DB;
import com.miveno.mcbuilder.builder.classes.KeyCompile;
import com.miveno.mcbuilder.builder.classes.PaletteEntry;
import com.miveno.mcbuilder.builder.classes.PalettedChunkData;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.spout.nbt.CompoundTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;

public class WorldUtils {
    private static final byte BLOCK_DATA = 0x30;
    /**
     * Record-type byte passed to KeyCompile.compileNewKey to build each sub-chunk key.
     */
    private static final byte NEW_BLOCK_DATA = 0x2f;

    /**
     * level is the surface height. The 0x76 version record and each sub-chunk 0..chunkY-1 are
     * written only when absent, so existing data is never overwritten. Any exception stops the
     * remaining heights.
     */
    public void gen_lower_chunks(DB db, int x, int chunkY, int z, byte[] version, int level, boolean newFormat) {
        byte[] keyNext = null;
        byte[] subChunk;
        try {
            keyNext = KeyCompile.compileKey(x, z, (byte) 0x76);
            if (db.get(keyNext) == null)
                db.put(KeyCompile.compileKey(x, z, (byte) 0x76), version);
            // Sub-chunk y covers world heights y*16 to y*16+15, so chunkY 4 fills heights 0 to 63.
            for (int y = 0; y < chunkY; y++) {
                byte layer = (byte) y;
                keyNext = KeyCompile.compileNewKey(x, z, NEW_BLOCK_DATA, layer);
                if (db.get(keyNext) == null) {
                    if (newFormat) {
                        // A helper without the id table is enough here, since writeDataToSubchunk
                        // does not use it.
                        subChunk = new PalettedFormatHelper().writeDataToSubchunk(createPalettedChunk(y, level));
                    } else {
                        subChunk = gen_new_chunk(y, level);
                    }
                    db.put(KeyCompile.compileNewKey(x, z, NEW_BLOCK_DATA, layer), subChunk);
                    System.out.println("Generated chunk X: " + x + " Y: " + y + " Z: " + z);
                }
            }
        } catch (Exception e) {
            System.out.println("error in gen_lower_chunk");
        }
    }

    /**
     * Takes the world folder as everything before the first "/db" in path; if path has no such
     * part, indexOf gives -1 and substring throws outside the try. Returns true only when
     * level.dat's root compound holds a Generator int tag equal to 2. Any read or cast failure
     * gives false.
     */
    public boolean checkWorld(String path){
        int index = path.indexOf("/db");
        String worldDir = path.substring(0, index);
        String dat = worldDir + "/level.dat";
        boolean result = false;
        try {
            NBTInputStream isNBT = null;
            InputStream newStream = new BufferedInputStream(new FileInputStream(dat));
            CompoundTag root;
            try {
                // Skips the 8 bytes that precede the NBT root in level.dat.
                newStream.skip(8);
                isNBT = new NBTInputStream(newStream, false, true);
                root = (CompoundTag) isNBT.readTag();
            } finally {
                // The file stream is closed even when reading the root fails.
                newStream.close();
            }
            for (Tag tag : root.getValue()){
                 if (tag.getName().equals("Generator")) {
                     int intValue = ((IntTag) tag).getValue();
                     if (intValue == 2){
                         result = true;
                     }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * yPos is the sub-chunk index, so world height is k + yPos*16. Example with level 64 and yPos
     * 3: heights 48 to 60 are stone and 61 to 63 are dirt.
     */
    public PalettedChunkData createPalettedChunk(int yPos, int level){
        PalettedChunkData chunkData = new PalettedChunkData(true);
        PalettedFormatHelper helper = new PalettedFormatHelper();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    String block;
                    int y = k + (yPos * 16);
                    if (y > 1) {
                        if (y < (level - 3)) {
                            block = "minecraft:stone";
                        } else {
                            if (y < level) {
                                block = "minecraft:dirt";
                            } else {
                                if (y == level) {
                                    block = "minecraft:grass";
                                } else {
                                    block = "minecraft:air";
                                }
                            }
                        }
                    } else block = "minecraft:bedrock";
                    // Blocks are placed with x = i, y = k, z = j, matching the index layout of
                    // PalettedFormatHelper.
                    chunkData = helper.setBlockInChunk(chunkData, new PaletteEntry(block, 0), i, k, j);
                    if (y > level) chunkData = helper.setBlockInChunk(chunkData, new PaletteEntry("minecraft:air", 0), i, k, j);
                }
            }
        }
        return chunkData;
    }

    /**
     * Layout of the 10241 bytes: byte 0 stays 0 from allocation, and bytes 1 to 4096 hold one id
     * per block at i*256 + j*16 + k + 1, with k as height. Three 2048-byte regions follow, set to
     * 0, 0xff and 0.
     */
    public byte[] gen_new_chunk(int yPos, int level){
        byte[] newChunk = new byte[10241];
        for (int i = 0; i < 16; i++){
            for (int j = 0; j < 16; j++){
                for (int k = 0; k < 16; k++){
                    int block;
                    int position = i * 256 + k + j * 16 + 1;
                    int y = k + (yPos * 16);
                    if (y > 1){
                        if (y < (level - 3)){
                            block = 1;
                        } else {
                            if (y < level){
                                block = 3;
                            } else {
                                if (y ==  level){
                                    block = 2;
                                } else {
                                    block = 0;
                                }
                            }
                        }
                    } else block = 7;
                    newChunk[position] = (byte) block;
                    if (y > level) newChunk[position] = 0x00;
                }
            }
        }
        for (int i = 4097; i < 6145; i++) {
            newChunk[i] = 0x0;
        }
        for (int i = 6145; i < 8193; i++) {
            newChunk[i] = (byte) 0xff;
        }
        for (int i = 8193; i < 10241; i++) {
            newChunk[i] = 0x0;
        }
        return newChunk;
    }

    /**
     * Builds an 83200-byte column 128 blocks high. Block ids sit at b*2048 + i*128 + j with j as
     * height, followed by 16384 zero bytes, 16384 bytes of 0xff, and a tail from offset 65536 that
     * is copied from chunk or zeroed. grass sets the bands while level clears everything above it;
     * with grass 60 and level 50, heights 51 to 60 become 0, so no grass is placed.
     */
    public byte[] gen_chunk(int level, int grass, byte[] chunk){
        byte[] newChunk = new byte[83200];
        for (int b = 0; b < 16; b++) {
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 128; j++) {
                    int position = b * 128 * 16 + i * 128 + j;
                    int block;
                    if (j > 1) {
                        if (j < (grass-3)) {
                            block = 1;
                        } else {
                            if (j < grass) {
                                block = 3;
                            } else {
                                if (j == grass) {
                                    block = 2;
                                } else {
                                    block = 0;
                                }
                            }
                        }
                    } else block = 7;
                    newChunk[position] = (byte) block;
                    if (j > level) newChunk[position] = 0x00;
                }
            }
        }
        for (int i = 16 * 16 * 128; i < 16 * 16 * 128 + 16 * 16 * 64; i++) {
            newChunk[i] = 0x0;
        }
        for (int i = 16 * 16 * 128 + 16 * 16 * 64; i < 16 * 16 * 128 + 16 * 16 * 64  + 16 * 16 * 64; i++) {
            newChunk[i] = (byte) 0xff;
        }
        // Copies chunk's own bytes from offset 65536 up to its length. A chunk longer than 83200
        // throws, and a shorter one leaves the rest 0.
        if (chunk != null) {
            for (int i = 16 * 16 * 128 + 16 * 16 * 64 + 16 * 16 * 64; i < chunk.length; i++) {
                newChunk[i] = chunk[i];
            }
        } else {
            for (int i = 16 * 16 * 128 + 16 * 16 * 64 + 16 * 16 * 64; i < newChunk.length; i++) {
                newChunk[i] = 0x0;
            }
        }
        return newChunk;
    }
}
