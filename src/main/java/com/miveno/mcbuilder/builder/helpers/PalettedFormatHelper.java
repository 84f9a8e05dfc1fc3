/*
 * Converts block storage between a paletted form and the sub-chunk byte layout kept in the world
 * database; the paletted form is a list of distinct PaletteEntry values plus one palette index per
 * block. setBlockInChunk reuses an entry with equal id and data or appends a new one, and
 * getBlockInChunk reads back through blockIndexes; both address a 16x16x16 cube as x*256 + z*16 +
 * y. getDataFromSubChunk parses version 1 or version 8 sub-chunk bytes, first storage only, into
 * indexes and an NBT palette. writeDataToSubchunk emits the version 8, single-storage form that
 * this parser reads. Numeric ids become names through blockIds, which only the two-argument
 * constructor fills, so bytesToPaletteEntry, schematicToPalette and stringIdToByteId need that
 * constructor.
 */
package com.miveno.mcbuilder.builder.helpers;

import android.content.Context;

import com.miveno.mcbuilder.builder.classes.PaletteEntry;
import com.miveno.mcbuilder.builder.classes.PalettedChunkData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.ShortTag;
import org.spout.nbt.StringTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;
import org.spout.nbt.stream.NBTOutputStream;

public class PalettedFormatHelper {
    /**
     * Table entries from the asset, with id holding the block name and data holding its numeric
     * id; null after the no-argument constructor.
     */
    public ArrayList<PaletteEntry> blockIds;
    /**
     * Used only to open the asset file in parseBlocksId.
     */
    public Context context;

    /**
     * Leaves blockIds and context null, which is enough for the palette and sub-chunk methods that
     * never touch the table.
     */
    public PalettedFormatHelper(){};
    public PalettedFormatHelper(Context context, boolean initPalette){
        this.context = context;
        this.blockIds = parseBlocksId();
    }

    /**
     * Searches the palette in order for an entry with an equal id (by equals) and equal data; a
     * match reuses its position, otherwise the block is appended and gets the last position. The
     * chunk is changed in place and returned. Example: with palette [air/0, stone/0], stone/0
     * gives index 1, while dirt/0 is appended and gives 2.
     */
    public PalettedChunkData setBlockInChunk(PalettedChunkData chunk, PaletteEntry block, int index){
        boolean paletteContains = false;
        int i;
        for (i = 0; i < chunk.palette.size(); i++){
            if (chunk.palette.get(i).id.equals(block.id) && chunk.palette.get(i).data == block.data){
                paletteContains = true;
                break;
            }
        }
        if (!paletteContains){
            chunk.palette.add(block);
            i = chunk.palette.size()-1;
        }
        chunk.blockIndexes[index] = i;
        return chunk;
    }

    /**
     * Same as the flat-index overload, but index = x*256 + z*16 + y, so y varies fastest; (1, 3,
     * 2) gives 256 + 32 + 3 = 291. Coordinates must be 0..15 and blockIndexes must hold at least
     * 4096 entries.
     */
    public PalettedChunkData setBlockInChunk(PalettedChunkData chunk, PaletteEntry block, int x, int y, int z){
        int i, index = x * 16 * 16 + z * 16 + y;
        boolean paletteContains = false;
        for (i = 0; i < chunk.palette.size(); i++){
            if (chunk.palette.get(i).id.equals(block.id) && chunk.palette.get(i).data == block.data){
                paletteContains = true;
                break;
            }
        }
        if (!paletteContains){
            chunk.palette.add(block);
            i = chunk.palette.size()-1;
        }
        chunk.blockIndexes[index] = i;
        return chunk;
    }

    /**
     * Uses the same x*256 + z*16 + y layout as setBlockInChunk; a stored index outside the palette
     * makes get throw.
     */
    public PaletteEntry getBlockInChunk(PalettedChunkData chunk, int x, int y, int z){
        int chunkIndex = chunk.blockIndexes[x * 16 * 16 + z * 16 + y];
        return chunk.palette.get(chunkIndex);
    }

    /**
     * Rebuilds the palette by re-inserting every block, so the result holds only referenced
     * entries, in order of first use. blockIndexes is shared rather than copied, so the input
     * chunk's array ends up indexing the new palette. This works because each position is read
     * through the old palette just before that same position is overwritten.
     */
    public PalettedChunkData removeUnusedBlocks(PalettedChunkData chunk){
        ArrayList<PaletteEntry> newPalette = new ArrayList<>();
        PalettedChunkData newChunk = new PalettedChunkData();
        newChunk.blockIndexes = chunk.blockIndexes;
        newChunk.palette = newPalette;
        for (int i = 0; i < 16; i++){
            for (int j = 0; j < 16; j++){
                for (int k = 0; k < 16; k++){
                    // Loop variables are passed as x = i, y = k, z = j, so positions are visited
                    // in increasing index order.
                    newChunk = setBlockInChunk(newChunk, getBlockInChunk(chunk, i, k, j), i, k, j);
                }
            }
        }
        return newChunk;
    }

    /**
     * Does one palette lookup per byte pair and stores it at the same flat index as in the input
     * arrays. BlocksDatas must be at least as long as BlocksBytes, and blockIds must be loaded.
     */
    public PalettedChunkData schematicToPalette(byte[] BlocksBytes, byte[] BlocksDatas){
        PalettedChunkData chunk = new PalettedChunkData();
        chunk.blockIndexes = new int[BlocksBytes.length];
        for (int i = 0; i < BlocksBytes.length; i++){
            chunk = setBlockInChunk(chunk, bytesToPaletteEntry(BlocksBytes[i], BlocksDatas[i]), i);
        }
        return chunk;
    }

    public PaletteEntry bytesToPaletteEntry(byte block, byte data){
        BuilderIdConversionHelper converter = new BuilderIdConversionHelper();
        PaletteEntry entry = new PaletteEntry();
        // The data conversion receives the id as a byte, before the sign adjustment below.
        int id = converter.convertBlockId(block);
        entry.data = converter.convertDataId((byte) id, data);
        // Moves negative ids into 0..255 so they can be compared with the table ids; for example,
        // -2 becomes 254.
        if (id < 0){
            id += 256;
        }
        // Table entries keep the numeric id in data; with no match, entry.id stays as the
        // PaletteEntry constructor set it.
        for (PaletteEntry blockId : blockIds){
            if (blockId.data == id){
                entry.id = blockId.id;
                break;
            }
        }
        return entry;
    }

    /**
     * Reverse lookup by name that returns the first match. Ids above 127 come back negative
     * through the byte cast, and unknown names give 0.
     */
    public byte stringIdToByteId(String id){
        for (PaletteEntry block : blockIds){
            if (block.id.equals(id)){
                return (byte) block.data;
            }
        }
        return 0;
    }

    /**
     * The first byte selects the layout. A value of 0 is only reported. Version 1 has the storage
     * header at offset 1, and version 8 has a storage count at offset 1 and the header at offset
     * 2. For any other value, or a network-format storage, the chunk's fields stay as the
     * PalettedChunkData constructor left them.
     */
    public PalettedChunkData getDataFromSubChunk(byte[] subChunk){
        PalettedChunkData chunkData = new PalettedChunkData();
        if (subChunk[0] == 0){
            System.out.println("Chunk in legacy format");
        } else if (subChunk[0] == 1){
            byte headerBlock = subChunk[1];
            // The header's lowest bit flags network format; bits 1 to 6 give the width of each
            // palette index.
            boolean networkFormat = (headerBlock & 0b0000_0001) == 1;
            // For example, header 0x08 gives a width of 4 bits.
            byte paletteIndexBits = (byte) ((headerBlock & 0b0111_1111) >> 1);
            // Indexes never straddle two words: 4 bits gives 8 per word, and 3 bits gives 10 with
            // 2 bits left unused. A width of 0 makes this division throw ArithmeticException out
            // of the method, since it lies outside the try blocks.
            int blocksCountPerInt = 32 / paletteIndexBits;
            // Word count: 4 bits gives 4096/8 = 512. 3 bits gives 4096/10 = 409, plus one because
            // 2 bits per word are unused, so 410 words, which covers all 4096 blocks.
            int ints = 4096 / blocksCountPerInt; if (32 - blocksCountPerInt * paletteIndexBits > 0) ints++;
            // For example, 4 bits gives 15.
            int indexMask = (int) (Math.pow(2, paletteIndexBits) - 1);
            byte[] intBytes = new byte[]{0, 0, 0, 0};
            // The palette count is a 4-byte little-endian int right after the words, at offset 2 +
            // 512*4 = 2050 for 4 bits.
            System.arraycopy(subChunk, ints * 4 + 2,intBytes, 0, 4);
            int paletteCount = byteArrayToInt(intBytes);
            if (networkFormat) {
                System.out.println("Chunk in network format");
            } else { // Parse palette
                ArrayList<PaletteEntry> palette = new ArrayList<>();
                try {
                    InputStream paletteBytes = new ByteArrayInputStream(subChunk);
                    // Skips the version and header bytes, the packed words and the count, so the
                    // stream starts at the first palette compound.
                    paletteBytes.skip(2 + 4 + (ints * 4));
                    NBTInputStream nbtStream = new NBTInputStream(paletteBytes, false, true);
                    for (int i = 0; i < paletteCount; i++) {
                        CompoundTag rawPaletteEntry = (CompoundTag) nbtStream.readTag();
                        PaletteEntry blockName = new PaletteEntry();
                        // Only the name and val tags are read. A missing tag leaves that field
                        // unset, and a tag of another type throws, which ends palette parsing.
                        for (Tag tag : rawPaletteEntry.getValue()) {
                            String key = tag.getName();
                            if (key.equals("name")) {
                                blockName.id = ((StringTag) tag).getValue();
                            }
                            if (key.equals("val")) {
                                blockName.data = ((ShortTag) tag).getValue();
                            }
                        }
                        palette.add(blockName);
                    }
                    chunkData.palette = palette;
                } catch (Exception e){
                    e.printStackTrace();
                } // Parse block indexes
                try {
                    int[] indexes = new int[4096];
                    for (int i = 0; i < 16; i++) {
                        for (int j = 0; j < 16; j++) {
                            for (int k = 0; k < 16; k++){
                                // Positions follow storage order, i*256 + j*16 + k, which is the
                                // order getBlockInChunk reads with x = i, z = j, y = k.
                                int blockPosition = i * 16 * 16 + j * 16 + k;
                                int intIndex = blockPosition / blocksCountPerInt;
                                intBytes = new byte[]{0, 0, 0 ,0};
                                System.arraycopy(subChunk, 2 + intIndex * 4, intBytes, 0, 4);
                                int rawIndex = byteArrayToInt(intBytes);
                                int blockInIntIndex = blockPosition - intIndex * blocksCountPerInt;
                                int shift = blockInIntIndex * paletteIndexBits;
                                // Shift binds tighter than &, so the mask is moved to the slot
                                // before masking. Example at 4 bits: position 19 lies in word 2,
                                // slot 3, shift 12, so it reads bits 12 to 15 of that word.
                                int indexInPalette = (rawIndex & indexMask << shift) >>> shift;
                                // The break leaves only the innermost loop, so the rest of that
                                // column keeps 0 and parsing continues with the next column.
                                if (indexInPalette >= paletteCount){
                                    System.out.println("Error: result > paletteCount");
                                    break;
                                }
                                indexes[blockPosition] = indexInPalette;
                            }
                        }
                    }
                    chunkData.blockIndexes = indexes;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (subChunk[0] == 8){
            // Only storage 0 is parsed; any further storages are counted but skipped.
            byte storages = subChunk[1];
            for (int i = 0; i < storages; i++) {
                if (i == 0) {
                    byte headerBlock = subChunk[2];
                    boolean networkFormat = (headerBlock & 0b0000_0001) == 1;
                    byte paletteIndexBits = (byte) ((headerBlock & 0b0111_1111) >> 1);
                    int blocksCountPerInt = 32 / paletteIndexBits;
                    int ints = 4096 / blocksCountPerInt; if (32 - blocksCountPerInt * paletteIndexBits > 0) ints++;
                    int indexMask = (int) (Math.pow(2, paletteIndexBits) - 1);
                    byte[] intBytes = new byte[]{0, 0, 0, 0};
                    // Offsets in this branch are one byte later than in the version 1 branch
                    // because of the storage-count byte.
                    System.arraycopy(subChunk, ints * 4 + 3,intBytes, 0, 4);
                    int paletteCount = byteArrayToInt(intBytes);
                    if (networkFormat) {
                        System.out.println("Chunk in network format");
                    } else { // Parse palette
                        ArrayList<PaletteEntry> palette = new ArrayList<>();
                        try {
                            InputStream paletteBytes = new ByteArrayInputStream(subChunk);
                            paletteBytes.skip(2 + 4 + (ints * 4) + 1);
                            NBTInputStream nbtStream = new NBTInputStream(paletteBytes, false, true);
                            for (int j = 0; j < paletteCount; j++) {
                                CompoundTag rawPaletteEntry = (CompoundTag) nbtStream.readTag();
                                PaletteEntry blockName = new PaletteEntry();
                                for (Tag tag : rawPaletteEntry.getValue()) {
                                    String key = tag.getName();
                                    if (key.equals("name")) {
                                        blockName.id = ((StringTag) tag).getValue();
                                    }
                                    if (key.equals("val")) {
                                        blockName.data = ((ShortTag) tag).getValue();
                                    }
                                }
                                palette.add(blockName);
                            }
                            chunkData.palette = palette;
                        } catch (Exception e){
                            e.printStackTrace();
                        } // Parse block indexes
                        try {
                            int[] indexes = new int[4096];
                            for (int j = 0; j < 16; j++) {
                                for (int k = 0; k < 16; k++) {
                                    for (int l = 0; l < 16; l++){
                                        int blockPosition = j * 16 * 16 + k * 16 + l;
                                        int intIndex = blockPosition / blocksCountPerInt;
                                        intBytes = new byte[]{0, 0, 0 ,0};
                                        System.arraycopy(subChunk, 2 + 1 + intIndex * 4, intBytes, 0, 4);
                                        int rawIndex = byteArrayToInt(intBytes);
                                        int blockInIntIndex = blockPosition - intIndex * blocksCountPerInt;
                                        int shift = blockInIntIndex * paletteIndexBits;
                                        int indexInPalette = (rawIndex & indexMask << shift) >>> shift;
                                        if (indexInPalette >= paletteCount){
                                            System.out.println("Error: result > paletteCount");
                                            break;
                                        }
                                        indexes[blockPosition] = indexInPalette;
                                    }
                                }
                            }
                            chunkData.blockIndexes = indexes;
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return chunkData;
    }

    /**
     * Writes version 8 with one storage: a header byte, packed little-endian index words, the
     * palette count, then one NBT compound per palette entry. This is the layout the version 8
     * branch of getDataFromSubChunk reads.
     */
    public byte[] writeDataToSubchunk(PalettedChunkData chunkData){
        List<Byte> subChunk = new ArrayList<>();

        subChunk.add((byte) 8);
        subChunk.add((byte) 1); // Storages

        int paletteSize = chunkData.palette.size();
        int paletteBits = 0;
        // The width is chosen from the palette size; for example, 10 entries gives 4 bits and 100
        // gives 8. Width 7 is never chosen, and a size above 65536 leaves 0, which makes the
        // division below throw.
        if (paletteSize >= 0 && paletteSize <= 1) paletteBits = 1;
        else if (paletteSize >= 2 && paletteSize <= 3) paletteBits = 2;
        else if (paletteSize >= 4 && paletteSize <= 7) paletteBits = 3;
        else if (paletteSize >= 8 && paletteSize <= 15) paletteBits = 4;
        else if (paletteSize >= 16 && paletteSize <= 31) paletteBits = 5;
        else if (paletteSize >= 32 && paletteSize <= 63) paletteBits = 6;
        else if (paletteSize >= 64 && paletteSize <= 255) paletteBits = 8;
        else if (paletteSize >= 255 && paletteSize <= 65536) paletteBits = 16;

        // The low bit is left 0, marking the storage as not network format, so the reader takes
        // its palette path.
        subChunk.add((byte) ((paletteBits << 1)));
        int blocksCountPerInt = 32 / paletteBits;
        int ints = 4096 / blocksCountPerInt; if (32 - blocksCountPerInt * paletteBits > 0) ints++;
        int indexMask = (int) (Math.pow(2, paletteBits) - 1);

        int blockPos = 0;
        // Each word holds blocksCountPerInt indexes, filled from its lowest bits up. blockPos
        // stops at 4096, so the last word is zero-padded; at 3 bits, 410 words are written and the
        // last holds 4096 - 409*10 = 6 indexes. Masked slots never overlap, so += packs them
        // exactly as a bitwise or would.
        for (int i = 0; i < ints; i++){
            int rawIndex = 0;
            for (int j = 0; j < blocksCountPerInt && blockPos < 4096; j++, blockPos++){
                rawIndex += (chunkData.blockIndexes[blockPos] & indexMask) << (j * paletteBits);
            }

            byte[] intBytes = intToByteArray(rawIndex);

            for (byte b : intBytes) {
                subChunk.add(b);
            }
        }

        // The count follows the words, where the reader expects it.
        byte[] paletteCountBytes = intToByteArray(paletteSize);
        for (byte countByte : paletteCountBytes) subChunk.add(countByte);

        byte[] list = new byte[subChunk.size()];

        for (int i = 0; i < subChunk.size(); i++){
            list[i] = subChunk.get(i);
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            os.write(list);

            // The palette is appended to the same output after the header bytes. Closing a
            // ByteArrayOutputStream has no effect, so toByteArray still works after close. On
            // failure, the bytes written so far are returned.
            NBTOutputStream nbtStream = new NBTOutputStream(os, false, true);
            for (int i = 0; i < paletteSize; i++) {
                nbtStream.writeTag(createCompound(chunkData.palette.get(i)));
            }
            nbtStream.close();
        } catch (Exception e){
            e.printStackTrace();
        }
        return os.toByteArray();
    }

    /**
     * Produces an unnamed compound with the name and val tags that getDataFromSubChunk reads; data
     * is narrowed to short.
     */
    public CompoundTag createCompound(PaletteEntry e){
        StringTag name = new StringTag("name", e.id);
        ShortTag data = new ShortTag("val", (short) e.data);
        List<Tag> compoundTagValues = new ArrayList<>();
        compoundTagValues.add(name);
        compoundTagValues.add(data);
        return new CompoundTag("", compoundTagValues);
    }

    /**
     * Little-endian order: 0x01020304 becomes {4, 3, 2, 1}.
     */
    public static byte[] intToByteArray(int i) {
        byte[] result = new byte[4];
        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[3] = (byte) ((i >> 24) & 0xFF);
        return (result);
    }

    /**
     * Inverse of intToByteArray. Each byte is masked to 0..255 before shifting, so {-1, -1, -1,
     * -1} gives -1. The array needs at least 4 bytes.
     */
    public int byteArrayToInt(byte[] array){
        int result = 0;
        for (int i = 0; i < 4; i++){
            result += (array[i] & 0xFF | 0) << (i * 8);
        }
        return result;
    }

    /**
     * Reads the whole asset as one string, parses it as a JSON array, and keeps each object that
     * has an id as a PaletteEntry of its name and id. It needs context; on any failure, the
     * entries gathered so far, possibly none, are returned.
     */
    public ArrayList<PaletteEntry> parseBlocksId(){
        ArrayList<PaletteEntry> blocksId = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("runtimeid_table.json");
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
            is.close();
            JSONArray array = new JSONArray(total.toString());
            for (int i = 0; i < array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                // Objects without an id key are skipped; one without a name throws and ends the
                // loop.
                if (obj.has("id"))
                    blocksId.add(new PaletteEntry(obj.getString("name"), obj.getInt("id")));
            }
            return blocksId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blocksId;
    }
}
