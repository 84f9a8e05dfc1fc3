/*
 * Places block structures read from schematic files into a world save kept in a LevelDB database,
 * and reads that save to find the player, sample the terrain and draw a minimap. check_chunks must
 * run first: it picks how to open the database, reads the player position and finds the first
 * chunk record. That record decides between 128-tall columns under 9-byte keys and 16-tall
 * sub-chunks under 10-byte keys, and it is kept as a template. build_house and build_house1 then
 * load a schematic, rotate it if needed, cut it into per-chunk pieces and pass each piece to one
 * of the two lightner methods. Those methods copy block codes and packed data nibbles into chunk
 * records and append tile entity records. Every method shares the static db handle and instance
 * fields such as coords, av_height, start_height, blocks and data1, so calls on one Builder must
 * not overlap.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.litl.leveldb.DB;
import com.litl.leveldb.Iterator;
import com.litl.leveldb.WriteBatch;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jnbt.ByteArrayTag;
import org.jnbt.CompoundTag;
import org.jnbt.ListTag;
import org.jnbt.NBTInputStream;
import org.jnbt.ShortTag;
import org.spout.nbt.ByteTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.StringTag;
import org.spout.nbt.stream.NBTOutputStream;

/**
 * Holds the settings and scratch state for one world path. The entry points (check_chunks, the
 * height checks, minimap and the two builds) open the shared db themselves. The lightners,
 * gen_lower_chunks, getData2D and the tile entity helpers expect a handle their caller has already
 * opened.
 */
public class Builder {

    /**
     * Static, so every Builder instance shares one handle. Each entry point assigns a new DB to
     * it, and check_heigth and new_check_heigth close theirs before build_house opens the next
     * one.
     */
    private static DB db = null;
    /**
     * Schematic extents kept as boxed Shorts; arithmetic on them unboxes, so a schematic must be
     * loaded before any split or rotation. rotateS replaces all three with the rotated extents.
     */
    Short width;
    Short height;
    Short length;
    /**
     * Block codes in schematic order, index (y * length + z) * width + x. The lightners change
     * entries in place while they copy, so each build rereads the file rather than reusing an
     * earlier array.
     */
    byte[] blocks;
    /**
     * Data values in the same order as blocks; the lightners pack two vertically adjacent values
     * into one byte.
     */
    byte[] data1;

    /**
     * Chunk coordinates of the build origin, found by floor division in the builds. The lightners,
     * getData2D and the tile entity writers add piece indexes to them to address records.
     */
    Coords coords;
    Coords first_chunk;
    /**
     * Name of the file build_house is placing; the lightners test it for the two special names.
     * build_house resets it to a single space on every exit.
     */
    String kostil_filename;
    /**
     * Number of 16-block spans each extent needs, rounded up; only used to size the scratch arrays
     * of the split.
     */
    int x_chunk;
    int z_chunk;
    int y_chunk;

    /**
     * In-chunk offset of the origin: 0 to 15 for non-negative coordinates and 1 to 16 for negative
     * ones. Each lightner recomputes these from its Point_Coords argument.
     */
    int x_start;
    int z_start;
    int y_start;

    /**
     * Template records taken from the first chunk check_chunks finds. sampleChunk is its block
     * record; sampleVersion and sampleData2D are its tag-118 and tag-45 records (new layout only).
     * gen_chunk, getData2D, gen_lower_chunks and the height fallbacks copy from them, so
     * check_chunks must run first.
     */
    byte[] sampleChunk;
    byte[] sampleVersion;
    byte[] sampleData2D;
    /**
     * Surface level that gen_chunk and gen_new_chunk use when they synthesize missing terrain; the
     * builds set it from a height scan, or to 3 when isworldf is set.
     */
    int av_height;
    /**
     * Absolute Y of the build origin. The 128-tall layout writes from this level upward, and
     * gen_chunk clears every level above it.
     */
    int start_height;
    ListTag cpp;
    /**
     * Codes the lightners replace with 0, together with data 0.
     */
    int[] dis_blocks;
    /**
     * Filled by check_chunks from the player record; minimap centres its grid on the chunk that
     * holds it.
     */
    public Point_Coords player_coords;
    /**
     * Set by check_chunks from the player record's DimensionId: true for any non-zero value.
     */
    boolean player_in_nether_ex;
    /**
     * Error flag. Failed check_chunks, schematic reads and database passes set it. Successful
     * check_chunks and build passes clear it.
     */
    boolean player_in_mcpe_ex;
    /**
     * Chooses db.open() over db.open_old() in every method that opens the database; set by
     * getVersionInfo.
     */
    boolean newmcpe;
    String versionName;
    int versionCode;
    /**
     * Rotation applied by rotateS after each schematic load; the constructor sets NONE, which
     * leaves the schematic as read.
     */
    EnumFacing rotation_state;
    Context myContext;
    /**
     * Path of the world's database directory. check_world expects it to contain "/db" and looks
     * for level.dat in the directory above it.
     */
    String map_path;
    /**
     * Result of check_world; when set, both builds skip the height scan and use a surface level of
     * 3.
     */
    boolean isworldf;
    /**
     * True when check_chunks found a 10-byte sub-chunk key first. It decides which layout every
     * later build, minimap and piston record uses.
     */
    boolean newversion = false;
    /**
     * Scratch value shared by the lightners for data arithmetic; byteValue keeps only its low 8
     * bits.
     */
    Integer dataValue = 0;
    /**
     * Type bytes appended to chunk keys: 47 marks sub-chunk block records and 48 marks 128-tall
     * block records. 118 marks the per-column record copied from sampleVersion, and 49 marks tile
     * entity records.
     */
    private static final byte NEW_BLOCK_DATA = 47;
    private static final byte BLOCK_DATA = 48;
    private static final byte TYPE_DATA = 118;
    private static final byte TILE_DATA = 49;
    /**
     * Key lengths tell the layouts apart: x and z as little-endian ints plus a type byte, or plus
     * a type byte and a sub-chunk index.
     */
    private static final int KEY_SIZE = 9;
    private static final int NEW_KEY_SIZE = 10;
    private static final byte ENTITY_DATA = 50;

    /**
     * Only NONE skips rotation. DOWN has its own data tables in rotateS, and the other five share
     * a second set.
     */
    enum EnumFacing {
        NONE, DOWN, UP, NORTH, SOUTH, WEST, EAST
    }

    /**
     * Carries rotated extents: x is width, y is height and z is length, as rotatePos and rotateS
     * read them.
     */
    public class Vec3i {
        public int x;
        public int y;
        public int z;

        public Vec3i() {
            this(0, 0, 0);
        }

        public Vec3i(int x, int y, int z) {
            set(x, y, z);
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getZ() {
            return z;
        }

        public void set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * The two-argument constructor leaves yy at 0.
     */
    public class Coords {
        int xx;
        int zz;
        int yy;

        Coords(int x, int z) {
            xx = x;
            zz = z;
        }

        Coords(int x, int y, int z) {
            xx = x;
            yy = y;
            zz = z;
        }

    }

    /**
     * Example: cx 1, cz -1 and key 48 give the bytes 01 00 00 00 FF FF FF FF 30.
     */
    public static byte[] compileKey(int cx, int cz, byte key) {
        return ByteBuffer.allocate(KEY_SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(cx).putInt(cz).put(key).array();
    }

    /**
     * The last byte is the sub-chunk index; callers cast ints to byte, so an index above 127 wraps
     * to a negative byte.
     */
    public static byte[] compileNewKey(int cx, int cz, byte key1, byte key2) {
        return ByteBuffer.allocate(NEW_KEY_SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(cx).putInt(cz).put(key1).put(key2).array();
    }

    /**
     * Plain map lookup by key. It returns null when the key is absent, and the tag type is
     * enforced only by the caller's cast, which throws ClassCastException on a mismatch.
     */
    private static org.jnbt.Tag getChildTag(Map<String, org.jnbt.Tag> items, String key,
                                            Class<? extends org.jnbt.Tag> expected) {
        return items.get(key);
    }


    /**
     * Only stores settings and defaults; nothing reads the database until check_chunks runs.
     */
    Builder(String mp, Context context) {
        myContext = context;
        map_path = mp;
        coords = new Coords(0, 0);
        rotation_state = EnumFacing.NONE;
        newmcpe = false;
        versionName = "";
        versionCode = -1;
        isworldf = false;
        // Values come in pairs of a code and its signed-byte form, such as 130 and -126 or 137 and
        // -119. blocks[] holds signed bytes, so of this list only 36, 84 and the negative entries
        // can be equal to a block code.
        dis_blocks = new int[]{36, 84, 130, -126, 137, -119, 166, -90, 168, -88, 169, -87, 176, -80, 177, -79};
        player_coords = new Point_Coords();
    }

    /**
     * Reads the installed game package's version by package name. If the package is missing, the
     * stack trace is printed and versionCode and newmcpe keep their earlier values. After
     * construction that means -1 and false, so the database is opened with open_old.
     */
    private void getVersionInfo() {

        PackageInfo pInfo = null;
        try {
            pInfo = myContext.getPackageManager().getPackageInfo("com.mojang.minecraftpe", 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A code above this threshold selects db.open(). Nothing sets newmcpe back to false once
        // it is true.
        if (versionCode > 871010501) newmcpe = true;
        System.out.println(String.format("Version name = %s \n" + "Version code = %d", versionName, versionCode));
    }

    /**
     * Expects a list of at least three FloatTags in x, y, z order. A shorter list throws
     * IndexOutOfBoundsException, and another tag type throws ClassCastException.
     */
    public static Vector3f readVector(org.spout.nbt.ListTag tag) {
        @SuppressWarnings("unchecked")
        List<org.spout.nbt.Tag> list = tag.getValue();
        float posX = ((FloatTag) list.get(0)).getValue();
        float posY = ((FloatTag) list.get(1)).getValue();
        float posZ = ((FloatTag) list.get(2)).getValue();
        return new Vector3f(posX, posY, posZ);
    }

    /**
     * Swaps two extents for each axis pair. UP and DOWN swap width and length, NORTH and SOUTH
     * swap width and height, and WEST and EAST swap height and length. Example: width 3, height 5,
     * length 7 under EAST become width 3, height 7, length 5. NONE falls through to 0, 0, 0.
     */
    private Vec3i rotateDimensions(EnumFacing rotation, int width, int height, int length) {
        Vec3i vec3i = new Vec3i();
        switch (rotation) {
            case UP:
            case DOWN:
                vec3i = new Vec3i(length, height, width);
                break;
            case SOUTH:
            case NORTH:
                vec3i = new Vec3i(height, width, length);
                break;
            case WEST:
            case EAST:
                vec3i = new Vec3i(width, length, height);
                break;
        }
        return vec3i;
    }

    /**
     * Decodes index i with the current width and length fields and re-encodes it in the rotated
     * extents. It must run before rotateS overwrites those fields. Example: width 4 and length 3
     * turn i = 17 into x 1, y 1, z 1.
     */
    private int rotatePos(int i, EnumFacing rotation, Vec3i vec3i) {
        int newPos = 0;
        int x = (i % width);
        int y = (i / width / length);
        int z = (i - x) / width - y * length;
        switch (rotation) {
            case UP:
                // New x is the mirrored old z and new z is the old x. Example: old width 4, height
                // 2, length 3 give new extents 3, 2, 4. The cell x 1, y 1, z 1 lands at (1 * 4 +
                // 1) * 3 + 3 - 1 - 1 = 16.
                newPos = (y * vec3i.getZ() + x) * vec3i.getX() + vec3i.getX() - 1 - z;
                break;
            case DOWN:
                // New x is the old z and new z is the mirrored old x, the opposite turn to UP.
                newPos = (y * vec3i.getZ() + vec3i.getZ() - 1 - x) * vec3i.getX() + z;
                break;
            case NORTH:
                // New x is the mirrored old y and new y is the old x; z is kept.
                newPos = (x * vec3i.getZ() + z) * vec3i.getX() + vec3i.getX() - 1 - y;
                break;
            case SOUTH:
                // New y is the mirrored old x and new x is the old y; z is kept.
                newPos = ((vec3i.getY() - 1 - x) * vec3i.getZ() + z) * vec3i.getX() + y;
                break;
            case WEST:
                // New y is the mirrored old z and new z is the old y; x is kept.
                newPos = ((vec3i.getY() - 1 - z) * vec3i.getZ() + y) * vec3i.getX() + x;
                break;
            case EAST:
                // New z is the mirrored old y and new y is the old z; x is kept.
                newPos = (z * vec3i.getZ() + vec3i.getZ() - 1 - y) * vec3i.getX() + x;
                break;
        }
        return newPos;
    }

    /**
     * Places a schematic from the assets at block coordinates. It derives the target chunk and
     * in-chunk offset, reads and rotates the schematic, splits it into per-chunk pieces and writes
     * each piece in the world's layout. check_chunks must have run. Status goes through logger
     * module 2, and a failed read or DB pass sets player_in_mcpe_ex.
     */
    public void build_house(String file, Point_Coords coordinates) {
        kostil_filename = file;
        // Either of these two names shifts the placement up one level. The increment changes the
        // caller's Point_Coords; null coordinates skip it and are reported below.
        if (coordinates != null && ((kostil_filename.contains("plan_10_0.schematic")) | (kostil_filename.contains("plan_10_1.schematic"))))
            coordinates.yy++;
        if (coordinates != null) {
            // Floor division into chunk coordinates: -20 gives -20 / 16 - 1 = -2, while 20 gives
            // 1.
            coords.xx = (coordinates.xx >= 0) ? (coordinates.xx / 16) : (coordinates.xx / 16 - 1);
            coords.zz = (coordinates.zz >= 0) ? (coordinates.zz / 16) : (coordinates.zz / 16 - 1);
            coords.yy = (coordinates.yy >= 0) ? (coordinates.yy / 16) : (coordinates.yy / 16 - 1);
            // The absolute Y is kept apart from the chunk Y; the 128-tall path writes from this
            // level, and gen_chunk clears above it.
            start_height = coordinates.yy;
            // The height scan runs before this method opens the DB, because both check methods
            // open and close the shared static handle themselves.
            if (isworldf) av_height = 3;
            else {
                if (newversion) {
                    av_height = new_check_heigth(coords.xx, coords.zz);
                } else {
                    av_height = check_heigth(coords.xx, coords.zz); // Average height
                }
            }
            try (InputStream is2 = myContext.getAssets().open(file)) {
                // Reads the schematic from the app assets; build_house1 reads the same tags from a
                // file path. Blocks, Data, Width, Height and Length are required. A missing file
                // or a missing or differently typed tag is logged, sets player_in_mcpe_ex and
                // ends the build before the DB is opened.
                NBTInputStream nbtReader = new NBTInputStream(is2);
                Map<String, org.jnbt.Tag> items = ((CompoundTag) nbtReader.readTag()).getValue();
                blocks = (byte[]) getChildTag(items, "Blocks", ByteArrayTag.class).getValue();
                data1 = (byte[]) getChildTag(items, "Data", ByteArrayTag.class).getValue();
                width = (short) getChildTag(items, "Width", ShortTag.class).getValue();
                height = (short) getChildTag(items, "Height", ShortTag.class).getValue();
                length = (short) getChildTag(items, "Length", ShortTag.class).getValue();
                nbtReader.close();
                is2.close();
                // Rotation runs before the chunk counts and the split below, so those use the
                // rotated extents.
                rotateS(rotation_state, width, height, length);
            } catch (Exception e) {
                logger(2, 2, e);
                player_in_mcpe_ex = true;
                kostil_filename = " ";
                return;
            }
            // Ceiling division, for example width 30 gives 1 + 1 = 2; these counts only size the
            // split arrays.
            x_chunk = ((width / 16) + ((width % 16 != 0) ? 1 : 0));
            z_chunk = ((length / 16) + ((length % 16 != 0) ? 1 : 0));
            y_chunk = ((height / 16) + ((height % 16 != 0) ? 1 : 0));

            // Offset that pairs with the floor division above: -20 gives 16 - 4 = 12, and -2 * 16
            // + 12 = -20 again.
            x_start = (coordinates.xx >= 0) ? Math.abs((coordinates.xx % 16)) : 16 - Math.abs((coordinates.xx % 16));
            z_start = (coordinates.zz >= 0) ? Math.abs((coordinates.zz % 16)) : 16 - Math.abs((coordinates.zz % 16));
            y_start = (coordinates.yy >= 0) ? Math.abs((coordinates.yy % 16)) : 16 - Math.abs((coordinates.yy % 16));
            System.out.println("Coords, X: " + coordinates.xx + " Y: " + coordinates.zz);
            System.out.println("Logger, X: " + x_chunk);
            System.out.println("Logger, Z: " + z_chunk);
            int[] x_s;
            int[] z_s;
            int[] x_off;
            int[] z_off;
            int k;
            int n;
            try {
                // Opened once for the whole build. Every lightner, gen_lower_chunks and getData2D
                // call below uses this handle, and it is closed on both exits of the try.
                db = new DB(new File(map_path));
                if (newmcpe) {
                    db.open();
                } else {
                    db.open_old();
                }
                //Calculation of the true sizes of chunks
                n = 1;
                // The first piece runs from the offset to the chunk edge, clamped to the width;
                // later pieces are 16 wide and the last takes the rest. Example: width 30 and
                // x_start 12 give sizes 4, 16, 10 at offsets 0, 4, 20. An offset start adds at
                // most one piece, so x_chunk + 1 entries are enough.
                int[] sx = new int[x_chunk + 1];
                sx[0] = 16 - x_start;
                if (sx[0] > width) sx[0] = width;
                k = sx[0];
                int[] ox = new int[x_chunk + 2];
                ox[0] = 0;
                // Stops when k reaches the width exactly, since the sizes sum to it. A width of 0
                // leaves one piece of size 0.
                for (; k != width; n++) {
                    sx[n] = (k + 16 < width) ? (16) : (width - k);
                    ox[n] = k;
                    k += sx[n];
                }
                // Copies only the n used entries, so x_s.length is the piece count the lightners
                // use for their first and last piece tests.
                x_s = new int[n];
                x_off = new int[n];
                for (int i = 0; i < n; i++) {
                    x_s[i] = sx[i];
                    x_off[i] = ox[i];
                }
                n = 1;
                // Same split along z, with z_start and the length.
                int[] sz = new int[z_chunk + 1];
                int[] oz = new int[z_chunk + 2];
                oz[0] = 0;
                sz[0] = 16 - z_start;
                if (sz[0] > length) sz[0] = length;
                k = sz[0];
                for (; k != length; n++) {
                    sz[n] = (k + 16 < length) ? (16) : (length - k);
                    oz[n] = k;
                    k += sz[n];
                }
                z_s = new int[n];
                z_off = new int[n];
                for (int i = 0; i < n; i++) {
                    z_s[i] = sz[i];
                    z_off[i] = oz[i];
                }
                // The sub-chunk layout also splits the height into 16-tall pieces from y_start.
                // The 128-tall layout covers the whole height in one pass per column.
                if (newversion) {
                    int[] y_s;
                    int[] y_off;
                    n = 1;
                    int[] sy = new int[y_chunk + 1];
                    int[] oy = new int[y_chunk + 2];
                    oy[0] = 0;
                    sy[0] = 16 - y_start;
                    if (sy[0] > height) sy[0] = height;
                    k = sy[0];
                    for (; k != height; n++) {
                        sy[n] = (k + 16 < height) ? (16) : (height - k);
                        oy[n] = k;
                        k += sy[n];
                    }
                    y_s = new int[n];
                    y_off = new int[n];
                    for (int i = 0; i < n; i++) {
                        y_s[i] = sy[i];
                        y_off[i] = oy[i];
                    }
                    // Every piece is written before the heightmaps are rebuilt. With j outermost,
                    // the bottom layer runs first, and that layer is where missing sub-chunks
                    // below the structure are filled.
                    for (int j = 0; j < y_s.length; j++)
                        for (int i = 0; i < x_s.length; i++)
                            for (int b = 0; b < z_s.length; b++)
                                new_mongolian_chunk_lightner(width, length, height, x_s, y_s, z_s, x_off, y_off, z_off, i, j, b, coordinates);
                    // getData2D runs only after all pieces are stored, so its per-column heights
                    // include the blocks just written.
                    for (int i = 0; i < x_s.length; i++)
                        for (int l = 0; l < z_s.length; l++)
                            getData2D(i, l);

                } else {
                    // One call per column piece; each call covers the structure's whole height,
                    // cut off at level 128.
                    for (int i = 0; i < x_s.length; i++) {
                        for (int l = 0; l < z_s.length; l++) {
                            mongolian_chunk_lightner(width, length, height, x_s, z_s, x_off, z_off, i, l, coordinates);
                        }
                    }
                }
                // Reached only when nothing escaped the loops. Errors inside a lightner or
                // getData2D are caught and printed there and do not reach this point.
                player_in_mcpe_ex = false;
                db.close();
                logger(2, 0, null);

            } catch (Exception e) {
                // The handle is closed here as well. Pieces already put stay in the database.
                logger(2, 2, e);
                player_in_mcpe_ex = true;
                db.close();
            }
        } else {
            // Null coordinates log status 1, Not found, for the builder module, and nothing is
            // read or written.
            logger(2, 1, null);
        }
        // After this the lightners' name checks stop matching until the next build_house call.
        kostil_filename = " ";

    }
    /**
     * Same placement as build_house, but the schematic comes from a file path and the one-level
     * shift for the two special names is skipped. It does not set kostil_filename, so the
     * lightners test whatever build_house last left there.
     */
    public void build_house1(String file, Point_Coords coordinates) {
        if (coordinates != null) {
            coords.xx = (coordinates.xx >= 0) ? (coordinates.xx / 16) : (coordinates.xx / 16 - 1);
            coords.yy = (coordinates.yy >= 0) ? (coordinates.yy / 16) : (coordinates.yy / 16 - 1);
            coords.zz = (coordinates.zz >= 0) ? (coordinates.zz / 16) : (coordinates.zz / 16 - 1);
            start_height = coordinates.yy;
            // A set isworldf skips the scan and fixes the synthesized surface at level 3.
            if (isworldf) av_height = 3;
            else {
                if (newversion) {
                    av_height = new_check_heigth(coords.xx, coords.zz);
                } else {
                    av_height = check_heigth(coords.xx, coords.zz); // Average height
                }
            }
            // A failed read returns here with kostil_filename unchanged and the DB never opened.
            try (InputStream is2 = new FileInputStream(file)) {
                NBTInputStream nbtReader = new NBTInputStream(is2);
                Map<String, org.jnbt.Tag> items = ((CompoundTag) nbtReader.readTag()).getValue();
                blocks = (byte[]) getChildTag(items, "Blocks", ByteArrayTag.class).getValue();
                data1 = (byte[]) getChildTag(items, "Data", ByteArrayTag.class).getValue();
                width = (short) getChildTag(items, "Width", ShortTag.class).getValue();
                height = (short) getChildTag(items, "Height", ShortTag.class).getValue();
                length = (short) getChildTag(items, "Length", ShortTag.class).getValue();
                nbtReader.close();
                is2.close();
                rotateS(rotation_state, width, height, length);
            } catch (Exception e) {
                logger(2, 2, e);
                player_in_mcpe_ex = true;
                return;
            }
            // From here the steps match build_house: counts, offsets, split, one DB pass over all
            // pieces, then the heightmaps in the sub-chunk layout.
            x_chunk = ((width / 16) + ((width % 16 != 0) ? 1 : 0));
            z_chunk = ((length / 16) + ((length % 16 != 0) ? 1 : 0));
            y_chunk = ((height / 16) + ((height % 16 != 0) ? 1 : 0));

            x_start = (coordinates.xx >= 0) ? Math.abs((coordinates.xx % 16)) : 16 - Math.abs((coordinates.xx % 16));
            z_start = (coordinates.zz >= 0) ? Math.abs((coordinates.zz % 16)) : 16 - Math.abs((coordinates.zz % 16));
            y_start = (coordinates.yy >= 0) ? Math.abs((coordinates.yy % 16)) : 16 - Math.abs((coordinates.yy % 16));
            System.out.println("Coords, X: " + coordinates.xx + " Y: " + coordinates.zz);
            System.out.println("Logger, X: " + x_chunk);
            System.out.println("Logger, Z: " + z_chunk);
            int[] x_s;
            int[] z_s;
            int[] x_off;
            int[] z_off;
            int k;
            int n;
            try {
                db = new DB(new File(map_path));
                if (newmcpe) {
                    db.open();
                } else {
                    db.open_old();
                }
                //Calculation of the true sizes of chunks
                n = 1;
                int[] sx = new int[x_chunk + 1];
                sx[0] = 16 - x_start;
                if (sx[0] > width) sx[0] = width;
                k = sx[0];
                int[] ox = new int[x_chunk + 2];
                ox[0] = 0;
                for (; k != width; n++) {
                    sx[n] = (k + 16 < width) ? (16) : (width - k);
                    ox[n] = k;
                    k += sx[n];
                }
                x_s = new int[n];
                x_off = new int[n];
                for (int i = 0; i < n; i++) {
                    x_s[i] = sx[i];
                    x_off[i] = ox[i];
                }
                n = 1;
                int[] sz = new int[z_chunk + 1];
                int[] oz = new int[z_chunk + 2];
                oz[0] = 0;
                sz[0] = 16 - z_start;
                if (sz[0] > length) sz[0] = length;
                k = sz[0];
                for (; k != length; n++) {
                    sz[n] = (k + 16 < length) ? (16) : (length - k);
                    oz[n] = k;
                    k += sz[n];
                }
                z_s = new int[n];
                z_off = new int[n];
                for (int i = 0; i < n; i++) {
                    z_s[i] = sz[i];
                    z_off[i] = oz[i];
                }
                if (newversion) {
                    int[] y_s;
                    int[] y_off;
                    n = 1;
                    int[] sy = new int[y_chunk + 1];
                    int[] oy = new int[y_chunk + 2];
                    oy[0] = 0;
                    sy[0] = 16 - y_start;
                    if (sy[0] > height) sy[0] = height;
                    k = sy[0];
                    for (; k != height; n++) {
                        sy[n] = (k + 16 < height) ? (16) : (height - k);
                        oy[n] = k;
                        k += sy[n];
                    }
                    y_s = new int[n];
                    y_off = new int[n];
                    for (int i = 0; i < n; i++) {
                        y_s[i] = sy[i];
                        y_off[i] = oy[i];
                    }
                    for (int j = 0; j < y_s.length; j++)
                        for (int i = 0; i < x_s.length; i++)
                            for (int b = 0; b < z_s.length; b++)
                                new_mongolian_chunk_lightner(width, length, height, x_s, y_s, z_s, x_off, y_off, z_off, i, j, b, coordinates);
                    for (int i = 0; i < x_s.length; i++)
                        for (int l = 0; l < z_s.length; l++)
                            getData2D(i, l);

                } else {
                    for (int i = 0; i < x_s.length; i++) {
                        for (int l = 0; l < z_s.length; l++) {
                            mongolian_chunk_lightner(width, length, height, x_s, z_s, x_off, z_off, i, l, coordinates);
                        }
                    }
                }
                // Only this success path clears the error flag for a build.
                player_in_mcpe_ex = false;
                db.close();
                logger(2, 0, null);

            } catch (Exception e) {
                logger(2, 2, e);
                player_in_mcpe_ex = true;
                db.close();
            }
        } else {
            logger(2, 1, null);
        }

    }
    /**
     * Same filtering as checkTileEntities, applied to the 10-byte 49 record whose last key byte is
     * Y. It keeps tags outside the box and deletes the record when none remain.
     */
    public void checkNewTileEntities(DB db, int X, int Y, int Z, int StartX, int EndX, int StartY, int EndY, int StartZ, int EndZ) {
        List<Vector3f> entities = new ArrayList<>();
        List<org.spout.nbt.CompoundTag> tiles = new ArrayList<>();

        try {
            // Y becomes the sub-chunk byte of the key, so values above 127 wrap.
            byte[] data = db.get(compileNewKey(X, Z, TILE_DATA, (byte) Y));
            if (data != null) {
                ByteArrayOutputStream nbt = new ByteArrayOutputStream();
                ByteArrayInputStream bais = new ByteArrayInputStream(data);

                // The record is a plain run of compound tags; every one is parsed before any is
                // dropped.
                while (bais.available() > 0) {
                    Vector3f vector = new Vector3f();
                    org.spout.nbt.stream.NBTInputStream is = new org.spout.nbt.stream.NBTInputStream(bais, false, true);
                    org.spout.nbt.CompoundTag tag = (org.spout.nbt.CompoundTag) is.readTag();

                    for (org.spout.nbt.Tag<?> t : tag.getValue()) {
                        if (t.getName().equals("x")) vector.setX(((IntTag) t).getValue());
                        if (t.getName().equals("y")) vector.setY(((IntTag) t).getValue());
                        if (t.getName().equals("z")) vector.setZ(((IntTag) t).getValue());
                    }

                    entities.add(vector);
                    tiles.add(tag);
                }

                for (int i = 0; i < entities.size(); i++) {
                    boolean xCheck = false;
                    boolean yCheck = false;
                    boolean zCheck = false;

                    if (StartX < EndX) {
                        xCheck = entities.get(i).getBlockX() >= StartX & entities.get(i).getBlockX() < EndX;
                    } else {
                        xCheck = entities.get(i).getBlockX() <= StartX & entities.get(i).getBlockX() > EndX;
                    }

                    yCheck = entities.get(i).getBlockY() >= StartY & entities.get(i).getBlockY() < EndY;

                    if (StartZ < EndZ) {
                        zCheck = entities.get(i).getBlockZ() >= StartZ & entities.get(i).getBlockZ() < EndZ;
                    } else {
                        zCheck = entities.get(i).getBlockZ() <= StartZ & entities.get(i).getBlockZ() > EndZ;
                    }

                    if (zCheck & xCheck & yCheck) {
                        continue;
                    } else {
                        new org.spout.nbt.stream.NBTOutputStream(nbt, false, true).writeTag(tiles.get(i));
                    }
                }
                // An empty result deletes the record instead of storing zero bytes.
                if (nbt.size() == 0) {
                    db.delete(compileNewKey(X, Z, TILE_DATA, (byte) Y));
                } else {
                    WriteBatch batch = new WriteBatch();
                    batch.put(ByteBuffer.wrap(compileNewKey(X, Z, TILE_DATA, (byte) Y)), ByteBuffer.wrap(nbt.toByteArray()));
                    db.write(batch);
                }
            }
        } catch (Exception e) {
            System.out.println("Error in clearTileEntity");
        }
    }

    /**
     * Clears tile entities a build is about to overwrite. It parses every compound tag in the
     * column's 49 record and keeps those whose x, y, z lie outside the box. The survivors are
     * written back, or the record is deleted when none remain. writeTileEntitity only appends, so
     * without this step a rebuilt cell would gain a second entry.
     */
    public void checkTileEntities(DB db, int X, int Z, int StartX, int EndX, int StartY, int EndY, int StartZ, int EndZ) {
        List<Vector3f> entities = new ArrayList<>();
        List<org.spout.nbt.CompoundTag> tiles = new ArrayList<>();

        try {
            // A missing record means there is nothing to clear, and nothing is written.
            byte[] data = db.get(compileKey(X, Z, TILE_DATA));
            if (data != null) {
                ByteArrayOutputStream nbt = new ByteArrayOutputStream();
                ByteArrayInputStream bais = new ByteArrayInputStream(data);

                // Each pass reads one tag from the shared stream, so the loop ends when all
                // concatenated tags are consumed.
                while (bais.available() > 0) {
                    Vector3f vector = new Vector3f();
                    org.spout.nbt.stream.NBTInputStream is = new org.spout.nbt.stream.NBTInputStream(bais, false, true);
                    org.spout.nbt.CompoundTag tag = (org.spout.nbt.CompoundTag) is.readTag();

                    for (org.spout.nbt.Tag<?> t : tag.getValue()) {
                        // Only x, y and z are read; a tag without one of them leaves that axis at
                        // the value Vector3f's constructor gives.
                        if (t.getName().equals("x")) vector.setX(((IntTag) t).getValue());
                        if (t.getName().equals("y")) vector.setY(((IntTag) t).getValue());
                        if (t.getName().equals("z")) vector.setZ(((IntTag) t).getValue());
                    }

                    entities.add(vector);
                    tiles.add(tag);
                }

                for (int i = 0; i < entities.size(); i++) {
                    boolean xCheck = false;
                    boolean yCheck = false;
                    boolean zCheck = false;

                    // Bounds may arrive in either order: ascending means [Start, End), otherwise
                    // (End, Start]. Example: StartX 32 and EndX 48 keep x 47 in the box and put x
                    // 48 outside it.
                    if (StartX < EndX) {
                        xCheck = entities.get(i).getBlockX() >= StartX & entities.get(i).getBlockX() < EndX;
                    } else {
                        xCheck = entities.get(i).getBlockX() <= StartX & entities.get(i).getBlockX() > EndX;
                    }

                    // Y is tested as ascending only, which both lightners provide.
                    yCheck = entities.get(i).getBlockY() >= StartY & entities.get(i).getBlockY() < EndY;

                    if (StartZ < EndZ) {
                        zCheck = entities.get(i).getBlockZ() >= StartZ & entities.get(i).getBlockZ() < EndZ;
                    } else {
                        zCheck = entities.get(i).getBlockZ() <= StartZ & entities.get(i).getBlockZ() > EndZ;
                    }

                    // Tags in the box are dropped; the others are re-serialized in their original
                    // order.
                    if (zCheck & xCheck & yCheck) {
                        continue;
                    } else {
                        new org.spout.nbt.stream.NBTOutputStream(nbt, false, true).writeTag(tiles.get(i));
                    }
                }
                // An empty result deletes the record instead of storing zero bytes.
                if (nbt.size() == 0) {
                    db.delete(compileKey(X, Z, TILE_DATA));
                } else {
                    WriteBatch batch = new WriteBatch();
                    batch.put(ByteBuffer.wrap(compileKey(X, Z, TILE_DATA)), ByteBuffer.wrap(nbt.toByteArray()));
                    db.write(batch);
                }
            }
        } catch (Exception e) {
            // A failure before the write leaves the record as it was, since the only write comes
            // last.
            System.out.println("Error in clearTileEntity");
        }
    }
    /**
     * Must run before any build or minimap. It sets newmcpe, isworldf, player_coords, newversion
     * and the sampleChunk, sampleVersion and sampleData2D templates. Any failure, including a
     * missing ~local_player record, is logged and sets player_in_mcpe_ex.
     */
    public void check_chunks() {
        // Version info comes first because newmcpe chooses the open call below.
        getVersionInfo();
        // check_world reads level.dat on its own and does not touch the db handle.
        isworldf = check_world();
        byte[] x1 = new byte[4];
        byte[] z1 = new byte[4];
        int mark = 0;
        try {
            db = new DB(new File(map_path));
            if (newmcpe) {
                db.open();
            } else {
                db.open_old();
            }
            Iterator iterator = db.iterator();
            try {
                // A missing player record makes db.get return null. The ByteArrayInputStream
                // constructor then throws NullPointerException, which the outer handler logs.
                byte[] key = "~local_player".getBytes("UTF-8");
                byte[] oldData = db.get(key);
                org.spout.nbt.stream.NBTInputStream is = new org.spout.nbt.stream.NBTInputStream(new ByteArrayInputStream(oldData), false, true);
                org.spout.nbt.CompoundTag tag = (org.spout.nbt.CompoundTag) is.readTag();
                for (org.spout.nbt.Tag<?> t : tag.getValue()) {
                    if (t.getName().equals("Pos")) {
                        Player player = new Player();
                        player.setLocation(readVector((org.spout.nbt.ListTag) t));
                        // Example: block position 10, 65, -3 gives player_coords 11, 63, -3, and a
                        // block Y below 2 is kept unchanged.
                        player_coords.xx = player.getLocation().getBlockX() + 1;
                        if(player.getLocation().getBlockY()<2) player_coords.yy = player.getLocation().getBlockY();
                        else  player_coords.yy = player.getLocation().getBlockY() - 2;
                        player_coords.zz = player.getLocation().getBlockZ();
                    }
                    else if (t.getName().equals("DimensionId")) {
                        // Any dimension other than 0 sets the flag; a later DimensionId tag would
                        // replace the value.
                        if (((IntTag) t).getValue() != 0) {
                            player_in_nether_ex = true;
                        } else player_in_nether_ex = false;
                    }
                }

                // Walks keys from the start until the first chunk block record; mark stays 0 until
                // one is found.
                iterator.seekToFirst();
                while (mark == 0) {
                    byte[] map_key = iterator.getKey();
                    // Nine-byte keys are the 128-tall layout: x in bytes 0 to 3, z in bytes 4 to
                    // 7, little-endian, and the type in byte 8.
                    if (map_key.length == KEY_SIZE) {
                        for (int i = 0; i < 4; i++) x1[i] = map_key[i];
                        int x_tmp = ByteBuffer.wrap(x1).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        for (int j = 4; j < 8; j++) z1[j - 4] = map_key[j];
                        int z_tmp = ByteBuffer.wrap(z1).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        if (map_key[8] == BLOCK_DATA) {
                            // The record is read again under a rebuilt key, which is the same key
                            // the iterator is on.
                            byte[] blocksRecord = db.get(compileKey(x_tmp, z_tmp, BLOCK_DATA));
                            if (mark == 0) {
                                first_chunk = new Coords(x_tmp, z_tmp);
                                sampleChunk = blocksRecord;
                                mark = 1;
                                newversion = false;
                            }
                        }
                    } else if (map_key.length == NEW_KEY_SIZE) {
                        for (int i = 0; i < 4; i++) x1[i] = map_key[i];
                        int x_tmp = ByteBuffer.wrap(x1).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        for (int j = 4; j < 8; j++) z1[j - 4] = map_key[j];
                        int z_tmp = ByteBuffer.wrap(z1).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        if (map_key[8] == NEW_BLOCK_DATA) {
                            byte[] blocksRecord = db.get(map_key);
                            // The column's 118 and 45 records use nine-byte keys. Either template
                            // is null if that column lacks the record.
                            byte[] versionRecord = db.get(compileKey(x_tmp, z_tmp, TYPE_DATA));
                            byte[] data2DRecord = db.get(compileKey(x_tmp, z_tmp, (byte) 45));
                            if (mark == 0) {
                                first_chunk = new Coords(x_tmp, z_tmp);
                                sampleChunk = blocksRecord;
                                sampleVersion = versionRecord;
                                sampleData2D = data2DRecord;
                                mark = 1;
                                // Set from the first matching key only; it steers every later
                                // build, minimap and piston record.
                                newversion = true;
                            }
                        }
                    }
                    iterator.next();
                }

                player_in_mcpe_ex = false;

            } finally {
                // The iterator is closed even when parsing fails, before the outer handler closes
                // the DB.
                iterator.close();
            }
            logger(0, 0, null);
            db.close();
        } catch (Exception e) {
            logger(0, 2, e);
            player_in_mcpe_ex = true;
            e.printStackTrace();
            db.close();
        }
    }

    /**
     * Estimates the ground level around chunk (x1, z1) for synthesized terrain. It keeps one
     * highest non-zero level per column position across four chunks. It returns those 256 values
     * plus 5, integer-divided by 256. Example: every column at 64 gives (16384 + 5) / 256 = 64.
     */
    public int check_heigth(int x1, int z1) {
        int av = 5;
        int[] data = new int[256];
        try {
            db = new DB(new File(map_path));
            if (newmcpe) {
                db.open();
            } else {
                db.open_old();
            }
            // The upper bounds are exclusive, so only the chunk and its neighbours at -1 in x and
            // in z are read. Visit order is fixed, and a later chunk with any block in a column
            // replaces the earlier value.
            for (int chunkX = x1 - 1; chunkX < x1 + 1; chunkX++)
                for (int chunkZ = z1 - 1; chunkZ < z1 + 1; chunkZ++) {
                    byte[] chunk = db.get(compileKey(chunkX, chunkZ, BLOCK_DATA));
                    for (int x = 0; x < 16; x++)
                        for (int z = 0; z < 16; z++)
                            for (int y = 0; y < 128; y++) {
                                // Index x * 2048 + z * 128 + y; y rises, so the last hit in a
                                // column is its highest block.
                                if (chunk != null && chunk[(x << 11) | (z << 7) | (y)] != 0) data[z * 16 + x] = y;
                            }
                }
            // The DB is closed before returning, so a caller has to open its own handle
            // afterwards.
            db.close();

        } catch (Exception e) {
            System.out.println(e);
            db.close();
        }
        try {
            for (int i = 0; i < data.length; i++) {
                av += data[i];
            }
            // When nothing was found the result is 0, since 5 / 256 is 0. That triggers the
            // fallback to the sampleChunk template, and to 60 if it is empty too. If sampleChunk is
            // null the error is printed and 0 is returned.
            av = av / (data.length);
            if (av == 0) {
                for (int x = 0; x < 16; x++)
                    for (int z = 0; z < 16; z++)
                        for (int y = 0; y < 128; y++) {
                            if (sampleChunk[(x << 11) | (z << 7) | (y)] != 0) data[z * 16 + x] = y;
                        }
                for (int i = 0; i < data.length; i++) {
                    av += data[i];
                }
                av = av / (data.length);
                if (av == 0) av = 60;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return av;
    }

    public boolean check_world() {
        // map_path must contain "/db": for "/w/db" this gives "/w/level.dat", and without it
        // substring throws before the try.
        String path = map_path.substring(0, map_path.indexOf("/db")) + "/level.dat";
        boolean ans = false;
        try (BufferedInputStream bs = new BufferedInputStream(new FileInputStream(path))) {
            // Skips the 8 bytes in front of the NBT compound before parsing.
            bs.skip(8);
            org.spout.nbt.stream.NBTInputStream is = new org.spout.nbt.stream.NBTInputStream(bs, false, true);
            org.spout.nbt.CompoundTag tag = (org.spout.nbt.CompoundTag) is.readTag();
            bs.close();
            for (org.spout.nbt.Tag<?> t : tag.getValue()) {
                if (t.getName().equals("Generator")) {
                    // Only an int Generator of 2 sets true; a tag of another type throws
                    // ClassCastException, which is caught and leaves false.
                    if (((IntTag) t).getValue() == 2) ans = true;
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return ans;
    }

    //TILE_ENTITY METHODS

    public org.spout.nbt.CompoundTag createComparator(int x, int y, int z) {

        // Each create method returns an unnamed compound holding an id string, isMovable 1 and int
        // x, y, z at absolute block coordinates, plus zeroed fields for its kind. The lightners
        // serialize these into the column's 49 record.
        Byte isMovable = 1;


        // OutputSignal starts at 0 and comes ahead of the common fields.
        IntTag outputSignal = new IntTag("OutputSignal", 0);

        StringTag id = new StringTag("id", "Comparator");

        ByteTag movable = new ByteTag("isMovable", isMovable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(outputSignal);
        container.add(id);
        container.add(movable);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createDaylightDetector(int x, int y, int z) {

        Byte isMovable = 1;


        // Only the common fields, with no extras.
        StringTag id = new StringTag("id", "DaylightDetector");

        ByteTag movable = new ByteTag("isMovable", isMovable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(id);
        container.add(movable);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createEmptyBStand(int x, int y, int z) {

        Byte movable = 1;


        Byte cookTime = 0;
        // CookTime is a short built from a Byte 0 by widening.
        org.spout.nbt.ShortTag cook = new org.spout.nbt.ShortTag("CookTime", cookTime);

        // Empty Items list with element type ByteTag.
        org.spout.nbt.ListTag items = new org.spout.nbt.ListTag<ByteTag>("Items", ByteTag.class, new ArrayList<ByteTag>());

        StringTag id = new StringTag("id", "BrewingStand");

        ByteTag move = new ByteTag("isMovable", movable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(cook);
        container.add(items);
        container.add(id);
        container.add(move);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createEmptyChest(int x, int y, int z) {

        Byte movable = 1;


        // Empty Items list; the chest holds no entries.
        org.spout.nbt.ListTag items = new org.spout.nbt.ListTag<ByteTag>("Items", ByteTag.class, new ArrayList<ByteTag>());

        StringTag id = new StringTag("id", "Chest");

        ByteTag move = new ByteTag("isMovable", movable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(items);
        container.add(id);
        container.add(move);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createEmptyDispenser(int x, int y, int z) {

        Byte movable = 1;


        // Empty Items list, as for the chest.
        org.spout.nbt.ListTag items = new org.spout.nbt.ListTag<ByteTag>("Items", ByteTag.class, new ArrayList<ByteTag>());

        StringTag id = new StringTag("id", "Dispenser");

        ByteTag move = new ByteTag("isMovable", movable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(items);
        container.add(id);
        container.add(move);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createEmptyDropper(int x, int y, int z) {

        Byte movable = 1;


        // Empty Items list, as for the chest.
        org.spout.nbt.ListTag items = new org.spout.nbt.ListTag<ByteTag>("Items", ByteTag.class, new ArrayList<ByteTag>());

        StringTag id = new StringTag("id", "Dropper");

        ByteTag move = new ByteTag("isMovable", movable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(items);
        container.add(id);
        container.add(move);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createEmptyETable(int x, int y, int z) {

        Byte movable = 1;


        // Only the common fields, with no extras.
        StringTag id = new StringTag("id", "EnchantTable");

        ByteTag move = new ByteTag("isMovable", movable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(id);
        container.add(move);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createEmptyFurnace(int x, int y, int z) {

        // One Short 0 fills BurnDuration, BurnTime and CookTime.
        Short background = 0;
        Byte movable = 1;


        org.spout.nbt.ShortTag BD = new org.spout.nbt.ShortTag("BurnDuration", background);

        org.spout.nbt.ShortTag BT = new org.spout.nbt.ShortTag("BurnTime", background);

        org.spout.nbt.ShortTag CT = new org.spout.nbt.ShortTag("CookTime", background);

        org.spout.nbt.ListTag items = new org.spout.nbt.ListTag<ByteTag>("Items", ByteTag.class, new ArrayList<ByteTag>());

        StringTag id = new StringTag("id", "Furnace");

        ByteTag move = new ByteTag("isMovable", movable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(BD);
        container.add(BT);
        container.add(CT);
        container.add(items);
        container.add(id);
        container.add(move);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createEmptyHopper(int x, int y, int z) {

        Byte movable = 1;


        org.spout.nbt.ListTag items = new org.spout.nbt.ListTag<ByteTag>("Items", ByteTag.class, new ArrayList<ByteTag>());

        // TransferCooldown is an int 0, unlike the short timers of the furnace.
        IntTag CT = new IntTag("TransferCooldown", 0);

        StringTag id = new StringTag("id", "Hopper");

        ByteTag move = new ByteTag("isMovable", movable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();
        container.add(items);
        container.add(CT);
        container.add(id);
        container.add(move);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createFlowerPlot(int x, int y, int z) {

        Byte movable = 1;


        // Only the common fields, with no extras.
        StringTag id = new StringTag("id", "FlowerPot");

        ByteTag move = new ByteTag("isMovable", movable);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();

        container.add(id);
        container.add(move);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createMusic(int x, int y, int z) {

        Byte movable = 1;


        // The note byte starts at 0.
        Byte note = 0;

        StringTag id = new StringTag("id", "Music");

        ByteTag move = new ByteTag("isMovable", movable);

        ByteTag Note = new ByteTag("note", note);

        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();

        container.add(id);
        container.add(move);
        container.add(Note);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    public org.spout.nbt.CompoundTag createPiston(int x, int y, int z, int id1) {

        // Byte zeros feed the byte fields, and LastProgress widens the same Byte 0 to 0.0f.
        Byte background = 0;
        Byte movable = 1;
        Byte update = 1;

        ByteTag LRS = new ByteTag("LastRedstoneStrength", background);

        ByteTag NU = new ByteTag("needsUpdate", update);
        Byte isSticky = 0;
        // Sticky is 1 only when id1 is 29; the lightners pass 29 or 33.
        isSticky = id1 == 29 ? (byte) 1 : (byte) 0;


        org.spout.nbt.ListTag ABL = new org.spout.nbt.ListTag<ByteTag>("AttachedBlocks", ByteTag.class, new ArrayList<ByteTag>());

        org.spout.nbt.ListTag BBL = new org.spout.nbt.ListTag<ByteTag>("BreakBlocks", ByteTag.class, new ArrayList<ByteTag>());

        FloatTag LP = new FloatTag("LastProgress", background);

        ByteTag NS = new ByteTag("NewState", background);

        ByteTag progress = new ByteTag("Progress", background);

        ByteTag state = new ByteTag("State", background);

        ByteTag sticky = new ByteTag("Sticky", isSticky);

        StringTag id = new StringTag("id", "PistonArm");

        ByteTag move = new ByteTag("isMovable", movable);


        IntTag xx = new IntTag("x", x);
        IntTag yy = new IntTag("y", y);
        IntTag zz = new IntTag("z", z);

        List<org.spout.nbt.Tag> container = new ArrayList<>();

        container.add(ABL);
        container.add(BBL);
        container.add(LP);
        // In the sub-chunk layout LastRedstoneStrength and needsUpdate are left out, and the other
        // fields keep their order.
        if (newversion == false)
            container.add(LRS);
        container.add(NS);
        container.add(progress);
        container.add(state);
        container.add(sticky);
        container.add(id);
        container.add(move);
        if (newversion == false)
            container.add(NU);
        container.add(xx);
        container.add(yy);
        container.add(zz);

        return new org.spout.nbt.CompoundTag("", container);
    }

    //CHUNKS METHODS

    public byte[] gen_chunk() {
        // Synthesizes a 128-tall column of 83200 bytes: 32768 block bytes, 16384 zero bytes, 16384
        // bytes of 0xFF, then the rest copied from sampleChunk. sampleChunk must be set and be at
        // most 83200 bytes long.
        byte[] chunk = new byte[83200];
        for (int i = 0; i < 16; ++i) {
            for (int j = 0; j < 16; ++j) {
                for (int k = 0; k < 128; ++k) {
                    int ind = (i << 11) | (j << 7) | (k);
                    // Profile by level k: levels 0 and 1 get code 7, levels up to av_height - 4
                    // get 1, the three below av_height get 3, av_height gets 2 and higher levels
                    // 0. Example: av_height 64 gives 1 on levels 2 to 60, 3 on 61 to 63 and 2 on
                    // 64.
                    chunk[ind] = (byte) ((k > 1) ? ((k < av_height - 3) ? 1 : ((k < av_height) ? 3 : ((k == av_height) ? 2 : 0))) : 7);
                    // Levels above start_height are cleared as well: with start_height 50 and
                    // av_height 64, levels 51 and up are 0.
                    if (k > start_height) chunk[ind] = 0;
                }
            }
        }
        // Bytes 32768 to 49151, where the lightner packs data nibbles, start at 0.
        for (int i = 16 * 16 * 128; i < 16 * 16 * 128 + (128 * 16 * 16) / 2; ++i) {
            chunk[i] = 0;
        }
        // Bytes 49152 to 65535 are set to 0xFF.
        for (int i = 16 * 16 * 128 + (128 * 16 * 16) / 2; i < 16 * 16 * 128 + (128 * 16 * 16); ++i) {
            chunk[i] = -1;
        }
        // Copying starts at byte 65536, so only the tail of sampleChunk is reused.
        for (int i = 16 * 16 * 128 + (128 * 16 * 16); i < sampleChunk.length; ++i) {
            chunk[i] = sampleChunk[i];
        }
        // Logged as module 4, chunk_generator, on every call, minimap fills included.
        logger(4, 0, null);
        return chunk;
    }

    /**
     * Fills in what lies below a structure. If the column has no 118 record, the sampleVersion
     * template is stored there. Then each missing sub-chunk from 0 to sy - 1 is created; existing
     * ones are kept. sy is exclusive, so the sub-chunk the caller is filling is never written here.
     * Errors are only printed.
     */
    public void gen_lower_chunks(int x, int sy, int z) {
        try {
            if (db.get(compileKey(x, z, TYPE_DATA)) == null) {
                // The template is stored only when the column has no 118 record, so an existing
                // one is never replaced.
                db.put(compileKey(x, z, TYPE_DATA), sampleVersion);
            }
            for (int i = 0; i < sy; i++) {
                byte[] lower_chunk = db.get(compileNewKey(x, z, NEW_BLOCK_DATA, (byte) i));
                if (lower_chunk == null) {
                    // A missing lower sub-chunk is synthesized from av_height, so it shows the
                    // profile of gen_new_chunk, not real ground.
                    lower_chunk = gen_new_chunk(i);
                    db.put(compileNewKey(x, z, NEW_BLOCK_DATA, (byte) i), lower_chunk);
                    System.out.println("Generated chunk X: " + x + " Y: " + i + " Z: " + z);
                }
            }
        } catch (Exception e) {
            System.out.println("error in gen_lower_chunk");
        }
    }

    /**
     * Synthesizes sub-chunk H in the 10241-byte layout. Byte 0 is left 0, then come 4096 block
     * bytes at 1 + x * 256 + z * 16 + y and 2048 zero data bytes from 4097. Then 2048 bytes of
     * 0xFF from 6145, and zeros from 8193. Levels follow gen_chunk's profile at absolute level k +
     * H * 16, with no start_height cut.
     */
    public byte[] gen_new_chunk(int H) {
        byte[] chunk = new byte[10241];
        for (int i = 0; i < 16; ++i) {
            for (int j = 0; j < 16; ++j) {
                for (int k = 0; k < 16; ++k) {
                    // Example with av_height 64: sub-chunk 3 covers levels 48 to 63, so local
                    // levels 0 to 12 get 1 and 13 to 15 get 3. In sub-chunk 4 only local level 0
                    // is non-zero, with 2.
                    chunk[i * 256 + k + j * 16 + 1] = (byte) ((k + H * 16 > 1) ? (((k + H * 16 < av_height - 3) ? 1 : ((k + H * 16 < av_height) ? 3 : ((k + H * 16 == av_height) ? 2 : 0)))) : 7);
                    if (k + H * 16 > av_height) chunk[i * 256 + k + j * 16 + 1] = 0;
                }
            }
        }
        for (int i = 16 * 16 * 16 + 1; i < 16 * 16 * 16 + 1 + (16 * 16 * 16) / 2; ++i) {
            chunk[i] = 0;
        }
        for (int i = 16 * 16 * 16 + 1 + (16 * 16 * 16) / 2; i < 16 * 16 * 16 + 1 + (16 * 16 * 16); ++i) {
            chunk[i] = -1;
        }
        for (int i = 16 * 16 * 16 + 1 + (16 * 16 * 16); i < chunk.length; ++i) {
            chunk[i] = 0;
        }
        return chunk;

    }

    /**
     * Builds the column's 768-byte tag-45 record. Entry (z * 16 + x) * 2 gets the highest level
     * holding a non-zero block across sub-chunks 0 to 15 of the built column (coords.xx + x,
     * coords.zz + z). The last 256 bytes are copied from sampleData2D, which must hold at least 768
     * bytes. The record is stored under the same column.
     */
    void getData2D(int x, int z) {
        byte[] data2d = new byte[256 * 3];

        try {
            for (int k = 0; k < 16; k++) {
                // coords must still hold the origin of the build that just ran, since x and z are
                // piece indexes.
                byte[] chunk = db.get(compileNewKey(coords.xx + x, coords.zz + z, NEW_BLOCK_DATA, (byte) k));
                if (chunk != null) {
                    for (int i = 0; i < 16; i++)
                        for (int j = 0; j < 16; j++)
                            for (int f = 16 * k; f < 16 * k + 16; f++) {
                                // Levels rise with k and f, so the last non-zero hit in a column,
                                // its highest block, is kept.
                                if (chunk[i * 256 + (f - 16 * k) + j * 16 + 1] != 0) {
                                    data2d[(j * 16 + i) * 2] = (byte) (f);
                                }
                            }
                }
            }
            // Copies sampleData2D[512..767]; the second byte of each height entry stays 0.
            for (int i = 256 * 2; i < data2d.length; i++)
                data2d[i] = sampleData2D[i];
            // Logged as module 1 before the record is stored.
            logger(1, 0, null);
            db.put(compileKey(coords.xx + x, coords.zz + z, (byte) 45), data2d);
        } catch (Exception e) {
            logger(1, 2, e);
        }

    }

    /**
     * Reads only the extents of a schematic at a file path and returns width, height and length,
     * or three zeros on any failure. It also overwrites the width, height and length fields, so it
     * must not run between a schematic load and its split.
     */
    public int[] get_size(String file) {

        int[] size = new int[3];
        try (InputStream is2 = new FileInputStream(file)) {
            NBTInputStream nbtReader = new NBTInputStream(is2);
            Map<String, org.jnbt.Tag> items = ((CompoundTag) nbtReader.readTag()).getValue();
            width = (short) getChildTag(items, "Width", ShortTag.class).getValue();
            height = (short) getChildTag(items, "Height", ShortTag.class).getValue();
            length = (short) getChildTag(items, "Length", ShortTag.class).getValue();
            nbtReader.close();
            is2.close();
            size[0] = width;
            size[1] = height;
            size[2] = length;
        } catch (Exception e) {
            size[0] = size[1] = size[2] = 0;
        }
        return size;
    }

    /**
     * Prints a status line for module index 0 to 4 and status index 0 to 3. With an exception, the
     * same text also goes to save_error, replacing the message stored before. Example: logger(2,
     * 2, e) prints module builder with status Exception. An index outside the arrays throws
     * ArrayIndexOutOfBoundsException.
     */
    public void logger(int key, int value, Exception e) {
        String feature[] = {"check_chunks", "minimap", "builder", "chunk_lightner", "chunk_generator"};
        String status[] = {"OK", "Not found", "Exception", "Check"};
        if (e != null) {
            System.out.println("Logger, module: " + feature[key] + " Status: " + status[value] + " " + e);
            save_error(feature[key] + " Status: " + status[value] + " " + e);
        } else System.out.println("Logger, module: " + feature[key] + " Status: " + status[value]);
    }

    /**
     * Returns a 112 x 112 top-down grid covering 7 x 7 chunks centred on the player's chunk. Each
     * cell holds the code of the highest non-zero block in that column, indexed z * 112 + x.
     * Missing chunks are drawn from synthesized terrain, which uses the current av_height and
     * start_height; in the 128-tall layout it also needs sampleChunk.
     */
    public byte[] minimap() {
        byte[] terra;
        if (newversion) {
            terra = new byte[112 * 112];
            // Floor division of the player's block position into chunk coordinates, as in the
            // builds.
            int x_coord = (player_coords.xx >= 0) ? (player_coords.xx / 16) : (player_coords.xx / 16 - 1);
            int z_coord = (player_coords.zz >= 0) ? (player_coords.zz / 16) : (player_coords.zz / 16 - 1);
            int y_coord = (player_coords.yy >= 0) ? (player_coords.yy / 16) : (player_coords.yy / 16 - 1);
            try {
                // minimap opens its own handle; it expects check_chunks to have set player_coords
                // and newversion.
                db = new DB(new File(map_path));
                if (newmcpe) {
                    db.open();
                } else {
                    db.open_old();
                }
                // Sub-chunks 0 to 7 per column cover levels 0 to 127. They are visited bottom-up,
                // so a higher block overwrites a lower one in the same cell.
                for (int x = 0; x < 7; x++)
                    for (int z = 0; z < 7; z++)
                        for (int y = 0; y < 8; y++) {
                            byte[] chunk = db.get(compileNewKey(x_coord - 3 + x, z_coord - 3 + z, NEW_BLOCK_DATA, (byte) y));
                            if (chunk == null) {
                                chunk = gen_new_chunk(y);
                            }
                            // Cell index (z * 16 + local z) * 112 + x * 16 + local x. The player's
                            // chunk is x = z = 3, so it fills cells 48 to 63 on each axis.
                            for (int i = 0 + x * 16; i < 0 + x * 16 + 16; i++)
                                for (int k = 0 + z * 16; k < 0 + z * 16 + 16; k++)
                                    for (int j = 0 + y * 16; j < 0 + y * 16 + 16; j++)
                                        if (chunk[(i - x * 16) * 256 + (j - y * 16) + (k - z * 16) * 16 + 1] != 0)
                                            terra[k * 112 + i] = chunk[(i - x * 16) * 256 + (j - y * 16) + (k - z * 16) * 16 + 1];
                        }
                logger(1, 0, null);
                db.close();
            } catch (Exception e) {
                // On failure the grid filled so far is returned.
                logger(1, 2, e);

            }
        } else {
            terra = new byte[112 * 112];
            int x_coord = (player_coords.xx >= 0) ? (player_coords.xx / 16) : (player_coords.xx / 16 - 1);
            int z_coord = (player_coords.zz >= 0) ? (player_coords.zz / 16) : (player_coords.zz / 16 - 1);
            try {
                db = new DB(new File(map_path));
                if (newmcpe) {
                    db.open();
                } else {
                    db.open_old();
                }
                for (int x = 0; x < 7; x++)
                    for (int z = 0; z < 7; z++) {

                        // One 128-tall record per column, at offsets -3 to 3 around the player's
                        // chunk.
                        byte[] chunk = db.get(compileKey(x_coord - 3 + x, z_coord - 3 + z, BLOCK_DATA));

                        if (chunk == null) {
                            chunk = gen_chunk();
                        }
                        for (int i = 0 + x * 16; i < 0 + x * 16 + 16; i++)
                            for (int k = 0 + z * 16; k < 0 + z * 16 + 16; k++)
                                for (int j = 0; j < 128; j++)
                                    if (chunk[(i - x * 16) << 11 | (k - z * 16) << 7 | j] != 0)
                                        terra[k * 112 + i] = chunk[(i - x * 16) << 11 | (k - z * 16) << 7 | j];


                    }
                logger(1, 0, null);
                db.close();
            } catch (Exception e) {
                logger(1, 2, e);
            }
        }
        return terra;
    }

    /**
     * Writes one column piece into a 128-tall chunk record. It fetches or synthesizes the record
     * and clears tile entities in the piece's box. For each cell it converts the code, adds tile
     * entities, stores the block and packs the data nibble, then it puts the record back. x_ and
     * z_ index the pieces from the split, and width, length and height are the rotated schematic
     * extents. tp is the block-level origin.
     */
    public void mongolian_chunk_lightner(int width, int length, int height, int[] x_s, int[] z_s, int[] x_off, int[] z_off, int x_, int z_, Point_Coords tp) {

        // This lookup sits outside the try, so a DB failure here reaches build_house's handler and
        // ends the whole build.
        byte[] chunk = db.get(compileKey(coords.xx + x_, coords.zz + z_, BLOCK_DATA));
        int k_x = 0;
        int k_z = 0;
        try {
            if (chunk == null) {
                // A synthesized record uses av_height and start_height from the current build.
                chunk = gen_chunk();
            }
            // Recomputed from tp on every call; the same tp gives the values build_house computed.
            x_start = (tp.xx >= 0) ? Math.abs((tp.xx % 16)) : 16 - Math.abs((tp.xx % 16));
            z_start = (tp.zz >= 0) ? Math.abs((tp.zz % 16)) : 16 - Math.abs((tp.zz % 16));
            // Only the first piece starts at the in-chunk offset; every other piece starts at 0.
            if (x_ == 0) k_x = x_start;
            else if (x_ == x_s.length - 1) {
                k_x = 0;
            } else if ((x_ != 0) & (x_ != x_s.length - 1))
                k_x = 0;
            if (z_ == 0) k_z = z_start;
            else if (z_ == z_s.length - 1) {
                k_z = 0;
            } else if ((z_ != 0) & (z_ != z_s.length - 1))
                k_z = 0;

            System.out.println("DEBUG1: X_start:" + k_x + " Z_start: " + z_start);

            // Exclusive end inside the chunk. First and middle pieces run to 16, and the last runs
            // to its size. When the whole width fits in the first piece, the end is offset plus
            // size. Example: width 3 and x_start 12 give one piece, so x runs 12 to 14.
            int le = (x_ == x_s.length - 1) ? ((width - x_s[0] == 0) ? (k_x + x_s[x_]) : (x_s[x_])) : (16);

            // Exclusive top level, capped at 128. Example: start_height 100 and height 40 stop at
            // 128, so only 28 of the 40 layers are written.
            int le1 = (height + start_height < 128) ? (height + start_height) : (128);
            int le2 = (z_ == z_s.length - 1) ? ((length - z_s[0] == 0) ? (k_z + z_s[z_]) : (z_s[z_])) : (16);

            // The box is cleared before tile entities are appended below. Its x and z bounds are
            // absolute: chunk * 16 plus the piece start and end.
            checkTileEntities(db, x_ + coords.xx, z_ + coords.zz, k_x + (x_ + coords.xx) * 16, le + (x_ + coords.xx) * 16, start_height, le1, k_z + (z_ + coords.zz) * 16, le2 + (z_ + coords.zz) * 16);
                for (int x = k_x; x < le; x++)
                    for (int z = k_z; z < le2; z++)
                        for (int y = start_height; y < le1; y++) {
                            int index = (x << 11) | (z << 7) | (y);
                            // Schematic cell for this chunk cell: levels count from start_height,
                            // and x and z are the local position minus the piece start plus the
                            // piece offset. Example: piece 1 with offset 4 and local x 3 reads
                            // schematic x 7.
                            int index2 = ((y - start_height) * length + z - k_z + z_off[z_]) * width + (x - k_x + x_off[x_]);

                            // First pass, on the code as read: some codes get a tile entity at the
                            // absolute position, some get their data adjusted and a few are
                            // replaced. It must run before the filter below, which would otherwise
                            // zero codes -68 to -64.
                            switch (blocks[index2]) {
                                case -110:
                                    org.spout.nbt.CompoundTag Chest = createEmptyChest((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Chest, x_, z_);
                                    break;
                                case 23:
                                    // For the two special names, code 23 gets no dispenser record;
                                    // the second pass turns it into -5 instead.
                                    if (!((kostil_filename.contains("plan_10_0.schematic")) | (kostil_filename.contains("plan_10_1.schematic")))) {
                                        org.spout.nbt.CompoundTag tile = createEmptyDispenser((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                        writeTileEntitity(db, tile, x_, z_);
                                    }
                                    break;
                                case 25:
                                    org.spout.nbt.CompoundTag Music = createMusic((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Music, x_, z_);
                                    break;
                                case 29:
                                    org.spout.nbt.CompoundTag piston = createPiston((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z, 29);
                                    writeTileEntitity(db, piston, x_, z_);
                                    // Data of 8 or more loses 8, then 2 and 3 swap and 4 and 5
                                    // swap. Example: 10 becomes 2 and then 3.
                                    if (data1[index2] >= 8) {
                                        dataValue = data1[index2] - 8;
                                        data1[index2] = dataValue.byteValue();
                                    }
                                    switch (data1[index2]) {
                                        case 2:
                                            data1[index2] = 3;
                                            break;
                                        case 3:
                                            data1[index2] = 2;
                                            break;
                                        case 4:
                                            data1[index2] = 5;
                                            break;
                                        case 5:
                                            data1[index2] = 4;
                                            break;
                                    }
                                    break;
                                case 33:
                                    org.spout.nbt.CompoundTag piston2 = createPiston((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z, 33);
                                    writeTileEntitity(db, piston2, x_, z_);
                                    if (data1[index2] >= 8) {
                                        dataValue = data1[index2] - 8;
                                        data1[index2] = dataValue.byteValue();
                                    }
                                    switch (data1[index2]) {
                                        case 2:
                                            data1[index2] = 3;
                                            break;
                                        case 3:
                                            data1[index2] = 2;
                                            break;
                                        case 4:
                                            data1[index2] = 5;
                                            break;
                                        case 5:
                                            data1[index2] = 4;
                                            break;
                                    }
                                    break;
                                case 34:
                                    // Same data change as the pistons, but with no tile entity.
                                    if (data1[index2] >= 8) {
                                        dataValue = data1[index2] - 8;
                                        data1[index2] = dataValue.byteValue();
                                    }
                                    switch (data1[index2]) {
                                        case 2:
                                            data1[index2] = 3;
                                            break;
                                        case 3:
                                            data1[index2] = 2;
                                            break;
                                        case 4:
                                            data1[index2] = 5;
                                            break;
                                        case 5:
                                            data1[index2] = 4;
                                            break;
                                    }
                                    break;
                                case 54:
                                    org.spout.nbt.CompoundTag Chest1 = createEmptyChest((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Chest1, x_, z_);
                                    break;
                                case 61:
                                    org.spout.nbt.CompoundTag Furnace = createEmptyFurnace((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Furnace, x_, z_);
                                    break;
                                case 43:
                                    // 6 and 7 swap; other values stay.
                                    switch (data1[index2]) {
                                        case 6:
                                            data1[index2] = 7;
                                            break;
                                        case 7:
                                            data1[index2] = 6;
                                            break;
                                    }
                                    break;
                                case 44:
                                    // 6 and 7 swap, and so do 14 and 15.
                                    switch (data1[index2]) {
                                        case 6:
                                            data1[index2] = 7;
                                            break;
                                        case 7:
                                            data1[index2] = 6;
                                            break;
                                        case 14:
                                            data1[index2] = 15;
                                            break;
                                        case 15:
                                            data1[index2] = 14;
                                            break;
                                    }
                                    break;
                                // Codes -68 to -64 all become 85 with data 0, ahead of the filter.
                                case -68:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -67:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -66:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -65:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -64:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -116:
                                    org.spout.nbt.CompoundTag Flower = createFlowerPlot((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Flower, x_, z_);
                                    break;
                                case -118:
                                    blocks[index2] = 20;
                                    break;
                                case -107:
                                    org.spout.nbt.CompoundTag Comparator = createComparator((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Comparator, x_, z_);
                                    break;
                                case -106:
                                    org.spout.nbt.CompoundTag Comparator1 = createComparator((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Comparator1, x_, z_);
                                    break;
                                case -105:
                                    org.spout.nbt.CompoundTag Detector = createDaylightDetector((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Detector, x_, z_);
                                    break;
                                case 117:
                                    org.spout.nbt.CompoundTag Stand = createEmptyBStand((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Stand, x_, z_);
                                    break;
                                case -102:
                                    org.spout.nbt.CompoundTag Hopper = createEmptyHopper((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Hopper, x_, z_);
                                    break;
                                case -98:
                                    org.spout.nbt.CompoundTag Dropper = createEmptyDropper((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Dropper, x_, z_);
                                    break;
                                case 116:
                                    org.spout.nbt.CompoundTag Table = createEmptyETable((x_ + coords.xx) * 16 + x, y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Table, x_, z_);
                                    break;
                                case -96:
                                    blocks[index2] = 102;
                                    break;
                            }
                            // Zeroes a code found in dis_blocks or lying between -78 and -1. A
                            // zeroed cell stays zero on later passes of the loop, since 0 is not
                            // in the list.
                            for (int i = 0; i < dis_blocks.length; i++) {
                                if (((blocks[index2] == dis_blocks[i]) | (blocks[index2] > 178)) | ((blocks[index2] >= -78) & (blocks[index2] < 0))) {
                                    blocks[index2] = 0;
                                    data1[index2] = 0;
                                }
                            }
                            // Second pass, after the filter. A switch runs one case, so a
                            // converted code is not converted again: -98 becomes 125 while a 125
                            // from the file becomes -99.
                            switch (blocks[index2]  ) {
                                case -113:
                                    // For -113 and 77, data 1 to 5 is reversed: 1 becomes 5, 2
                                    // becomes 4, 3 stays.
                                    switch (data1[index2]) {
                                        case 1:
                                            data1[index2] = 5;
                                            break;
                                        case 2:
                                            data1[index2] = 4;
                                            break;
                                        case 3:
                                            data1[index2] = 3;
                                            break;
                                        case 4:
                                            data1[index2] = 2;
                                            break;
                                        case 5:
                                            data1[index2] = 1;
                                            break;
                                    }
                                    break;
                                case -98:
                                    blocks[index2] = 125;
                                    break;
                                case 19:
                                    blocks[index2] = -86;
                                    break;
                                case 23:
                                    // Only for the two special names. -5 is set here, after the
                                    // filter that would have cleared it.
                                    if ((kostil_filename.contains("plan_10_0.schematic")) | (kostil_filename.contains("plan_10_1.schematic"))) {
                                        blocks[index2] = -5;
                                    }
                                    break;
                                case 77:
                                    switch (data1[index2]) {
                                        case 1:
                                            data1[index2] = 5;
                                            break;
                                        case 2:
                                            data1[index2] = 4;
                                            break;
                                        case 3:
                                            data1[index2] = 3;
                                            break;
                                        case 4:
                                            data1[index2] = 2;
                                            break;
                                        case 5:
                                            data1[index2] = 1;
                                            break;
                                    }
                                    break;
                                case 95:
                                    blocks[index2] = 20;
                                    break;
                                case 125:
                                    blocks[index2] = -99;
                                    break;
                                case 126:
                                    blocks[index2] = -98;
                                    break;
                            }
                            // The converted code goes to the chunk; blocks[] keeps it too, since
                            // the passes changed it in place.
                            chunk[index] = blocks[index2];
                            // Levels 2m and 2m + 1 share the byte at 32768 + x * 1024 + z * 64 +
                            // m.
                            int index3 = ((1 << 15) + (y / 2) + (x << 10) + (z << 6));
                            // An even level writes its value alone. The next odd level overwrites
                            // the byte with its own value in the high nibble and the level below
                            // in the low one. Example: data 3 at level 10 and 5 at level 11 give 5
                            // * 16 + 3 = 83.
                            if (y % 2 == 1) {
                                dataValue = 0;
                                // When the level below lies outside the schematic, as with an odd
                                // start_height, the low nibble is 0.
                                if (y - 1 - start_height >= 0) {
                                    // Values above 7 are shifted by -16 before multiplying. The
                                    // low 8 bits still match value * 16: 9 gives -112, which is
                                    // 0x90.
                                    if (data1[index2] > 7) {
                                        // The low nibble reads the level below, which already went
                                        // through both passes on the previous iteration.
                                        dataValue = (data1[index2] - 16) * 16 + data1[((y - 1 - start_height) * length + z - k_z + z_off[z_]) * width + (x - k_x + x_off[x_])];
                                    } else dataValue = data1[index2] * 16 + data1[((y - 1 - start_height) * length + z - k_z + z_off[z_]) * width + (x - k_x + x_off[x_])];
                                    chunk[index3] = dataValue.byteValue();
                                } else {
                                    if (data1[index2] > 7) {
                                        dataValue = (data1[index2] - 16) * 16;
                                    } else dataValue = data1[index2] * 16;
                                    chunk[index3] = dataValue.byteValue();
                                }
                            } else {
                                // If a piece's top level is even, its byte holds only that level's
                                // value, in the low nibble.
                                chunk[index3] = data1[index2];
                            }
                        }
            // The whole record is rewritten under the key it was read from.
            db.put(compileKey(coords.xx + x_, coords.zz + z_, BLOCK_DATA), chunk);
            System.out.println("Logger1: PUT " + (coords.xx + x_) + " | " + (coords.zz + z_));
            logger(3, 0, null);
        } catch (Exception e) {
            System.out.println("Logger1: lightner error: " + e);
        }
    }

    /**
     * Sub-chunk version of check_heigth. It scans the same four chunks and averages the same way,
     * but reads sub-chunks 0 to 7 per column, so heights reach 127.
     */
    public int new_check_heigth(int x1, int z1) {
        int av = 5;
        int[] data = new int[256];
        try {
            db = new DB(new File(map_path));
            if (newmcpe) {
                db.open();
            } else {
                db.open_old();
            }
            for (int chunkX = x1 - 1; chunkX < x1 + 1; chunkX++)
                for (int chunkZ = z1 - 1; chunkZ < z1 + 1; chunkZ++) {
                    for (int h = 0; h < 8; h++) {
                        byte[] chunk = db.get(compileNewKey(chunkX, chunkZ, NEW_BLOCK_DATA, (byte) h));
                        for (int x = 0; x < 16; x++)
                            for (int z = 0; z < 16; z++)
                                for (int y = 0; y < 16; y++) {
                                    // Index 1 + x * 256 + z * 16 + y; the level stored is y + h *
                                    // 16, so higher sub-chunks overwrite lower ones.
                                    if (chunk != null && chunk[(x * 256) + (y) + (z * 16) + 1] != 0)
                                        data[z * 16 + x] = y + h * 16;
                                }
                    }
                }
            db.close();

        } catch (Exception e) {
            System.out.println(e);
            db.close();
        }
        try {
            for (int i = 0; i < data.length; i++) {
                av += data[i];
            }
            av = av / (data.length);
            if (av == 0) {
                for (int x = 0; x < 16; x++)
                    for (int z = 0; z < 16; z++)
                        for (int y = 0; y < 16; y++) {
                            // The fallback reads sampleChunk as a single sub-chunk, so heights
                            // here are 0 to 15.
                            if (sampleChunk[(x * 256) + (y) + (z * 16) + 1] != 0) data[z * 16 + x] = y;
                        }
                for (int i = 0; i < data.length; i++) {
                    av += data[i];
                }
                av = av / (data.length);
                if (av == 0) av = 60;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return av;
    }

    /**
     * Sub-chunk counterpart of mongolian_chunk_lightner. y_ picks a 16-tall piece, written into
     * sub-chunk coords.yy + y_ of column (coords.xx + x_, coords.zz + z_). Blocks go to 1 + x *
     * 256 + z * 16 + y and data nibbles to 4097 + x * 128 + z * 8 + y / 2. Tile entities still go
     * to the column's nine-byte 49 record, with absolute Y.
     */
    public void new_mongolian_chunk_lightner(int width, int length, int height, int[] x_s, int[] y_s, int[] z_s, int[] x_off, int[] y_off, int[] z_off, int x_, int y_, int z_, Point_Coords tp) {

        // Read outside the try, so a DB failure here ends the build through build_house's handler.
        byte[] chunk = db.get(compileNewKey(coords.xx + x_, coords.zz + z_, NEW_BLOCK_DATA, (byte) (coords.yy + y_)));
        int k_x = 0;
        int k_z = 0;
        int k_y = 0;
        try {
            // Only the bottom layer of pieces fills the sub-chunks below. The target index is the
            // exclusive bound, so the sub-chunk about to be written is skipped.
            if (y_ == 0) gen_lower_chunks(coords.xx + x_, coords.yy + y_, coords.zz + z_);
            if (chunk == null) {
                // A new sub-chunk gets the synthesized profile for its index before the piece is
                // copied over it.
                chunk = gen_new_chunk(coords.yy + y_);
            }
            // Recomputed from tp on every call; the same tp gives the values build_house computed.
            x_start = (tp.xx >= 0) ? Math.abs((tp.xx % 16)) : 16 - Math.abs((tp.xx % 16));
            y_start = (tp.yy >= 0) ? Math.abs((tp.yy % 16)) : 16 - Math.abs((tp.yy % 16));
            z_start = (tp.zz >= 0) ? Math.abs((tp.zz % 16)) : 16 - Math.abs((tp.zz % 16));
            if (x_ == 0) k_x = x_start;
            else if (x_ == x_s.length - 1) {
                k_x = 0;
            } else if ((x_ != 0) & (x_ != x_s.length - 1))
                k_x = 0;
            if (z_ == 0) k_z = z_start;
            else if (z_ == z_s.length - 1) {
                k_z = 0;
            } else if ((z_ != 0) & (z_ != z_s.length - 1))
                k_z = 0;

            System.out.println("DEBUG1: X_start:" + k_x + " Z_start: " + z_start);

            // Only the bottom piece starts at y_start; higher pieces start at level 0 of their
            // sub-chunk.
            if (y_ == 0) k_y = y_start;
            else if (y_ == y_s.length - 1) {
                k_y = 0;
            } else if ((y_ != 0) & (y_ != y_s.length - 1))
                k_y = 0;


            int le = (x_ == x_s.length - 1) ? ((width - x_s[0] == 0) ? (k_x + x_s[x_]) : (x_s[x_])) : (16);

            // Exclusive top level, chosen like the x and z ends: 16 for lower pieces and the size
            // for the top one. When the whole height fits in the bottom piece, it is offset plus
            // size.
            int le1 = (y_ == y_s.length - 1) ? ((height - y_s[0] == 0) ? (k_y + y_s[y_]) : (y_s[y_])) : (16);

            int le2 = (z_ == z_s.length - 1) ? ((length - z_s[0] == 0) ? (k_z + z_s[z_]) : (z_s[z_])) : (16);

            // Box Y is absolute: the sub-chunk index times 16 plus the start and end levels.
            checkTileEntities(db, x_ + coords.xx, z_ + coords.zz, k_x + (x_ + coords.xx) * 16, le + (x_ + coords.xx) * 16, k_y + (y_ + coords.yy) * 16, le1 + (y_ + coords.yy) * 16, k_z + (z_ + coords.zz) * 16, le2 + (z_ + coords.zz) * 16);
                for (int x = k_x; x < le; x++)
                    for (int z = k_z; z < le2; z++)
                        for (int y = k_y; y < le1; y++) {
                            int index = ((x) * 256 + y + z * 16 + 1);
                            // Schematic level is the local level minus the piece start plus the
                            // piece's y offset.
                            int index2 = ((y - k_y + y_off[y_]) * length + z - k_z + z_off[z_]) * width + (x - k_x + x_off[x_]);
                            switch (blocks[index2]) {
                                case -110:
                                    org.spout.nbt.CompoundTag Chest = createEmptyChest((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Chest, x_, z_);
                                    break;
                                case 23:
                                    if (!((kostil_filename.contains("plan_10_0.schematic")) | (kostil_filename.contains("plan_10_1.schematic")))) {
                                        org.spout.nbt.CompoundTag tile = createEmptyDispenser((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                        writeTileEntitity(db, tile, x_, z_);
                                    }
                                    break;
                                case 25:
                                    org.spout.nbt.CompoundTag Music = createMusic((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Music, x_, z_);
                                    break;
                                case 29:
                                    org.spout.nbt.CompoundTag piston = createPiston((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z, 29);
                                    writeTileEntitity(db, piston, x_, z_);
                                    if (data1[index2] >= 8) {
                                        dataValue = data1[index2] - 8;
                                        data1[index2] = dataValue.byteValue();
                                    }
                                    switch (data1[index2]) {
                                        case 2:
                                            data1[index2] = 3;
                                            break;
                                        case 3:
                                            data1[index2] = 2;
                                            break;
                                        case 4:
                                            data1[index2] = 5;
                                            break;
                                        case 5:
                                            data1[index2] = 4;
                                            break;
                                    }
                                    break;
                                case 33:
                                    org.spout.nbt.CompoundTag piston2 = createPiston((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z, 33);
                                    writeTileEntitity(db, piston2, x_, z_);
                                    if (data1[index2] >= 8) {
                                        dataValue = data1[index2] - 8;
                                        data1[index2] = dataValue.byteValue();
                                    }
                                    switch (data1[index2]) {
                                        case 2:
                                            data1[index2] = 3;
                                            break;
                                        case 3:
                                            data1[index2] = 2;
                                            break;
                                        case 4:
                                            data1[index2] = 5;
                                            break;
                                        case 5:
                                            data1[index2] = 4;
                                            break;
                                    }
                                    break;
                                case 34:
                                    if (data1[index2] >= 8) {
                                        dataValue = data1[index2] - 8;
                                        data1[index2] = dataValue.byteValue();
                                    }
                                    switch (data1[index2]) {
                                        case 2:
                                            data1[index2] = 3;
                                            break;
                                        case 3:
                                            data1[index2] = 2;
                                            break;
                                        case 4:
                                            data1[index2] = 5;
                                            break;
                                        case 5:
                                            data1[index2] = 4;
                                            break;
                                    }
                                    break;
                                case 54:
                                    org.spout.nbt.CompoundTag Chest1 = createEmptyChest((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Chest1, x_, z_);
                                    break;
                                case 61:
                                    org.spout.nbt.CompoundTag Furnace = createEmptyFurnace((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Furnace, x_, z_);
                                    break;
                                case 43:
                                    switch (data1[index2]) {
                                        case 6:
                                            data1[index2] = 7;
                                            break;
                                        case 7:
                                            data1[index2] = 6;
                                            break;
                                    }
                                    break;
                                case 44:
                                    switch (data1[index2]) {
                                        case 6:
                                            data1[index2] = 7;
                                            break;
                                        case 7:
                                            data1[index2] = 6;
                                            break;
                                        case 14:
                                            data1[index2] = 15;
                                            break;
                                        case 15:
                                            data1[index2] = 14;
                                            break;
                                    }
                                    break;
                                case -68:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -67:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -66:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -65:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -64:
                                    blocks[index2] = 85;
                                    data1[index2] = 0;
                                    break;
                                case -116:
                                    org.spout.nbt.CompoundTag Flower = createFlowerPlot((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Flower, x_, z_);
                                    break;
                                case -118:
                                    blocks[index2] = 20;
                                    break;
                                case -107:
                                    org.spout.nbt.CompoundTag Comparator = createComparator((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Comparator, x_, z_);
                                    break;
                                case -106:
                                    org.spout.nbt.CompoundTag Comparator1 = createComparator((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Comparator1, x_, z_);
                                    break;
                                case -105:
                                    org.spout.nbt.CompoundTag Detector = createDaylightDetector((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Detector, x_, z_);
                                    break;
                                case 117:
                                    org.spout.nbt.CompoundTag Stand = createEmptyBStand((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Stand, x_, z_);
                                    break;
                                case -102:
                                    org.spout.nbt.CompoundTag Hopper = createEmptyHopper((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Hopper, x_, z_);
                                    break;
                                case -98:
                                    org.spout.nbt.CompoundTag Dropper = createEmptyDropper((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Dropper, x_, z_);
                                    break;
                                case 116:
                                    org.spout.nbt.CompoundTag Table = createEmptyETable((x_ + coords.xx) * 16 + x, (y_ + coords.yy) * 16 + y, (z_ + coords.zz) * 16 + z);
                                    writeTileEntitity(db, Table, x_, z_);
                                    break;
                                case -96:
                                    blocks[index2] = 102;
                                    break;
                                // -5 and -4 from the file become 35 here, before the filter would
                                // clear them. A -5 set later by the second pass for the special
                                // names is kept.
                                case -5:
                                    blocks[index2]=35;
                                    break;
                                case -4:
                                    blocks[index2]=35;
                                    break;
                            }
                            for (int i = 0; i < dis_blocks.length; i++) {
                                if (((blocks[index2] == dis_blocks[i]) | (blocks[index2] > 178)) | ((blocks[index2] >= -78) & (blocks[index2] < 0))) {
                                    blocks[index2] = 0;
                                    data1[index2] = 0;
                                }
                            }
                            switch (blocks[index2]  ) {
                                case -113:
                                    switch (data1[index2]) {
                                        case 1:
                                            data1[index2] = 5;
                                            break;
                                        case 2:
                                            data1[index2] = 4;
                                            break;
                                        case 3:
                                            data1[index2] = 3;
                                            break;
                                        case 4:
                                            data1[index2] = 2;
                                            break;
                                        case 5:
                                            data1[index2] = 1;
                                            break;
                                    }
                                    break;
                                case -98:
                                    blocks[index2] = 125;
                                    break;
                                case 19:
                                    blocks[index2] = -86;
                                    break;
                                case 23:
                                    if ((kostil_filename.contains("plan_10_0.schematic")) | (kostil_filename.contains("plan_10_1.schematic"))) {
                                        blocks[index2] = -5;
                                    }
                                    break;
                                case 77:
                                    switch (data1[index2]) {
                                        case 1:
                                            data1[index2] = 5;
                                            break;
                                        case 2:
                                            data1[index2] = 4;
                                            break;
                                        case 3:
                                            data1[index2] = 3;
                                            break;
                                        case 4:
                                            data1[index2] = 2;
                                            break;
                                        case 5:
                                            data1[index2] = 1;
                                            break;
                                    }
                                    break;
                                case 95:
                                    blocks[index2] = 20;
                                    break;
                                case 125:
                                    blocks[index2] = -99;
                                    break;
                                case 126:
                                    blocks[index2] = -98;
                                    break;
                            }
                            chunk[index] = blocks[index2];
                            // Levels 2m and 2m + 1 share the byte at 4097 + x * 128 + z * 8 + m,
                            // packed as in the 128-tall lightner.
                            int index3 = 4097 + (y / 2) + (x << 7) + (z << 3);
                                if (y % 2 == 1) {
                                    dataValue = 0;
                                    // At the first level of a piece, when it is odd, the level
                                    // below lies outside the schematic, so only the high nibble is
                                    // set.
                                    if (y - 1 - k_y >= 0) {
                                        if (data1[index2] > 7) {
                                            dataValue = (data1[index2] - 16) * 16 + data1[((y - 1 - k_y + y_off[y_]) * length + z - k_z + z_off[z_]) * width + (x - k_x + x_off[x_])];
                                        } else dataValue = data1[index2] * 16 + data1[((y - 1 - k_y + y_off[y_]) * length + z - k_z + z_off[z_]) * width + (x - k_x + x_off[x_])];
                                        chunk[index3] = dataValue.byteValue();
                                    } else {
                                        if (data1[index2] > 7) {
                                            dataValue = (data1[index2] - 16) * 16;
                                        } else dataValue = data1[index2] * 16;
                                        chunk[index3] = dataValue.byteValue();
                                    }
                                } else {
                                    chunk[index3] = data1[index2];
                                }
                        }
            // Stored under the same sub-chunk key it was read from.
            db.put(compileNewKey(coords.xx + x_, coords.zz + z_, NEW_BLOCK_DATA, (byte) (coords.yy + y_)), chunk);
            System.out.println("Logger1: PUT " + (coords.xx + x_) + " | " + (coords.zz + z_));
            logger(3, 0, null);
        } catch (Exception e) {
            System.out.println("Logger1: lightner error: " + e);
        }
    }

    /**
     * Moves every cell of blocks and data1 to its rotated position and replaces width, height and
     * length with the rotated extents. Then it remaps data values by block code: DOWN uses its own
     * tables, and every other rotation shares the second set. NONE leaves everything untouched.
     */
    public void rotateS(EnumFacing rot, int w, int h, int len) {
        if (rot != EnumFacing.NONE) {
            Vec3i vec3 = rotateDimensions(rot, w, h, len);
            // Buffers hold (Y * Z + Z) * X + X entries, more than X * Y * Z, so entries past the
            // rotated volume stay 0. Example: extents 2, 3, 4 give 34 entries for 24 cells.
            byte[] blocks2 = new byte[(vec3.getY() * vec3.getZ() + vec3.getZ()) * vec3.getX() + vec3.getX()];
            byte[] blocksData = new byte[(vec3.getY() * vec3.getZ() + vec3.getZ()) * vec3.getX() + vec3.getX()];
            // Every cell is moved before the extent fields change, as rotatePos decodes with the
            // old width and length.
            for (int i = 0; i < blocks.length; i++) {
                blocks2[rotatePos(i, rot, vec3)] = blocks[i];
                blocksData[rotatePos(i, rot, vec3)] = data1[i];
            }
            width = Integer.valueOf(vec3.getX()).shortValue();
            height = Integer.valueOf(vec3.getY()).shortValue();
            length = Integer.valueOf(vec3.getZ()).shortValue();
            blocks = new byte[(vec3.getY() * vec3.getZ() + vec3.getZ()) * vec3.getX() + vec3.getX()];
            data1 = new byte[(vec3.getY() * vec3.getZ() + vec3.getZ()) * vec3.getX() + vec3.getX()];
            blocks = blocks2;
            data1 = blocksData;
            // The tables are looked up by the code at each cell's new position and applied once
            // per cell, so each value changes at most once.
            if (rot == EnumFacing.DOWN) {
                for (int i = 0; i < blocks.length; i++) {
                    // DOWN cycles 2 to 4, 4 to 3, 3 to 5 and 5 to 2, and 10 to 13 the same way 8
                    // higher. The second set uses the reverse cycle, so DOWN's table followed by
                    // the other restores the value.
                    if (((blocks[i] == 23) | (blocks[i] == 29) | (blocks[i] == 33) | (blocks[i] == 34)) | (blocks[i] == -98)) {
                        switch (data1[i]) {
                            case 2:
                                data1[i] = 4;
                                break;
                            case 3:
                                data1[i] = 5;
                                break;
                            case 4:
                                data1[i] = 3;
                                break;
                            case 5:
                                data1[i] = 2;
                                break;
                            case 10:
                                data1[i] = 12;
                                break;
                            case 11:
                                data1[i] = 13;
                                break;
                            case 12:
                                data1[i] = 11;
                                break;
                            case 13:
                                data1[i] = 10;
                                break;
                        }
                    } else if ((blocks[i] == 26)) {
                        // Code 26: 0 to 3 step back by one with wrap, so 0 becomes 3; 8 to 11 do
                        // the same.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 8:
                                data1[i] = 11;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                            case 10:
                                data1[i] = 9;
                                break;
                            case 11:
                                data1[i] = 10;
                                break;
                        }
                    } else if ((blocks[i] == 27) | (blocks[i] == 28) | (blocks[i] == -99)) {

                        // 0 and 1 swap; 2 to 5 and 10 to 13 follow the first family's cycle; 8 and
                        // 9 swap.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 4;
                                break;
                            case 3:
                                data1[i] = 5;
                                break;
                            case 4:
                                data1[i] = 3;
                                break;
                            case 5:
                                data1[i] = 2;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                            case 10:
                                data1[i] = 12;
                                break;
                            case 11:
                                data1[i] = 13;
                                break;
                            case 12:
                                data1[i] = 11;
                                break;
                            case 13:
                                data1[i] = 10;
                                break;
                        }
                    } else if ((blocks[i] == 50) | (blocks[i] == 75) | (blocks[i] == 76)) {
                        // 1 becomes 4, 4 becomes 2, 2 becomes 3 and 3 becomes 1; 0 and 5 stay.
                        switch (data1[i]) {
                            case 1:
                                data1[i] = 4;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 1;
                                break;
                            case 4:
                                data1[i] = 2;
                                break;
                        }
                    } else if ((blocks[i] == 53) | (blocks[i] == 67) | (blocks[i] == 108) | (blocks[i] == 109) | (blocks[i] == 114) | (blocks[i] == -128) | (blocks[i] == -122) | (blocks[i] == -121) | (blocks[i] == -120) | (blocks[i] == -76)) {
                        // Two groups of four: 0 becomes 3, 3 becomes 1, 1 becomes 2 and 2 becomes
                        // 0, and 4 to 7 move the same way shifted by 4.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 0;
                                break;
                            case 3:
                                data1[i] = 1;
                                break;
                            case 4:
                                data1[i] = 7;
                                break;
                            case 5:
                                data1[i] = 6;
                                break;
                            case 6:
                                data1[i] = 4;
                                break;
                            case 7:
                                data1[i] = 5;
                                break;
                        }
                    } else if ((blocks[i] == 54) | (blocks[i] == 65) | (blocks[i] == 61) | (blocks[i] == 62) | (blocks[i] == 125)) {
                        // Only 2 to 5 change, following the first family's cycle.
                        switch (data1[i]) {
                            case 2:
                                data1[i] = 4;
                                break;
                            case 3:
                                data1[i] = 5;
                                break;
                            case 4:
                                data1[i] = 3;
                                break;
                            case 5:
                                data1[i] = 2;
                                break;
                        }
                    } else if ((blocks[i] == 66)) {
                        // 0 and 1 swap, 2 to 5 follow the first family's cycle, and 6 to 9 step
                        // back by one with wrap, so 6 becomes 9.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 4;
                                break;
                            case 3:
                                data1[i] = 5;
                                break;
                            case 4:
                                data1[i] = 3;
                                break;
                            case 5:
                                data1[i] = 2;
                                break;
                            case 6:
                                data1[i] = 9;
                                break;
                            case 7:
                                data1[i] = 6;
                                break;
                            case 8:
                                data1[i] = 7;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                        }
                    } else if ((blocks[i] == 64) | (blocks[i] == 71) | (blocks[i] == -63) | (blocks[i] == -62) | (blocks[i] == -61) | (blocks[i] == -60) | (blocks[i] == -59)) {
                        // 0 to 3 and 4 to 7 each step back by one with wrap; 8 and above stay.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 4:
                                data1[i] = 7;
                                break;
                            case 5:
                                data1[i] = 4;
                                break;
                            case 6:
                                data1[i] = 5;
                                break;
                            case 7:
                                data1[i] = 6;
                                break;
                        }
                    } else if ((blocks[i] == 69) | (blocks[i] == 77) | (blocks[i] == -113)) {
                        // 1 to 4 move as for code 50, and 9 to 12 move the same way 8 higher.
                        switch (data1[i]) {
                            case 1:
                                data1[i] = 4;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 1;
                                break;
                            case 4:
                                data1[i] = 2;
                                break;
                            case 9:
                                data1[i] = 12;
                                break;
                            case 10:
                                data1[i] = 11;
                                break;
                            case 11:
                                data1[i] = 9;
                                break;
                            case 12:
                                data1[i] = 10;
                                break;
                        }
                    } else if ((blocks[i] == 86) | (blocks[i] == 91)) {
                        // 0 to 3 step back by one with wrap.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                        }
                    } else if ((blocks[i] == 93) | (blocks[i] == 94)) {
                        // All 16 values step back by one inside their group of four: 5 becomes 4
                        // and 4 becomes 7.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 4:
                                data1[i] = 7;
                                break;
                            case 5:
                                data1[i] = 4;
                                break;
                            case 6:
                                data1[i] = 5;
                                break;
                            case 7:
                                data1[i] = 6;
                                break;
                            case 8:
                                data1[i] = 11;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                            case 10:
                                data1[i] = 9;
                                break;
                            case 11:
                                data1[i] = 10;
                                break;
                            case 12:
                                data1[i] = 15;
                                break;
                            case 13:
                                data1[i] = 12;
                                break;
                            case 14:
                                data1[i] = 13;
                                break;
                            case 15:
                                data1[i] = 14;
                                break;
                        }
                    } else if ((blocks[i] == 96) | (blocks[i] == -89)) {
                        // In each group of four, positions 0, 1, 2, 3 become 2, 3, 1, 0: 4 becomes
                        // 6 and 7 becomes 4.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 2;
                                break;
                            case 1:
                                data1[i] = 3;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                            case 4:
                                data1[i] = 6;
                                break;
                            case 5:
                                data1[i] = 7;
                                break;
                            case 6:
                                data1[i] = 5;
                                break;
                            case 7:
                                data1[i] = 4;
                                break;
                            case 8:
                                data1[i] = 10;
                                break;
                            case 9:
                                data1[i] = 11;
                                break;
                            case 10:
                                data1[i] = 9;
                                break;
                            case 11:
                                data1[i] = 8;
                                break;
                            case 12:
                                data1[i] = 14;
                                break;
                            case 13:
                                data1[i] = 15;
                                break;
                            case 14:
                                data1[i] = 13;
                                break;
                            case 15:
                                data1[i] = 12;
                                break;
                        }
                    } else if ((blocks[i] == 107) | (blocks[i] == -73) | (blocks[i] == -72) | (blocks[i] == -71) | (blocks[i] == -70) | (blocks[i] == -69)) {
                        // 0 to 3 step back by one with wrap; the listed codes share this table.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                        }
                    } else if ((blocks[i] == 106)) {
                        // Single-bit values rotate right: 8 becomes 4 and 1 becomes 8. Combined
                        // values such as 3 stay unchanged.
                        switch (data1[i]) {
                            case 1:
                                data1[i] = 8;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 4:
                                data1[i] = 2;
                                break;
                            case 8:
                                data1[i] = 4;
                                break;
                        }
                    } else if ((blocks[i] == -125)) {
                        // 0 to 11 step back by one within groups of four; 12 to 15 are not in this
                        // table.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 4:
                                data1[i] = 7;
                                break;
                            case 5:
                                data1[i] = 4;
                                break;
                            case 6:
                                data1[i] = 5;
                                break;
                            case 7:
                                data1[i] = 6;
                                break;
                            case 8:
                                data1[i] = 11;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                            case 10:
                                data1[i] = 9;
                                break;
                            case 11:
                                data1[i] = 10;
                                break;
                        }
                    } else if ((blocks[i] == -111)) {
                        // Adjacent pairs swap, 0 with 1 up to 10 with 11. The second set has the
                        // same table, so the change is its own reverse.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 4:
                                data1[i] = 5;
                                break;
                            case 5:
                                data1[i] = 4;
                                break;
                            case 6:
                                data1[i] = 7;
                                break;
                            case 7:
                                data1[i] = 6;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                            case 10:
                                data1[i] = 11;
                                break;
                            case 11:
                                data1[i] = 10;
                                break;
                        }
                    } else if ((blocks[i] == -107) | (blocks[i] == -106)) {
                        // All 16 values step back by one within their group of four.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 4:
                                data1[i] = 7;
                                break;
                            case 5:
                                data1[i] = 4;
                                break;
                            case 6:
                                data1[i] = 5;
                                break;
                            case 7:
                                data1[i] = 6;
                                break;
                            case 8:
                                data1[i] = 11;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                            case 10:
                                data1[i] = 9;
                                break;
                            case 11:
                                data1[i] = 10;
                                break;
                            case 12:
                                data1[i] = 15;
                                break;
                            case 13:
                                data1[i] = 12;
                                break;
                            case 14:
                                data1[i] = 13;
                                break;
                            case 15:
                                data1[i] = 14;
                                break;
                        }
                    }
                }
            } else {
                // Used for UP, NORTH, SOUTH, WEST and EAST alike. Each table below reverses the
                // matching DOWN table on the values that one changes.
                for (int i = 0; i < blocks.length; i++) {
                    if (((blocks[i] == 23) | (blocks[i] == 29) | (blocks[i] == 33) | (blocks[i] == 34)) | (blocks[i] == -98)) {
                        // 2 becomes 5, 5 becomes 3, 3 becomes 4 and 4 becomes 2, and 10 to 13 the
                        // same way 8 higher.
                        switch (data1[i]) {
                            case 2:
                                data1[i] = 5;
                                break;
                            case 3:
                                data1[i] = 4;
                                break;
                            case 4:
                                data1[i] = 2;
                                break;
                            case 5:
                                data1[i] = 3;
                                break;
                            case 10:
                                data1[i] = 13;
                                break;
                            case 11:
                                data1[i] = 12;
                                break;
                            case 12:
                                data1[i] = 10;
                                break;
                            case 13:
                                data1[i] = 11;
                                break;
                        }
                    } else if ((blocks[i] == 26)) {
                        // 0 to 3 and 8 to 11 step forward by one with wrap, so 3 becomes 0.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 10;
                                break;
                            case 10:
                                data1[i] = 11;
                                break;
                            case 11:
                                data1[i] = 8;
                                break;
                        }
                    } else if ((blocks[i] == 27) | (blocks[i] == 28) | (blocks[i] == -99)) {

                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 5;
                                break;
                            case 3:
                                data1[i] = 4;
                                break;
                            case 4:
                                data1[i] = 2;
                                break;
                            case 5:
                                data1[i] = 3;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                            case 10:
                                data1[i] = 13;
                                break;
                            case 11:
                                data1[i] = 12;
                                break;
                            case 12:
                                data1[i] = 10;
                                break;
                            case 13:
                                data1[i] = 11;
                                break;
                        }
                    } else if ((blocks[i] == 50) | (blocks[i] == 75) | (blocks[i] == 76)) {
                        // 1 becomes 3, 3 becomes 2, 2 becomes 4 and 4 becomes 1.
                        switch (data1[i]) {
                            case 1:
                                data1[i] = 3;
                                break;
                            case 2:
                                data1[i] = 4;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 4:
                                data1[i] = 1;
                                break;
                        }
                    } else if ((blocks[i] == 53) | (blocks[i] == 67) | (blocks[i] == 108) | (blocks[i] == 109) | (blocks[i] == 114) | (blocks[i] == -128) | (blocks[i] == -122) | (blocks[i] == -121) | (blocks[i] == -120) | (blocks[i] == -76)) {
                        // 0 becomes 2, 2 becomes 1, 1 becomes 3 and 3 becomes 0, and 4 to 7 the
                        // same way shifted by 4.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 2;
                                break;
                            case 1:
                                data1[i] = 3;
                                break;
                            case 2:
                                data1[i] = 1;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                            case 4:
                                data1[i] = 6;
                                break;
                            case 5:
                                data1[i] = 7;
                                break;
                            case 6:
                                data1[i] = 5;
                                break;
                            case 7:
                                data1[i] = 4;
                                break;
                        }
                    } else if ((blocks[i] == 54) | (blocks[i] == 65) | (blocks[i] == 61) | (blocks[i] == 62) | (blocks[i] == 125)) {
                        switch (data1[i]) {
                            case 2:
                                data1[i] = 5;
                                break;
                            case 3:
                                data1[i] = 4;
                                break;
                            case 4:
                                data1[i] = 2;
                                break;
                            case 5:
                                data1[i] = 3;
                                break;
                        }
                    } else if ((blocks[i] == 66)) {
                        // 0 and 1 swap, 2 to 5 follow this set's first cycle, and 6 to 9 step
                        // forward with wrap.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 5;
                                break;
                            case 3:
                                data1[i] = 4;
                                break;
                            case 4:
                                data1[i] = 2;
                                break;
                            case 5:
                                data1[i] = 3;
                                break;
                            case 6:
                                data1[i] = 7;
                                break;
                            case 7:
                                data1[i] = 8;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 6;
                                break;
                        }
                    } else if ((blocks[i] == 64) | (blocks[i] == 71) | (blocks[i] == -63) | (blocks[i] == -62) | (blocks[i] == -61) | (blocks[i] == -60) | (blocks[i] == -59)) {
                        // 0 to 3 and 4 to 7 step forward by one with wrap.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                            case 4:
                                data1[i] = 5;
                                break;
                            case 5:
                                data1[i] = 6;
                                break;
                            case 6:
                                data1[i] = 7;
                                break;
                            case 7:
                                data1[i] = 4;
                                break;
                        }
                    } else if ((blocks[i] == 69) | (blocks[i] == 77) | (blocks[i] == -113)) {
                        // 1 to 4 move as for code 50 in this set, and 9 to 12 the same way 8
                        // higher.
                        switch (data1[i]) {
                            case 1:
                                data1[i] = 3;
                                break;
                            case 2:
                                data1[i] = 4;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 4:
                                data1[i] = 1;
                                break;
                            case 9:
                                data1[i] = 11;
                                break;
                            case 10:
                                data1[i] = 12;
                                break;
                            case 11:
                                data1[i] = 10;
                                break;
                            case 12:
                                data1[i] = 9;
                                break;
                        }
                    } else if ((blocks[i] == 86) | (blocks[i] == 91)) {
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                        }
                    } else if ((blocks[i] == 93) | (blocks[i] == 94)) {
                        // All 16 values step forward by one inside their group of four.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                            case 4:
                                data1[i] = 5;
                                break;
                            case 5:
                                data1[i] = 6;
                                break;
                            case 6:
                                data1[i] = 7;
                                break;
                            case 7:
                                data1[i] = 4;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 10;
                                break;
                            case 10:
                                data1[i] = 11;
                                break;
                            case 11:
                                data1[i] = 8;
                                break;
                            case 12:
                                data1[i] = 13;
                                break;
                            case 13:
                                data1[i] = 14;
                                break;
                            case 14:
                                data1[i] = 15;
                                break;
                            case 15:
                                data1[i] = 12;
                                break;
                        }
                    } else if ((blocks[i] == 96) | (blocks[i] == -89)) {
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 3;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 0;
                                break;
                            case 3:
                                data1[i] = 1;
                                break;
                            case 4:
                                data1[i] = 7;
                                break;
                            case 5:
                                data1[i] = 6;
                                break;
                            case 6:
                                data1[i] = 4;
                                break;
                            case 7:
                                data1[i] = 5;
                                break;
                            case 8:
                                data1[i] = 11;
                                break;
                            case 9:
                                data1[i] = 10;
                                break;
                            case 10:
                                data1[i] = 8;
                                break;
                            case 11:
                                data1[i] = 9;
                                break;
                            case 12:
                                data1[i] = 15;
                                break;
                            case 13:
                                data1[i] = 14;
                                break;
                            case 14:
                                data1[i] = 12;
                                break;
                            case 15:
                                data1[i] = 13;
                                break;
                        }
                    } else if ((blocks[i] == 107) | (blocks[i] == -73) | (blocks[i] == -72) | (blocks[i] == -71) | (blocks[i] == -70) | (blocks[i] == -69)) {
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                        }
                    } else if ((blocks[i] == 106)) {
                        // Single-bit values rotate left: 1 becomes 2 and 8 becomes 1.
                        switch (data1[i]) {
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 4;
                                break;
                            case 4:
                                data1[i] = 8;
                                break;
                            case 8:
                                data1[i] = 1;
                                break;
                        }
                    } else if ((blocks[i] == -125)) {
                        // Here all four groups step forward, 12 to 15 included.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                            case 4:
                                data1[i] = 5;
                                break;
                            case 5:
                                data1[i] = 6;
                                break;
                            case 6:
                                data1[i] = 7;
                                break;
                            case 7:
                                data1[i] = 4;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 10;
                                break;
                            case 10:
                                data1[i] = 11;
                                break;
                            case 11:
                                data1[i] = 8;
                                break;
                            case 12:
                                data1[i] = 13;
                                break;
                            case 13:
                                data1[i] = 14;
                                break;
                            case 14:
                                data1[i] = 15;
                                break;
                            case 15:
                                data1[i] = 12;
                                break;
                        }
                    } else if ((blocks[i] == -111)) {
                        // Same pair swaps as the DOWN table.
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 0;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 2;
                                break;
                            case 4:
                                data1[i] = 5;
                                break;
                            case 5:
                                data1[i] = 4;
                                break;
                            case 6:
                                data1[i] = 7;
                                break;
                            case 7:
                                data1[i] = 6;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 8;
                                break;
                            case 10:
                                data1[i] = 11;
                                break;
                            case 11:
                                data1[i] = 10;
                                break;
                        }
                    } else if ((blocks[i] == -107) | (blocks[i] == -106)) {
                        switch (data1[i]) {
                            case 0:
                                data1[i] = 1;
                                break;
                            case 1:
                                data1[i] = 2;
                                break;
                            case 2:
                                data1[i] = 3;
                                break;
                            case 3:
                                data1[i] = 0;
                                break;
                            case 4:
                                data1[i] = 5;
                                break;
                            case 5:
                                data1[i] = 6;
                                break;
                            case 6:
                                data1[i] = 7;
                                break;
                            case 7:
                                data1[i] = 4;
                                break;
                            case 8:
                                data1[i] = 9;
                                break;
                            case 9:
                                data1[i] = 10;
                                break;
                            case 10:
                                data1[i] = 11;
                                break;
                            case 11:
                                data1[i] = 8;
                                break;
                            case 12:
                                data1[i] = 13;
                                break;
                            case 13:
                                data1[i] = 14;
                                break;
                            case 14:
                                data1[i] = 15;
                                break;
                            case 15:
                                data1[i] = 12;
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps only the latest message: each call overwrites the error_code string in the private
     * preferences file of the same name. apply() updates memory at once and writes to disk in the
     * background.
     */
    public void save_error(String error) {
        SharedPreferences prefs = myContext.getSharedPreferences("error_code", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("error_code", error);
        editor.apply();
    }

    /**
     * Stores a tag in the 10-byte 49 record of piece (x, y, z) relative to coords. When no such
     * record exists, the tag becomes its only entry.
     */
    public void writeNewTileEntitity(final DB db, org.spout.nbt.CompoundTag tag, int x, int y, int z) {
        try {
            final byte[] oldData = db.get(compileNewKey(this.coords.xx + x, this.coords.zz + z, TILE_DATA, (byte) (this.coords.yy + y)));
            if (oldData == null) {
                final WriteBatch batch = new WriteBatch();
                final ByteArrayOutputStream nbt = new ByteArrayOutputStream();
                new NBTOutputStream(nbt, false, true).writeTag(tag);
                batch.put(ByteBuffer.wrap(compileNewKey(this.coords.xx + x, this.coords.zz + z, TILE_DATA, (byte) (this.coords.yy + y))), ByteBuffer.wrap(nbt.toByteArray()));
                db.write(batch);
            } else {
                final ByteArrayOutputStream nbt = new ByteArrayOutputStream();
                final ByteArrayInputStream bais = new ByteArrayInputStream(oldData);
                while (bais. available() > 0) {
                    try {
                        final org.spout.nbt.stream.NBTInputStream is = new org.spout.nbt.stream.NBTInputStream(bais, false, true);
                        final org.spout.nbt.CompoundTag entity = (org.spout.nbt.CompoundTag) is.readTag();
                        new NBTOutputStream(nbt, false, true).writeTag(entity);
                    } catch (Exception e) {

                    }
                }
                final WriteBatch batch = new WriteBatch();
                batch.put(ByteBuffer.wrap(compileNewKey(this.coords.xx + x, this.coords.zz + z, TILE_DATA, (byte) (this.coords.yy + y))), ByteBuffer.wrap(nbt.toByteArray()));
                db.write(batch);
            }
        } catch (Exception e) {
            System.out.println("Error in writeTileEntity");
        }
    }

    /**
     * Appends one tag to the 49 record of column (coords.xx + x, coords.zz + z); x and z are piece
     * indexes, not block positions. Existing entries are re-serialized in order first, so the new
     * tag ends up last.
     */
    public void writeTileEntitity(final DB db, org.spout.nbt.CompoundTag tag, int x, int z) {
        try {
            final byte[] oldData = db.get(compileKey(this.coords.xx + x, this.coords.zz + z, TILE_DATA));
            // No record yet: the tag alone becomes the record.
            if (oldData == null) {
                final WriteBatch batch = new WriteBatch();
                final ByteArrayOutputStream nbt = new ByteArrayOutputStream();
                new NBTOutputStream(nbt, false, true).writeTag(tag);
                batch.put(ByteBuffer.wrap(compileKey(this.coords.xx + x, this.coords.zz + z, TILE_DATA)), ByteBuffer.wrap(nbt.toByteArray()));
                db.write(batch);
            } else {
                final ByteArrayOutputStream nbt = new ByteArrayOutputStream();
                final ByteArrayInputStream bais = new ByteArrayInputStream(oldData);
                while (bais. available() > 0) {
                    try {
                        final org.spout.nbt.stream.NBTInputStream is = new org.spout.nbt.stream.NBTInputStream(bais, false, true);
                        final org.spout.nbt.CompoundTag entity = (org.spout.nbt.CompoundTag) is.readTag();
                        new NBTOutputStream(nbt, false, true).writeTag(entity);
                    } catch (Exception e) {

                    }
                }
                final WriteBatch batch = new WriteBatch();
                // The new tag follows the old ones, which is why checkTileEntities clears the
                // piece's box before any tile entity is written.
                new NBTOutputStream(nbt, false, true).writeTag(tag);
                batch.put(ByteBuffer.wrap(compileKey(this.coords.xx + x, this.coords.zz + z, TILE_DATA)), ByteBuffer.wrap(nbt.toByteArray()));
                db.write(batch);
            }
        } catch (Exception e) {
            // Failures are only printed, and the build goes on without this tile entity.
            System.out.println("Error in writeTileEntity");
        }
    }
}
