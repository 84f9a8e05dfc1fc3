// Stand-in for Minecraft Bedrock, a host program that is not rebuilt: writes a flat world folder the
// way the game stores it (level.dat, levelname.txt, db/ through com.litl.leveldb.DB) in one of
// the three layouts the app reads, for the app's start command, its tests and anyone trying it.
package minecraft;

import com.litl.leveldb.DB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.spout.nbt.CompoundTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.LongTag;
import org.spout.nbt.ShortTag;
import org.spout.nbt.StringTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTOutputStream;

public class WorldMaker {

    /** lastOpenedWithVersion, level.dat storage version and the chunks' 0x76 version byte. */
    public enum Format {
        PALETTED(new int[]{1, 16, 0, 2}, 8, 18),   // version 8 sub-chunks with a block palette
        SUBCHUNK_V0(new int[]{1, 1, 5, 0}, 6, 4),  // version 0 sub-chunks of numeric ids
        LEGACY(new int[]{0, 16, 0, 0}, 5, 2);      // one 0x30 record per chunk column

        final int[] version;
        final int storageVersion;
        final byte chunkVersion;

        Format(int[] version, int storageVersion, int chunkVersion) {
            this.version = version;
            this.storageVersion = storageVersion;
            this.chunkVersion = (byte) chunkVersion;
        }
    }

    /** Height of the grass layer: bedrock at y 0-1, stone below SURFACE-3, dirt up to SURFACE-1, air above. */
    public static final int SURFACE = 63;
    /** Chunks written on each side of the player's chunk, so 9x9 chunks in all. */
    public static final int RADIUS = 4;

    private static final String[] NAMES = {"minecraft:air", "minecraft:stone", "minecraft:grass",
            "minecraft:dirt", null, null, null, "minecraft:bedrock"};

    /**
     * Makes worldsDir/folderName with the player at Pos (x, y, z) in dimension dimensionId
     * (0 overworld, 1 nether). Terrain is written in the overworld around the player's x and z.
     * Returns the world folder; the app's database path is that folder + "/db/".
     */
    public static File create(File worldsDir, String folderName, String levelName, Format format,
                              float x, float y, float z, int dimensionId) throws IOException {
        File folder = new File(worldsDir, folderName);
        folder.mkdirs();
        write(new File(folder, "levelname.txt"), levelName.getBytes(StandardCharsets.UTF_8));

        List<Tag> level = new ArrayList<>();
        level.add(new StringTag("LevelName", levelName));
        level.add(new IntTag("Generator", 1));
        level.add(new IntTag("StorageVersion", format.storageVersion));
        level.add(new IntTag("SpawnX", (int) Math.floor(x)));
        level.add(new IntTag("SpawnY", SURFACE + 1));
        level.add(new IntTag("SpawnZ", (int) Math.floor(z)));
        level.add(new LongTag("LastPlayed", System.currentTimeMillis() / 1000));
        List<IntTag> version = new ArrayList<>();
        for (int v : format.version) version.add(new IntTag("", v));
        level.add(new ListTag<>("lastOpenedWithVersion", IntTag.class, version));
        byte[] body = nbt(new CompoundTag("", level));
        ByteBuffer dat = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        dat.putInt(format.storageVersion).putInt(body.length).put(body);
        write(new File(folder, "level.dat"), dat.array());

        List<Tag> player = new ArrayList<>();
        player.add(new ListTag<>("Pos", FloatTag.class,
                Arrays.asList(new FloatTag("", x), new FloatTag("", y), new FloatTag("", z))));
        player.add(new ListTag<>("Rotation", FloatTag.class,
                Arrays.asList(new FloatTag("", 0f), new FloatTag("", 0f))));
        player.add(new IntTag("DimensionId", dimensionId));

        DB db = new DB(new File(folder, "db"));
        if (format == Format.LEGACY) db.open_old();
        else db.open();
        try {
            db.put("~local_player".getBytes(StandardCharsets.UTF_8), nbt(new CompoundTag("", player)));
            byte[] column = format == Format.LEGACY ? legacyColumn() : data2D();
            byte[][] subChunks = new byte[SURFACE / 16 + 1][];
            for (int s = 0; s < subChunks.length; s++) {
                subChunks[s] = format == Format.PALETTED ? palettedSubChunk(s) : subChunkV0(s);
            }
            int cx = Math.floorDiv((int) Math.floor(x), 16);
            int cz = Math.floorDiv((int) Math.floor(z), 16);
            for (int i = cx - RADIUS; i <= cx + RADIUS; i++) {
                for (int j = cz - RADIUS; j <= cz + RADIUS; j++) {
                    if (format == Format.LEGACY) {
                        db.put(key(i, j, 0x30, -1), column);
                        // Entities: none, stored as an empty record.
                        db.put(key(i, j, 0x32, -1), new byte[0]);
                    } else {
                        db.put(key(i, j, 0x2d, -1), column);
                        for (int s = 0; s < subChunks.length; s++) db.put(key(i, j, 0x2f, s), subChunks[s]);
                        db.put(key(i, j, 0x36, -1), new byte[]{2, 0, 0, 0});
                    }
                    db.put(key(i, j, 0x76, -1), new byte[]{format.chunkVersion});
                }
            }
        } finally {
            db.close();
        }
        return folder;
    }

    /** Numeric block id at height y. */
    static int block(int y) {
        if (y <= 1) return 7;
        if (y < SURFACE - 3) return 1;
        if (y < SURFACE) return 3;
        return y == SURFACE ? 2 : 0;
    }

    /** x, z as little-endian ints, the record tag, then the sub-chunk index if not negative. */
    static byte[] key(int x, int z, int tag, int subChunk) {
        ByteBuffer b = ByteBuffer.allocate(subChunk < 0 ? 9 : 10).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(x).putInt(z).put((byte) tag);
        if (subChunk >= 0) b.put((byte) subChunk);
        return b.array();
    }

    /** 256 little-endian short heights (top block) then 256 biome bytes (1, plains). */
    static byte[] data2D() {
        ByteBuffer b = ByteBuffer.allocate(768).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 256; i++) b.putShort((short) SURFACE);
        for (int i = 0; i < 256; i++) b.put((byte) 1);
        return b.array();
    }

    /** Version 0: 4096 ids at 1 + x*256 + z*16 + y, 2048 data, 2048 sky light (full), 2048 block light. */
    static byte[] subChunkV0(int s) {
        byte[] b = new byte[10241];
        for (int i = 0; i < 4096; i++) b[1 + i] = (byte) block(s * 16 + (i & 15));
        Arrays.fill(b, 6145, 8193, (byte) 0xff);
        return b;
    }

    /** 16x16x128 ids at x<<11 | z<<7 | y, 16384 data, sky light (full), block light, 256 dirty, 1024 biome bytes. */
    static byte[] legacyColumn() {
        byte[] b = new byte[83200];
        for (int i = 0; i < 32768; i++) b[i] = (byte) block(i & 127);
        Arrays.fill(b, 49152, 65536, (byte) 0xff);
        for (int i = 82176; i < 83200; i += 4) b[i] = 1; // biome id of each column
        return b;
    }

    /** Version 8, one storage: header, index words, palette count, then name/val compounds. */
    static byte[] palettedSubChunk(int s) throws IOException {
        List<String> palette = new ArrayList<>();
        int[] index = new int[4096];
        for (int i = 0; i < 4096; i++) {  // i = x*256 + z*16 + y
            String name = NAMES[block(s * 16 + (i & 15))];
            if (!palette.contains(name)) palette.add(name);
            index[i] = palette.indexOf(name);
        }
        int bits = 1;
        while ((1 << bits) < palette.size()) bits++;
        if (bits == 7) bits = 8;
        if (bits > 8) bits = 16;
        int perWord = 32 / bits;
        int words = (4096 + perWord - 1) / perWord;
        ByteBuffer b = ByteBuffer.allocate(3 + words * 4 + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 8).put((byte) 1).put((byte) (bits << 1));
        for (int w = 0; w < words; w++) {
            int word = 0;
            for (int j = 0; j < perWord && w * perWord + j < 4096; j++) {
                word |= index[w * perWord + j] << (j * bits);
            }
            b.putInt(word);
        }
        b.putInt(palette.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b.array());
        NBTOutputStream nbt = new NBTOutputStream(out, false, true);
        for (String name : palette) {
            nbt.writeTag(new CompoundTag("", Arrays.<Tag>asList(
                    new StringTag("name", name), new ShortTag("val", (short) 0))));
        }
        return out.toByteArray();
    }

    static byte[] nbt(Tag tag) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new NBTOutputStream(out, false, true).writeTag(tag);
        return out.toByteArray();
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
