/*
 * Writes a block schematic read from an NBT file into a LevelDB world database. It also reads the
 * world back for the player's position, a local ground height and a 112 by 112 top-down block map.
 * build_house loads and rotates the schematic and splits its width, its length and, in subchunk
 * worlds, its height into per-chunk spans with schematic offsets. It hands each chunk to
 * writeChunkPaletted, writeChunk or writeChunkLegacy, chosen by the flags check_chunks set, and in
 * subchunk worlds it then rebuilds each touched column's 0x2d, 0x36 and version records. Each
 * public entry point opens and closes the static db handle itself, so these calls must not
 * overlap; the writers rely on coords, the in-chunk start offsets and the schematic arrays that
 * build_house prepares.
 */
package com.miveno.mcbuilder.builder;

import android.content.Context;

import com.litl.leveldb.DB;
import com.litl.leveldb.Iterator;
import com.miveno.mcbuilder.builder.classes.Coordinates;
import com.miveno.mcbuilder.builder.classes.EnumFacing;
import com.miveno.mcbuilder.builder.classes.KeyCompile;
import com.miveno.mcbuilder.builder.classes.PaletteEntry;
import com.miveno.mcbuilder.builder.classes.PalettedChunkData;
import com.miveno.mcbuilder.builder.classes.Player;
import com.miveno.mcbuilder.builder.classes.Schematic;
import com.miveno.mcbuilder.builder.classes.Vector3f;
import com.miveno.mcbuilder.builder.helpers.EntitiesUtils;
import com.miveno.mcbuilder.builder.helpers.MapVersionHelper;
import com.miveno.mcbuilder.builder.helpers.PalettedFormatHelper;
import com.miveno.mcbuilder.builder.helpers.SchematicRotationHelper;
import com.miveno.mcbuilder.builder.helpers.WorldUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

import org.jnbt.ByteArrayTag;
import org.jnbt.ListTag;
import org.jnbt.NBTInputStream;
import org.jnbt.ShortTag;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.Tag;

/**
 * Writes a schematic into a world's LevelDB, and reads back player position, terrain height and a
 * top-down minimap. check_chunks must run first: it sets newmcpe, palettedVersion, newversion and
 * the samples sampleChunk, sampleVersion and sampleData2D that the other methods rely on.
 */
public class Builder {

    //Компиляция ключей
    private static final byte TYPE_DATA = (byte) 0x76; //ключ версии чанка
    /**
     * Subchunk keys carry this tag at index 8 and the subchunk's vertical index at index 9;
     * check_chunks compares key[8] with it to spot the newer layout.
     */
    private static final byte NEW_BLOCK_DATA = (byte) 0x2f; //ключ блоков подчанка (новый формат)
    private static final byte BLOCK_DATA = (byte) 0x30; // ключ блоков мира
    private static final byte ENTITY_DATA = (byte) 0x32; // ключ entity мира
    private static final byte TILE_DATA = (byte) 0x31; // ключ tile entity мира

    /**
     * Legacy keys are 4 bytes of little-endian chunk x, 4 bytes of chunk z and one tag byte, as
     * check_chunks decodes them; key length alone tells the two layouts apart.
     */
    private static final int KEY_SIZE = 9; //размер ключей чанков старого формата
    /**
     * One byte more than KEY_SIZE because the subchunk's vertical index follows the tag.
     */
    private static final int NEW_KEY_SIZE = 10; //размер ключей подчанков нового формата

    /**
     * Static, so every Builder shares one handle; each public entry point assigns a fresh DB to it
     * and closes it, and the write helpers use whatever handle build_house left open.
     */
    private static DB db; //база данных мира
    /**
     * Set by build_house to the raw build y; the legacy writer places schematic layer 0 at exactly
     * this absolute height.
     */
    int start_height; //начальная высота постройки
    /**
     * Ground height estimate for the build site (3 for flat worlds), passed to the generators that
     * fill in chunks or layers missing from the database.
     */
    int av_height; //средняя высота карты

    /**
     * Filled by check_chunks from the player's Pos tag; minimap centres its 7x7 chunk window on
     * the chunk that holds this point.
     */
    public Coordinates player_coords = new Coordinates(); //кооординаты игрока
    /**
     * Set to true when check_chunks or build_house ends in an exception and back to false when
     * they finish normally, so callers can read it as a failure flag.
     */
    public boolean player_in_mcpe_ex = false;  //находится ли игрок в мире
    /**
     * True whenever the player's DimensionId tag is anything but 0.
     */
    public boolean player_in_nether_ex = false; //находится ли игрок в аду

    /**
     * Chunk counts along x, z and y, rounded up from the schematic size; a width of 20 gives 2.
     * build_house uses them only to size the span arrays.
     */
    int x_chunk;
    int z_chunk;
    int y_chunk;
    /**
     * In-chunk offset of the build origin. For x = 37 it is 37 % 16 = 5; for x = -3 Java gives -3
     * % 16 = -3, so the offset is 16 - 3 = 13, which lines up with chunk index -1 because -16 + 13
     * = -3.
     */
    int x_start;
    int z_start;
    int y_start;

    //простые блоки которые не сохраняют дату и ид
    int[] dis_blocks = {0x24, 0x54, 0x82, 0x82 - 0x100, 0x89, 0x89 - 0x100,
            0xa6, 0xa6 - 0x100, 0xa8, 0xa8 - 0x100, 0xa9, 0xa9 - 0x100,
            0xb0, 0xb0 - 0x100, 0xb1, 0xb1 - 0x100};

    /**
     * Raw block record of the first chunk check_chunks meets in key order; gen_chunk uses it as a
     * template and the height estimators fall back to it when no nearby blocks are found.
     */
    byte sampleChunk[]; //параметры первого доступного чанка
    /**
     * Version record (tag 0x76) of that sample chunk; setChunkVersion copies it to columns without
     * one and gen_lower_chunks receives it.
     */
    byte sampleVersion[];  //для нового формата
    byte sampleData2D[];  //для нового формата

    ListTag cpp; //переменная для хранения листа с игроков
    /**
     * Chunk index of the build origin, with y as a subchunk index; every writer adds its xi, yi
     * and zi span index to these values to reach the chunk it edits.
     */
    Coordinates coords; //координаты чанка
    /**
     * Chunk x and z of the sample chunk chosen by check_chunks.
     */
    Coordinates first_chunk; //координаты первого доступного чанка

    /**
     * Chosen from the world version number in check_chunks; decides between db.open and
     * db.open_old everywhere the database is opened.
     */
    boolean newmcpe = false; //новый формат базы мира или старый
    String versionName = "";
    /**
     * Folder of the world, handed both to DB and to MapVersionHelper.
     */
    String map_path; //путь к миру
    /**
     * Result of worldUtils.checkWorld; when true, build_house skips the height scan and uses a
     * fixed ground height of 3.
     */
    boolean isworldf = false; // все чанки флатовые или нет

    //версия сборки
    public boolean newversion = false;

    /**
     * Used by build_house to open schematics from the app's assets and handed to
     * PalettedFormatHelper.
     */
    Context myContext;
    /**
     * Holds the schematic name only during an asset build and is reset to a single space
     * afterwards. Names containing plan_10_0.schematic or plan_10_1.schematic raise the build one
     * block and change how dispensers are written.
     */
    String kostil_filename = " "; //название файла с постройкой

    //для rotate
    public EnumFacing rotation_state;

    //значение данных блока
    Integer dataValue = 0;

    /**
     * Rotates the loaded schematic according to rotation_state before any chunk is written.
     */
    SchematicRotationHelper schematicRotationHelper = new SchematicRotationHelper();
    /**
     * Generates replacement chunks and subchunks for positions the database lacks.
     */
    WorldUtils worldUtils = new WorldUtils();
    /**
     * Builds the default tile-entity compounds for placed blocks and stores them with
     * writeTileEntitity.
     */
    EntitiesUtils entitiesUtils = new EntitiesUtils();
    /**
     * Reloaded and replaced by its rotated copy on every build_house call; the legacy and subchunk
     * writers rewrite its id and data arrays in place while they write.
     */
    Schematic schematic = new Schematic();

    //Для нового формата чанка
    boolean palettedVersion = false;
    /**
     * Palette form of the rotated schematic, built only when both palettedVersion and newversion
     * are set; indexed with the same location formula as the byte arrays.
     */
    PalettedChunkData schematicPalette;
    //Палитра с обычными блоками

    PalettedFormatHelper palettedFormatHelper;

    /**
     * Only stores the path and context and resets rotation; nothing touches the database until
     * check_chunks runs.
     */
    public Builder(String this_map_path, Context c) {
        myContext = c;
        map_path = this_map_path;
        coords = new Coordinates(0, 0);
        rotation_state = EnumFacing.NONE;
        // The helper keeps this context; build_house assigns it again before each build.
        palettedFormatHelper = new PalettedFormatHelper(myContext, true);
    }

    //Metods for writing chunk
    public void writeChunkPaletted(int width, int depth, int height,
                                   int[] xsize, int[] ysize, int[] zsize,
                                   int[] xShifts, int[] yShifts, int[] zShifts,
                                   int xi, int yi, int zi,
                                   Coordinates BUILD_COORDINATES) {
        // Writes one 16x16x16 subchunk in the palette format: it reads the subchunk at column
        // (coords.x + xi, coords.z + zi), layer coords.y + yi, sets every schematic cell that
        // falls inside it, then serializes the result under the same key. xi, yi and zi index the
        // span arrays build_house computed.
        byte[] this_chunk = db.get(KeyCompile.compileNewKey(coords.x + xi, coords.z + zi, NEW_BLOCK_DATA, (byte) (coords.y + yi)));
        PalettedChunkData cunkData;
        // The blank object only keeps cunkData assigned; a missing subchunk is replaced by a
        // generated one inside the try, after gen_lower_chunks has run.
        if (this_chunk == null) {
            cunkData = new PalettedChunkData(true);
        } else {
            cunkData = palettedFormatHelper.getDataFromSubChunk(this_chunk);
        }


        // Any exception below is printed and the put is skipped for this subchunk only;
        // build_house moves on to the next one.
        try {
            // Runs once per column, on the lowest layer the build touches, passing the column
            // position, sample version, ground height and format flag.
            if (yi == 0) { //генерация нижних чанков
                worldUtils.gen_lower_chunks(db, coords.x + xi, coords.y + yi, coords.z + zi, sampleVersion, av_height, palettedVersion);
            }
            if (this_chunk == null) {
                //юзаем заранее созданый чанк
                cunkData = worldUtils.createPalettedChunk(coords.y + yi, av_height);
            }

            // Same offset rule as the x_start field: non-negative coordinates use the remainder,
            // negative ones 16 minus its absolute value, so y = -5 gives 11.
            if (BUILD_COORDINATES.x >= 0) { //корперация координат для постройки
                x_start = Math.abs(BUILD_COORDINATES.x % 16);
            } else x_start = 16 - Math.abs(BUILD_COORDINATES.x % 16);
            if (BUILD_COORDINATES.y >= 0) {
                y_start = Math.abs(BUILD_COORDINATES.y % 16);
            } else y_start = 16 - Math.abs(BUILD_COORDINATES.y % 16);
            if (BUILD_COORDINATES.z >= 0) {
                z_start = Math.abs(BUILD_COORDINATES.z % 16);
            } else z_start = 16 - Math.abs(BUILD_COORDINATES.z % 16);

            // The build fills the half-open ranges xa..xt, ya..yt and za..zt of this subchunk's
            // local coordinates.
            int xa, ya, za, xt, yt, zt; // Вспомогательные координаты
            // первый чанк начинается со смещения постройки, остальные с 0
            if (xi == 0) {
                // Only the first span along an axis starts at the build's in-chunk offset; later
                // spans start at the chunk edge.
                xa = x_start;
            } else xa = 0;
            if (zi == 0) {
                za = z_start;
            } else za = 0;
            if (yi == 0) {
                ya = y_start;
            } else ya = 0;
            // последний чанк обрезается по размеру схемы
            if (xi == xsize.length - 1) {
                // If the whole width fits in the first span, the end is offset plus size;
                // otherwise the last span starts at 0 and ends at its size. With x_start 13 and
                // width 20 the spans are 3, 16, 1, so xi 0 covers 13..15 and xi 2 covers 0..0.
                xt = width - xsize[0] == 0 ? xsize[xi] + xa : xsize[xi];
            } else xt = 16;
            // Same rule vertically, using the y spans and the y start offset.
            if (yi == ysize.length - 1) {
                yt = height - ysize[0] == 0 ? ysize[yi] + ya : ysize[yi];
            } else yt = 16;
            if (zi == zsize.length - 1) {
                zt = depth - zsize[0] == 0 ? zsize[zi] + za : zsize[zi];
            } else zt = 16;


            System.out.println("DEBUG1: X_start:" + xa + " Z_start: " + z_start);
            // checkTileEntities gets the column's chunk position plus the absolute block bounds of
            // the box about to be written, each computed as chunk index times 16 plus the local
            // range.
            entitiesUtils.checkTileEntities(db, coords.x + xi, coords.z + zi,
                    xa + (coords.x + xi) * 16, xt + (coords.x + xi) * 16,
                    ya + (coords.y + yi) * 16, yt + (coords.y + yi) * 16,
                    za + (coords.z + zi) * 16, zt + (coords.z + zi) * 16);
            // Iterates x, then z, then y, so each column is filled bottom to top within the range.
            for (int x = xa; x < xt; x++) {
                for (int z = za; z < zt; z++) {
                    // location indexes the schematic's flat arrays as (y * length + z) * width +
                    // x, with the shift arrays turning local offsets into schematic offsets.
                    // Example: width 20, length 10, xi 1 with shift 3 and x 2, z 4, y 1 (za, ya
                    // and both other shifts 0) gives (1*10 + 4)*20 + 5 = 285.
                    for (int y = ya; y < yt; y++) {
                        // формула рассчета индекса блока
                        int location = ((y - ya + yShifts[yi]) * depth + (z - za + zShifts[zi])) * width + (x - xa + xShifts[xi]);

                        //блоки с тайл датой
                        switch (schematicPalette.getId(location)) {
                            // Blocks that need a tile entity get a default one at their absolute
                            // position, chunk index times 16 plus the local coordinate on each
                            // axis, written through the column's xi and zi.
                            case ("minecraft:noteblock"):
                                CompoundTag t = entitiesUtils.createMusic(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:flower_pot"):
                                t = entitiesUtils.createFlowerPlot(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:powered_comparator"):
                                t = entitiesUtils.createComparator(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            // Both comparator names get the same comparator tile entity.
                            case ("minecraft:unpowered_comparator"):
                                t = entitiesUtils.createComparator(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:daylight_detector"):
                                t = entitiesUtils.createDaylightDetector(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:enchanting_table"):
                                t = entitiesUtils.createEmptyETable(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:brewing_stand"):
                                t = entitiesUtils.createEmptyBStand(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            // Trapped chests reuse the plain empty-chest compound.
                            case ("minecraft:trapped_chest"):
                                t = entitiesUtils.createEmptyChest(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:dropper"):
                                t = entitiesUtils.createEmptyDropper(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:dispenser"):
                                // For the two plan_10 asset schematics no dispenser tile entity is
                                // written; the block itself is still placed below.
                                if ((kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic"))) {
                                    break;
                                }
                                t = entitiesUtils.createEmptyDispenser(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:hopper"):
                                t = entitiesUtils.createEmptyHopper(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:furnace"):
                                t = entitiesUtils.createEmptyFurnace(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:chest"):
                                t = entitiesUtils.createEmptyChest(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:sticky_piston"):
                                // The numeric ids passed here are the same ones the legacy switch
                                // uses for sticky piston and piston, and newversion is forwarded
                                // to the compound builder.
                                t = entitiesUtils.createPiston(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16, 0x1d, newversion);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case ("minecraft:piston"):
                                t = entitiesUtils.createPiston(x + (coords.x + xi) * 16, y + (coords.y + yi) * 16, z + (coords.z + zi) * 16, 0x21, newversion);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                        }

                        // Every cell in range is copied, air included, so the box replaces what
                        // was there instead of merging with it.
                        PaletteEntry curBlockId = schematicPalette.getBlock(location);
                        // The helper returns the chunk object to keep using, so the result is
                        // assigned back each time.
                        cunkData = palettedFormatHelper.setBlockInChunk(cunkData, curBlockId, x, y, z); //тип блока
                    }
                }

            }

            // The cleaned copy from removeUnusedBlocks, not cunkData, is what gets serialized and
            // stored.
            PalettedChunkData cleanedChunkData = palettedFormatHelper.removeUnusedBlocks(cunkData);
            byte[] finalChunkBytes = palettedFormatHelper.writeDataToSubchunk(cleanedChunkData);

            // Stored under the same key read at the top, replacing the whole subchunk record.
            db.put(KeyCompile.compileNewKey(coords.x + xi, coords.z + zi, NEW_BLOCK_DATA, (byte) (coords.y + yi)), finalChunkBytes);
            System.out.println("Logger1: PUT " + (coords.x + xi) + " | " + (coords.z + zi));
            // Logs module index 3 with status OK.
            logger(3, 0, null);
        } catch (Exception t) {
            // Only the message is printed here; the subchunk keeps its previous contents.
            System.out.println("Logger1: lightner error: " + t);
        }
    }

    /**
     * Writes one whole chunk column in the legacy 9-byte-key format, where a single record holds
     * all 128 heights: block ids at x<<11 | z<<7 | y and data nibbles from 0x8000. There is no
     * vertical span index; the build starts at absolute y start_height and is cut at 128.
     */
    public void writeChunkLegacy(int width, int depth, int height,
                                 int[] xsize, int[] zsize,
                                 int[] xShifts, int[] zShifts,
                                 int xi, int zi,
                                 Coordinates BUILD_COORDINATES) {
        // Legacy columns are keyed by chunk x, chunk z and the BLOCK_DATA tag only.
        byte[] this_chunk = db.get(KeyCompile.compileKey(coords.x + xi, coords.z + zi, BLOCK_DATA));

        try {
            // A missing column is generated from start_height, av_height and the sample chunk
            // before anything is written into it.
            if (this_chunk == null) this_chunk = worldUtils.gen_chunk(start_height, av_height, sampleChunk);

            // Same in-chunk offset rule as in the other writers; there is no vertical offset
            // because y is absolute here.
            if (BUILD_COORDINATES.x >= 0) { //корперация координат для постройки
                x_start = Math.abs(BUILD_COORDINATES.x % 16);
            } else x_start = 16 - Math.abs(BUILD_COORDINATES.x % 16);

            if (BUILD_COORDINATES.z >= 0) {
                z_start = Math.abs(BUILD_COORDINATES.z % 16);
            } else z_start = 16 - Math.abs(BUILD_COORDINATES.z % 16);

            // xa..xt and za..zt are the local ranges this column receives; yt is an absolute
            // height.
            int xa, za, xt, yt, zt; // Вспомогательные координаты
            if (xi == 0) {
                xa = x_start;
            } else xa = 0;
            if (zi == 0) {
                za = z_start;
            } else za = 0;


            System.out.println("DEBUG1: X_start:" + xa + " Z_start: " + z_start);
            // End rule as in writeChunkPaletted: offset plus size when the schematic fits in one
            // span, else the last span's size.
            if (xi == xsize.length - 1) {
                xt = width - xsize[0] == 0 ? xsize[xi] + xa : xsize[xi];
            } else xt = 16;
            // The top is start_height + height but never above 128, so the rest of a tall
            // schematic is dropped; start 100 with height 40 gives 128 and 28 layers.
            yt = (this.start_height + height < 128) ? this.start_height + height : 128;
            if (zi == zsize.length - 1) {
                zt = depth - zsize[0] == 0 ? za + zsize[zi] : zsize[zi];
            } else zt = 16;
            // Vertical bounds are absolute already, since the whole column lives in one record.
            entitiesUtils.checkTileEntities(db, coords.x + xi, coords.z + zi,
                    xa + (coords.x + xi) * 16, xt + (coords.x + xi) * 16,
                    this.start_height, yt,
                    za + (coords.z + zi) * 16, zt + (coords.z + zi) * 16);
            // x, then z, then y ascending; the nibble packing below relies on y - 1 having been
            // handled on the previous iteration.
            for (int x = xa; x < xt; x++) {
                for (int z = za; z < zt; z++) {
                    for (int y = this.start_height; y < yt; y++) {

                        // Block id index x*2048 + z*128 + y; x 1, z 2, y 3 gives 2307.
                        int a = x << 11 | z << 7 | y;
                        // Layer index is y - start_height with no shift, because every layer of
                        // the schematic lands in this one column record.
                        int location = ((y - this.start_height) * depth + (z - za + zShifts[zi])) * width + (x - xa + xShifts[xi]); //формула рассчета индекса блока

                        //блоки с тайл дата
                        switch (schematic.blocksId[location]) {
                            // Ids are signed Java bytes, so cases below 0 match ids above 127;
                            // -116 is the byte value of 140.
                            case (-116): //flower pot
                                CompoundTag t = entitiesUtils.createFlowerPlot(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-110): //trapped chest
                                t = entitiesUtils.createEmptyChest(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-102): //hopper
                                t = entitiesUtils.createEmptyHopper(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-98): //dropper
                                t = entitiesUtils.createEmptyDropper(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x17): //dispenser
                                // Dispenser tile entities are skipped for the two plan_10 asset
                                // schematics.
                                if (!(kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic"))) {
                                    t = entitiesUtils.createEmptyDispenser(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                    entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                }
                                break;
                            case (0x19): //note
                                t = entitiesUtils.createMusic(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x1d): //sticky piston
                                // Piston data first loses the 8 bit, then 2 and 3 swap and 4 and 5
                                // swap; 10 becomes 2 and then 3. The array is changed in place, so
                                // the nibble writes below use the new value.
                                if (schematic.blocksData[location] >= 8) {
                                    dataValue = schematic.blocksData[location] - 8;
                                    schematic.blocksData[location] = dataValue.byteValue();
                                }
                                // Any other value, including 0 and 1, stays as it is.
                                switch (schematic.blocksData[location]) {
                                    case (0x2):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                }
                                t = entitiesUtils.createPiston(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16, 0x1d, newversion);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x21): //piston
                                if (schematic.blocksData[location] >= 8) {
                                    dataValue = schematic.blocksData[location] - 8;
                                    schematic.blocksData[location] = dataValue.byteValue();
                                }
                                switch (schematic.blocksData[location]) {
                                    case (0x2):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                }
                                t = entitiesUtils.createPiston(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16, 0x21, newversion);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            // Piston heads get the same data conversion but no tile entity.
                            case (0x22): //piston head
                                if (schematic.blocksData[location] >= 8) {
                                    dataValue = schematic.blocksData[location] - 8;
                                    schematic.blocksData[location] = dataValue.byteValue();
                                }
                                switch (schematic.blocksData[location]) {
                                    case (0x2):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                }
                                break;
                            // Only data 6 and 7 are swapped; other values pass through.
                            case (0x2b): //double slab
                                switch (schematic.blocksData[location]) {
                                    case (0x6):
                                        schematic.blocksData[location] = 0x7;
                                        break;
                                    case (0x7):
                                        schematic.blocksData[location] = 0x6;
                                        break;
                                }
                                break;
                            // Swaps 6 with 7 and 0xe with 0xf; other values pass through.
                            case (0x2c): //slab
                                switch (schematic.blocksData[location]) {
                                    case (0x6):
                                        schematic.blocksData[location] = 0x7;
                                        break;
                                    case (0x7):
                                        schematic.blocksData[location] = 0x6;
                                        break;
                                    case (0xe):
                                        schematic.blocksData[location] = 0xf;
                                        break;
                                    case (0xf):
                                        schematic.blocksData[location] = 0xe;
                                        break;
                                }
                                break;
                            case (0x36): //chest
                                t = entitiesUtils.createEmptyChest(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x3d): //furnace
                                t = entitiesUtils.createEmptyFurnace(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x74): //enchanting table
                                t = entitiesUtils.createEmptyETable(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x75): //brewing stand
                                t = entitiesUtils.createEmptyBStand(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-107): //comparator
                                t = entitiesUtils.createComparator(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-106): //comparator
                                t = entitiesUtils.createComparator(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-105): //daylight
                                t = entitiesUtils.createDaylightDetector(x + (coords.x + xi) * 16, y, z + (coords.z + zi) * 16);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            // The five ids -0x44 through -0x40 all become id 0x55 with data 0;
                            // since this happens before the filter below, they are not cleared by
                            // it.
                            case (-0x44):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                            case (-0x43):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                            case (-0x42):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                            case (-0x41):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                            case (-0x40):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                        }
                        // Because & binds tighter than |, a cell is cleared when its id equals a
                        // dis_blocks entry, is above 0xb2, or lies in -0x4e..-1. That range covers
                        // unsigned ids 178 to 255; ids from -128 to -79 are not cleared by it.
                        for (int d = 0; d < dis_blocks.length; d++) {
                            if (schematic.blocksId[location] == dis_blocks[d]
                                    | schematic.blocksId[location] > 0xb2
                                    | schematic.blocksId[location] >= -0x4e & schematic.blocksId[location] < 0) {
                                schematic.blocksId[location] = 0;
                                schematic.blocksData[location] = 0;
                            }
                        }
                        //тип блока
                        switch (schematic.blocksId[location]) {
                            // This second switch remaps ids, and some data values, after
                            // filtering; each case rewrites the schematic array, so the stored
                            // value is the remapped one.
                            case (-0x76):
                                schematic.blocksId[location] = 0x14;
                                break;
                            // Button data 1 and 5 swap, 2 and 4 swap, and 3 maps to itself; other
                            // values pass through.
                            case (-0x71): //wood button
                                switch (schematic.blocksData[location]) {
                                    case (0x1):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x2):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x1;
                                        break;
                                }
                                break;
                            // Id -0x62 becomes 0x7d. The 0x7d and 0x7e cases later in this switch
                            // cannot remap the same cell again, because a switch runs only one
                            // case.
                            case (-0x62): //dropper
                                schematic.blocksId[location] = 0x7d;
                                break;
                            case (-0x60):
                                schematic.blocksId[location] = 0x66;
                                break;
                            // Id 0x13 is stored as -0x56.
                            case (0x13):
                                schematic.blocksId[location] = -0x56;
                                break;
                            case (0x17):
                                // For the two plan_10 asset schematics the dispenser id is
                                // replaced by -5; for any other schematic it is kept.
                                if ((kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic"))) {
                                    schematic.blocksId[location] = -5;
                                }
                                break;
                            case (0x4d): //button
                                switch (schematic.blocksData[location]) {
                                    case (0x1):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x2):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x1;
                                        break;
                                }
                                break;
                            case (0x5f): //stained glass
                                schematic.blocksId[location] = 0x14;
                                break;
                            case (0x7d): //double wooden slab
                                schematic.blocksId[location] = -0x63;
                                break;
                            case (0x7e): //wooden slab
                                schematic.blocksId[location] = -0x62;
                                break;
                        }
                        // Writes the final id for this cell, overwriting whatever the column held
                        // at that position.
                        this_chunk[a] = schematic.blocksId[location];

                        // Two heights share a data byte, so the index is 0x8000 + x*1024 + z*64 +
                        // y/2; x 1, z 2, y 5 gives 32768 + 1024 + 128 + 2 = 33922.
                        int b = (y / 2 + 0x8000) + x * 1024 + z * 64;
                        // Parity is of the absolute y. Odd y writes this block's data in the high
                        // nibble and the block below's in the low one: data 5 over data 3 gives
                        // 5*16 + 3 = 83. Even y writes its data as the whole byte, and the odd y
                        // above then overwrites it.
                        if (y % 2 == 1) {
                            dataValue = 0;
                            // The low nibble can only come from the schematic when the block below
                            // is also part of the build.
                            if (y - 1 - this.start_height >= 0) {
                                // For data 8..15, (d-16)*16 and d*16 have the same low byte, so
                                // dataValue.byteValue() is unchanged. This branch only keeps the
                                // intermediate value negative.
                                if (schematic.blocksData[location] > 7) {
                                    dataValue = (schematic.blocksData[location] - 0x10) * 16 + schematic.blocksData[((y - 1 - this.start_height) * depth + (z - za + zShifts[zi])) * width + (x - xa + xShifts[xi])];
                                } else {
                                    dataValue = schematic.blocksData[location] * 16 + schematic.blocksData[((y - 1 - this.start_height) * depth + (z - za + zShifts[zi])) * width + (x - xa + xShifts[xi])];
                                }
                                this_chunk[b] = dataValue.byteValue();
                            } else {
                                // The block below is outside the build, so the low nibble is
                                // written as 0 instead of keeping the world's value.
                                if (schematic.blocksData[location] > 7) {
                                    dataValue = (schematic.blocksData[location] - 0x10) * 16;
                                } else {
                                    dataValue = schematic.blocksData[location] * 16;
                                }
                                this_chunk[b] = dataValue.byteValue();
                            }
                        } else {
                            // Data values 0..15 fill the low nibble and clear the high one; an
                            // even top layer therefore leaves the nibble above it at 0.
                            this_chunk[b] = schematic.blocksData[location];
                        }
                    }
                }

            }

            // The whole column record is written back in one put.
            db.put(KeyCompile.compileKey(coords.x + xi, coords.z + zi, BLOCK_DATA), this_chunk);
            System.out.println("Logger1: PUT " + (coords.x + xi) + " | " + (coords.z + zi));
            logger(3, 0, null);
        } catch (Exception t) {
            // A failure leaves this column's stored record unchanged and is printed with its stack
            // trace.
            System.out.println("Logger1: lightner error: " + t);
            t.printStackTrace();
        }
    }

    /**
     * Writes one 16x16x16 subchunk in the byte-array subchunk format: a 10241-byte record with a
     * one-byte prefix, block ids at 1 + x*256 + z*16 + y, and data nibbles from 4097. Span and
     * tile-entity handling match writeChunkPaletted, and the id and data remapping matches
     * writeChunkLegacy with extra trapdoor cases.
     */
    public void writeChunk(int width, int depth, int height,
                           int[] xsize, int[] ysize, int[] zsize,
                           int[] xShifts, int[] yShifts, int[] zShifts,
                           int xi, int yi, int zi,
                           Coordinates BUILD_COORDINATES) {
        byte[] this_chunk = db.get(KeyCompile.compileNewKey(coords.x + xi, coords.z + zi, NEW_BLOCK_DATA, (byte) (coords.y + yi)));
        // A record of any other length is replaced by a generated subchunk for this layer, so its
        // previous contents are not kept.
        if (this_chunk == null || (this_chunk.length != 10241)) {
            //юзаем заранее созданый чанк
            this_chunk = worldUtils.gen_new_chunk(coords.y + yi, av_height);
        }


        try {
            // As in writeChunkPaletted, the column below the build is handled once, on the lowest
            // layer.
            if (yi == 0) { //генерация нижних чанков
                worldUtils.gen_lower_chunks(db, coords.x + xi, coords.y + yi, coords.z + zi, sampleVersion, av_height, palettedVersion);
            }

            // Offsets as in the other writers, including y because the build may start
            // mid-subchunk.
            if (BUILD_COORDINATES.x >= 0) { //корперация координат для постройки
                x_start = Math.abs(BUILD_COORDINATES.x % 16);
            } else x_start = 16 - Math.abs(BUILD_COORDINATES.x % 16);
            if (BUILD_COORDINATES.y >= 0) {
                y_start = Math.abs(BUILD_COORDINATES.y % 16);
            } else y_start = 16 - Math.abs(BUILD_COORDINATES.y % 16);
            if (BUILD_COORDINATES.z >= 0) {
                z_start = Math.abs(BUILD_COORDINATES.z % 16);
            } else z_start = 16 - Math.abs(BUILD_COORDINATES.z % 16);

            int xa, ya, za, xt, yt, zt; // Вспомогательные координаты
            // первый чанк начинается со смещения постройки, остальные с 0
            if (xi == 0) {
                xa = x_start;
            } else xa = 0;
            if (zi == 0) {
                za = z_start;
            } else za = 0;
            if (yi == 0) {
                ya = y_start;
            } else ya = 0;
            // последний чанк обрезается по размеру схемы
            if (xi == xsize.length - 1) {
                // End rules as in writeChunkPaletted; each axis is handled separately.
                xt = width - xsize[0] == 0 ? xsize[xi] + xa : xsize[xi];
            } else xt = 16;
            if (yi == ysize.length - 1) {
                yt = height - ysize[0] == 0 ? ysize[yi] + ya : ysize[yi];
            } else yt = 16;
            if (zi == zsize.length - 1) {
                zt = depth - zsize[0] == 0 ? za + zsize[zi] : zsize[zi];
            } else zt = 16;


            System.out.println("DEBUG1: X_start:" + xa + " Z_start: " + z_start);
            // Absolute bounds of the box about to be written, chunk index times 16 plus the local
            // ranges.
            entitiesUtils.checkTileEntities(db, coords.x + xi, coords.z + zi,
                    xa + (coords.x + xi) * 16, xt + (coords.x + xi) * 16,
                    ya + (coords.y + yi) * 16, yt + (coords.y + yi) * 16,
                    za + (coords.z + zi) * 16, zt + (coords.z + zi) * 16);
            for (int x = xa; x < xt; x++) {
                for (int z = za; z < zt; z++) {
                    for (int y = ya; y < yt; y++) {

                        // Id offset inside the record, skipping the prefix byte; x 1, y 2, z 3
                        // gives 256 + 2 + 48 + 1 = 307.
                        int offset = x * 256 + y + z * 16 + 1;
                        // формула рассчета индекса блока
                        int location = ((y - ya + yShifts[yi]) * depth + (z - za + zShifts[zi])) * width + (x - xa + xShifts[xi]);

                        //блоки с тайл дата
                        switch (schematic.blocksId[location]) {
                            // Tile entity positions are chunk index times 16 plus the local
                            // coordinate, the same arithmetic as in the paletted writer.
                            case (-116): //flower pot
                                CompoundTag t = entitiesUtils.createFlowerPlot((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-110): //trapped chest
                                t = entitiesUtils.createEmptyChest((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-102): //hopper
                                t = entitiesUtils.createEmptyHopper((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-98): //dropper
                                t = entitiesUtils.createEmptyDropper((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x17): //dispenser
                                if (!(kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic"))) {
                                    t = entitiesUtils.createEmptyDispenser((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                    entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                }
                                break;
                            case (0x19): //note
                                t = entitiesUtils.createMusic((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x1d): //sticky piston
                                if (schematic.blocksData[location] >= 8) {
                                    dataValue = schematic.blocksData[location] - 8;
                                    schematic.blocksData[location] = dataValue.byteValue();
                                }
                                switch (schematic.blocksData[location]) {
                                    case (0x2):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                }
                                t = entitiesUtils.createPiston((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z, 0x1d, newversion);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x36): //chest
                                t = entitiesUtils.createEmptyChest((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x3d): //furnace
                                t = entitiesUtils.createEmptyFurnace((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            // Ids -5 and -4 both become 0x23 in this first switch, before the
                            // filter.
                            case (-5):
                                schematic.blocksId[location] = 0x23;
                                break;
                            case (-4):
                                schematic.blocksId[location] = 0x23;
                                break;
                            case (0x21): //piston
                                if (schematic.blocksData[location] >= 8) {
                                    dataValue = schematic.blocksData[location] - 8;
                                    schematic.blocksData[location] = dataValue.byteValue();
                                }
                                switch (schematic.blocksData[location]) {
                                    case (0x2):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                }
                                t = entitiesUtils.createPiston((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z, 0x21, newversion);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x22): //piston head
                                if (schematic.blocksData[location] >= 8) {
                                    dataValue = schematic.blocksData[location] - 8;
                                    schematic.blocksData[location] = dataValue.byteValue();
                                }
                                switch (schematic.blocksData[location]) {
                                    case (0x2):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                }
                                break;
                            case (0x2b): //double slab
                                switch (schematic.blocksData[location]) {
                                    case (0x6):
                                        schematic.blocksData[location] = 0x7;
                                        break;
                                    case (0x7):
                                        schematic.blocksData[location] = 0x6;
                                        break;
                                }
                                break;
                            case (0x2c): //slab
                                switch (schematic.blocksData[location]) {
                                    case (0x6):
                                        schematic.blocksData[location] = 0x7;
                                        break;
                                    case (0x7):
                                        schematic.blocksData[location] = 0x6;
                                        break;
                                    case (0xe):
                                        schematic.blocksData[location] = 0xf;
                                        break;
                                    case (0xf):
                                        schematic.blocksData[location] = 0xe;
                                        break;
                                }
                                break;
                            case (0x74): //enchanting table
                                t = entitiesUtils.createEmptyETable((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (0x75): //brewing stand
                                t = entitiesUtils.createEmptyBStand((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-107): //comparator
                                t = entitiesUtils.createComparator((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-106): //comparator
                                t = entitiesUtils.createComparator((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-105): //daylight
                                t = entitiesUtils.createDaylightDetector((coords.x + xi) * 16 + x, (coords.y + yi) * 16 + y, (coords.z + zi) * 16 + z);
                                entitiesUtils.writeTileEntitity(db, t, xi, zi, coords);
                                break;
                            case (-0x44):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                            case (-0x43):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                            case (-0x42):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                            case (-0x41):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                            case (-0x40):
                                schematic.blocksId[location] = 0x55;
                                schematic.blocksData[location] = 0x0;
                                break;
                        }
                        for (int d = 0; d < dis_blocks.length; d++) {
                            if (schematic.blocksId[location] == dis_blocks[d]
                                    | schematic.blocksId[location] > 0xb2
                                    | schematic.blocksId[location] >= -0x4e & schematic.blocksId[location] < 0) {
                                schematic.blocksId[location] = 0;
                                schematic.blocksData[location] = 0;
                            }
                        }
                        //тип блока
                        switch (schematic.blocksId[location]) {
                            case (-0x76):
                                schematic.blocksId[location] = 0x14;
                                break;
                            case (-0x71): //wood button
                                switch (schematic.blocksData[location]) {
                                    case (0x1):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x2):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x1;
                                        break;
                                }
                                break;
                            case (-0x62): //dropper
                                schematic.blocksId[location] = 0x7d;
                                break;
                            case (-0x60):
                                schematic.blocksId[location] = 0x66;
                                break;
                            // Trapdoor data swaps in pairs: 0 and 3, 1 and 2, 4 and 11, 5 and 10,
                            // 6 and 9, 7 and 8, 12 and 15, 13 and 14. Applying it twice gives the
                            // original value back.
                            case (-0x59): //iron trapdoor
                                switch (schematic.blocksData[location]) {
                                    case (0):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (1):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (2):
                                        schematic.blocksData[location] = 0x1;
                                        break;
                                    case (3):
                                        schematic.blocksData[location] = 0;
                                        break;
                                    case (4):
                                        schematic.blocksData[location] = 0xb;
                                        break;
                                    case (5):
                                        schematic.blocksData[location] = 0xa;
                                        break;
                                    case (6):
                                        schematic.blocksData[location] = 0x9;
                                        break;
                                    case (7):
                                        schematic.blocksData[location] = 0x8;
                                        break;
                                    case (8):
                                        schematic.blocksData[location] = 0x7;
                                        break;
                                    case (9):
                                        schematic.blocksData[location] = 0x6;
                                        break;
                                    case (0xa):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0xb):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                    case (0xc):
                                        schematic.blocksData[location] = 0xf;
                                        break;
                                    case (0xd):
                                        schematic.blocksData[location] = 0xe;
                                        break;
                                    case (0xe):
                                        schematic.blocksData[location] = 0xd;
                                        break;
                                    case (0xf):
                                        schematic.blocksData[location] = 0xc;
                                        break;
                                }
                                break;
                            case (0x13):
                                schematic.blocksId[location] = -0x56;
                                break;
                            case (0x17):
                                if ((kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic"))) {
                                    schematic.blocksId[location] = -5;
                                }
                                break;
                            case (0x4d): //button
                                switch (schematic.blocksData[location]) {
                                    case (0x1):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0x2):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                    case (0x3):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (0x4):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (0x5):
                                        schematic.blocksData[location] = 0x1;
                                        break;
                                }
                                break;
                            case (0x5f): //stained glass
                                schematic.blocksId[location] = 0x14;
                                break;
                            // Same pairwise data table as the iron trapdoor case.
                            case (0x60): //trapdoor
                                switch (schematic.blocksData[location]) {
                                    case (0):
                                        schematic.blocksData[location] = 0x3;
                                        break;
                                    case (1):
                                        schematic.blocksData[location] = 0x2;
                                        break;
                                    case (2):
                                        schematic.blocksData[location] = 0x1;
                                        break;
                                    case (3):
                                        schematic.blocksData[location] = 0;
                                        break;
                                    case (4):
                                        schematic.blocksData[location] = 0xb;
                                        break;
                                    case (5):
                                        schematic.blocksData[location] = 0xa;
                                        break;
                                    case (6):
                                        schematic.blocksData[location] = 0x9;
                                        break;
                                    case (7):
                                        schematic.blocksData[location] = 0x8;
                                        break;
                                    case (8):
                                        schematic.blocksData[location] = 0x7;
                                        break;
                                    case (9):
                                        schematic.blocksData[location] = 0x6;
                                        break;
                                    case (0xa):
                                        schematic.blocksData[location] = 0x5;
                                        break;
                                    case (0xb):
                                        schematic.blocksData[location] = 0x4;
                                        break;
                                    case (0xc):
                                        schematic.blocksData[location] = 0xf;
                                        break;
                                    case (0xd):
                                        schematic.blocksData[location] = 0xe;
                                        break;
                                    case (0xe):
                                        schematic.blocksData[location] = 0xd;
                                        break;
                                    case (0xf):
                                        schematic.blocksData[location] = 0xc;
                                        break;
                                }
                                break;
                            case (0x7d): //double wooden slab
                                schematic.blocksId[location] = -0x63;
                                break;
                            case (0x7e): //wooden slab
                                schematic.blocksId[location] = -0x62;
                                break;
                        }

                        // Final id for the cell, written at the prefix-adjusted offset.
                        this_chunk[offset] = schematic.blocksId[location];
                        // Nibble index 4097 + x*128 + z*8 + y/2; x 1, z 2, y 5 gives 4097 + 128 +
                        // 16 + 2 = 4243.
                        int b = ((y / 2 + 4096) + 1) + x * 128 + z * 8;

                        //нибл
                        if (y % 2 == 1) {
                            dataValue = 0;
                            // y is local here, so the low nibble comes from the schematic only
                            // when the layer below lies inside this subchunk's range; otherwise it
                            // is written as 0.
                            if (y - 1 - ya >= 0) {
                                if (schematic.blocksData[location] > 7) {
                                    // The index for the block below uses y - 1 with the same
                                    // vertical shift as location.
                                    dataValue = (schematic.blocksData[location] - 0x10) * 16 + schematic.blocksData[((y - 1 - ya + yShifts[yi]) * depth + (z - za + zShifts[zi])) * width + (x - xa + xShifts[xi])];
                                } else {
                                    dataValue = schematic.blocksData[location] * 16 + schematic.blocksData[((y - 1 - ya + yShifts[yi]) * depth + (z - za + zShifts[zi])) * width + (x - xa + xShifts[xi])];
                                }
                                this_chunk[b] = dataValue.byteValue();
                            } else {
                                if (schematic.blocksData[location] > 7) {
                                    dataValue = (schematic.blocksData[location] - 0x10) * 16;
                                } else {
                                    dataValue = schematic.blocksData[location] * 16;
                                }
                                this_chunk[b] = dataValue.byteValue();
                            }
                        } else {
                            // An even local y writes its data as the whole byte, which the odd y
                            // above then overwrites with both nibbles.
                            this_chunk[b] = schematic.blocksData[location];
                        }
                    }
                }

            }

            // Stored under the key read at the start, replacing the whole subchunk.
            db.put(KeyCompile.compileNewKey(coords.x + xi, coords.z + zi, NEW_BLOCK_DATA, (byte) (coords.y + yi)), this_chunk);
            System.out.println("Logger1: PUT " + (coords.x + xi) + " | " + (coords.z + zi));
            logger(3, 0, null);
        } catch (Exception t) {
            System.out.println("Logger1: lightner error: " + t);
            t.printStackTrace();
        }
    }

    //Build method
    public void build_house(String filename, Coordinates BUILD_COORDINATES, boolean canLoadfromAssets) {
        // Loads the schematic from assets when canLoadfromAssets is set, else from a file path,
        // rotates it, then opens the world and writes every chunk it covers. check_chunks must
        // have run first so the format flags and samples are set.
        palettedFormatHelper.context = myContext;
        InputStream schem = null;
        if (canLoadfromAssets) {
            kostil_filename = filename;
            if (kostil_filename.contains("plan_10_0.schematic") | kostil_filename.contains("plan_10_1.schematic")) {
                // This changes the caller's Coordinates object, so the raised y also holds for the
                // caller after the build.
                BUILD_COORDINATES.y++;
            }
        }


        // Null coordinates only log module 2 with status Not found; the schematic is not read and
        // the database is not opened.
        if (BUILD_COORDINATES != null) {

            // Floor division into chunk indexes: 37 / 16 = 2, while -3 / 16 truncates to 0, so 1
            // is subtracted to get -1.
            coords.x = BUILD_COORDINATES.x >= 0 ? BUILD_COORDINATES.x / 16 : BUILD_COORDINATES.x / 16 - 1; //присвоение координат
            coords.z = BUILD_COORDINATES.z >= 0 ? BUILD_COORDINATES.z / 16 : BUILD_COORDINATES.z / 16 - 1;
            coords.y = BUILD_COORDINATES.y >= 0 ? BUILD_COORDINATES.y / 16 : BUILD_COORDINATES.y / 16 - 1;
            // Raw build y, used as an absolute height only by the legacy writer.
            start_height = BUILD_COORDINATES.y;



            // The height scans open and close db themselves, so they must run here, before this
            // method opens its own handle below.
            if (isworldf) {
                av_height = 3;
            } else {
                if (newversion) {
                    av_height = new_check_heigth(coords.x, coords.z);
                } else {
                    av_height = check_heigth(coords.x, coords.z);
                }
            }


            try {
                if (canLoadfromAssets) {
                    // Both branches read the same tags; only the source stream differs.
                    schem = myContext.getAssets().open(filename);
                    NBTInputStream nbt = new NBTInputStream(schem);

                    // The root compound must hold Blocks and Data byte arrays and Width, Height
                    // and Length shorts; a missing tag makes getChildTag return null and the
                    // getValue call fail, which ends the build below.
                    org.jnbt.CompoundTag backuptag = (org.jnbt.CompoundTag) nbt.readTag();
                    Map<String, org.jnbt.Tag> tagCollection = backuptag.getValue();
                    schematic.blocksId = (byte[]) getChildTag(tagCollection, "Blocks", ByteArrayTag.class).getValue();
                    schematic.blocksData = (byte[]) getChildTag(tagCollection, "Data", ByteArrayTag.class).getValue();

                    schematic.width = (Short) getChildTag(tagCollection, "Width", ShortTag.class).getValue();
                    schematic.height = (Short) getChildTag(tagCollection, "Height", ShortTag.class).getValue();
                    schematic.length = (Short) getChildTag(tagCollection, "Length", ShortTag.class).getValue();

                    nbt.close();
                    schem.close();
                } else {
                    schem = new FileInputStream(filename);
                    NBTInputStream nbt = new NBTInputStream(schem);

                    org.jnbt.CompoundTag backuptag = (org.jnbt.CompoundTag) nbt.readTag();
                    Map<String, org.jnbt.Tag> tagCollection = backuptag.getValue();
                    schematic.blocksId = (byte[]) getChildTag(tagCollection, "Blocks", ByteArrayTag.class).getValue();
                    schematic.blocksData = (byte[]) getChildTag(tagCollection, "Data", ByteArrayTag.class).getValue();

                    schematic.width = (Short) getChildTag(tagCollection, "Width", ShortTag.class).getValue();
                    schematic.height = (Short) getChildTag(tagCollection, "Height", ShortTag.class).getValue();
                    schematic.length = (Short) getChildTag(tagCollection, "Length", ShortTag.class).getValue();

                    nbt.close();
                    schem.close();
                }
                // Rotation receives the unrotated dimensions; the width, height and length used
                // from here on are those of the returned schematic.
                Schematic rotatedSchematic = schematicRotationHelper.rotateSchematic(rotation_state, schematic.width, schematic.height, schematic.length, schematic);

                schematic = rotatedSchematic;

                // For paletted worlds the palette form is built once and the byte arrays are
                // shrunk to one element, so only writeChunkPaletted, which reads schematicPalette,
                // may run afterwards.
                if (palettedVersion && newversion) {
                    schematicPalette = palettedFormatHelper.schematicToPalette(rotatedSchematic.blocksId, rotatedSchematic.blocksData);
                    schematic.blocksId = new byte[]{0};
                    schematic.blocksData = new byte[]{0};
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A schematic that cannot be read stops the build before the world is opened.
                kostil_filename = " ";
                // The exception propagates to the caller; the database was not opened yet, so
                // nothing was written.
                throw new RuntimeException(e);
            } finally {
                try {
                    // Also closes the stream when reading failed part way.
                    if (schem != null) schem.close();
                } catch (Exception ignored) {
                }
            }

            // Ceiling division; width 20 gives 2. These counts only size the span arrays.
            x_chunk = ((schematic.width / 16) + (schematic.width % 16 != 0 ? 1 : 0)); //рассчитываем размеры постройки
            z_chunk = ((schematic.length / 16) + (schematic.length % 16 != 0 ? 1 : 0));
            y_chunk = ((schematic.height / 16) + (schematic.height % 16 != 0 ? 1 : 0));

            // Recomputed here because the span arrays below start from these offsets.
            if (BUILD_COORDINATES.x >= 0) { //корперация координат для постройки
                x_start = Math.abs(BUILD_COORDINATES.x % 16);
            } else x_start = 16 - Math.abs(BUILD_COORDINATES.x % 16);
            if (BUILD_COORDINATES.z >= 0) {
                z_start = Math.abs(BUILD_COORDINATES.z % 16);
            } else z_start = 16 - Math.abs(BUILD_COORDINATES.z % 16);
            if (BUILD_COORDINATES.y >= 0) {
                y_start = Math.abs(BUILD_COORDINATES.y % 16);
            } else y_start = 16 - Math.abs(BUILD_COORDINATES.y % 16);

            System.out.println("Coords, X: " + BUILD_COORDINATES.x + " Y: " + BUILD_COORDINATES.z);
            System.out.println("Logger, X: " + x_chunk);
            System.out.println("Logger, Z: " + z_chunk);
            try {
                // The handle opened here stays open while every chunk writer runs and is closed at
                // the end of this try or in its catch.
                db = new DB(new File(map_path));
                if (newmcpe) db.open();
                else db.open_old();

                // размеры частей постройки по X в каждом чанке и их смещения в схеме
                int[] chunkX_zSize = new int[x_chunk + 1];
                // The first span runs from x_start to the chunk edge, capped at the width; then
                // come full spans of 16 and a final remainder. Shifts hold each span's schematic x
                // offset: x_start 13 with width 20 gives sizes 3, 16, 1 and shifts 0, 3, 19.
                chunkX_zSize[0] = 16 - x_start;
                // A schematic narrower than the room left in the first chunk fits entirely in that
                // span, and the loop below does not run.
                if (chunkX_zSize[0] > schematic.width) {
                    chunkX_zSize[0] = schematic.width;
                }
                int tempValue = chunkX_zSize[0];
                // An unaligned build can touch one chunk more than the rounded-up count, as in the
                // 3-span example for width 20, hence x_chunk + 1 slots.
                int[] chunkX_zShifts = new int[x_chunk + 2];
                chunkX_zShifts[0] = 0;
                int cursor = 1;
                // Each step adds at most the remaining width, so tempValue lands exactly on the
                // width and the loop ends; cursor is then the number of spans.
                for (; tempValue != schematic.width; cursor++) {
                    chunkX_zSize[cursor] = tempValue + 16 < schematic.width ? 16 : schematic.width - tempValue;
                    chunkX_zShifts[cursor] = tempValue;
                    tempValue += chunkX_zSize[cursor];
                }

                // Trimmed copies with exactly cursor entries; their lengths drive the xi and zi
                // loops and the last-span tests in the writers.
                int[] temp_chunkX_zSize = new int[cursor];
                int[] temp_chunkX_zShifts = new int[cursor];

                for (int i = 0; i < cursor; i++) {
                    temp_chunkX_zSize[i] = chunkX_zSize[i];
                    temp_chunkX_zShifts[i] = chunkX_zShifts[i];
                }

                // то же по Z
                tempValue = z_chunk;
                // Same split along z, from z_start over the schematic length.
                int[] chunkY_xzSize = new int[tempValue + 1];
                int[] chunkY_xzShifts = new int[tempValue + 2];
                chunkY_xzShifts[0] = 0;
                chunkY_xzSize[0] = 16 - z_start;
                if (chunkY_xzSize[0] > schematic.length) {
                    chunkY_xzSize[0] = schematic.length;
                }
                tempValue = chunkY_xzSize[0];
                cursor = 1;
                for (; tempValue != schematic.length; cursor++) {
                    chunkY_xzSize[cursor] = tempValue + 16 < schematic.length ? 16 : schematic.length - tempValue;
                    chunkY_xzShifts[cursor] = tempValue;
                    tempValue += chunkY_xzSize[cursor];
                }

                int[] temp_chunkY_xzSize = new int[cursor];
                int[] temp_chunkY_xzShifts = new int[cursor];

                for (int i = 0; i < cursor; i++) {
                    temp_chunkY_xzSize[i] = chunkY_xzSize[i];
                    temp_chunkY_xzShifts[i] = chunkY_xzShifts[i];
                }



                // Subchunk worlds also split the height; legacy worlds keep the whole height in
                // one column record.
                if (newversion) {

                    // то же по высоте
                    tempValue = y_chunk;
                    // Same split vertically, from y_start over the schematic height.
                    int[] chunkZ_ySize = new int[tempValue + 1];
                    int[] chunkZ_yShifts = new int[tempValue + 2];
                    chunkZ_yShifts[0] = 0;
                    chunkZ_ySize[0] = 16 - y_start;
                    if (chunkZ_ySize[0] > schematic.height) {
                        chunkZ_ySize[0] = schematic.height;
                    }
                    tempValue = chunkZ_ySize[0];
                    cursor = 1;
                    for (; tempValue != schematic.height; cursor++) {
                        chunkZ_ySize[cursor] = tempValue + 16 < schematic.height ? 16 : schematic.height - tempValue;
                        chunkZ_yShifts[cursor] = tempValue;
                        tempValue += chunkZ_ySize[cursor];
                    }

                    int[] temp_chunkZ_ySize = new int[cursor];
                    int[] temp_chunkZ_yShifts = new int[cursor];

                    for (int i = 0; i < cursor; i++) {
                        temp_chunkZ_ySize[i] = chunkZ_ySize[i];
                        temp_chunkZ_yShifts[i] = chunkZ_yShifts[i];
                    }

                    // Layers outermost, then x and z spans; every (xi, yi, zi) combination gets
                    // exactly one writer call.
                    for (int yi = 0; yi < cursor; yi++) {

                        for (int xi = 0; xi < temp_chunkX_zSize.length; xi++) {
                            for (int zi = 0; zi < temp_chunkY_xzSize.length; zi++) {
                                // palettedVersion picks the palette writer; otherwise the
                                // byte-array subchunk writer runs.
                                if (palettedVersion) {
                                    writeChunkPaletted(schematic.width, schematic.length, schematic.height,
                                            temp_chunkX_zSize, temp_chunkZ_ySize, temp_chunkY_xzSize,
                                            temp_chunkX_zShifts, temp_chunkZ_yShifts, temp_chunkY_xzShifts,
                                            xi, yi, zi, BUILD_COORDINATES);
                                } else {
                                    writeChunk(schematic.width, schematic.length, schematic.height,
                                            temp_chunkX_zSize, temp_chunkZ_ySize, temp_chunkY_xzSize,
                                            temp_chunkX_zShifts, temp_chunkZ_yShifts, temp_chunkY_xzShifts,
                                            xi, yi, zi, BUILD_COORDINATES);
                                }
                            }
                        }
                    }

                    // Runs after every subchunk is stored, because getData2D reads the finished
                    // layers of each column back from the database.
                    for (int xi = 0; xi < temp_chunkX_zSize.length; xi++) {
                        for (int zi = 0; zi < temp_chunkY_xzSize.length; zi++) {
                            getData2D(xi, zi);
                            setChunkFinalizedState(xi, zi);
                            setChunkVersion(xi, zi);
                        }
                    }

                } else {
                    // Legacy worlds need only one call per column, with no vertical spans and no
                    // per-column records afterwards.
                    for (int xi = 0; xi < temp_chunkX_zSize.length; xi++) {
                        for (int zi = 0; zi < temp_chunkY_xzSize.length; zi++) {
                            writeChunkLegacy(schematic.width, schematic.length, schematic.height,
                                    temp_chunkX_zSize, temp_chunkY_xzSize,
                                    temp_chunkX_zShifts, temp_chunkY_xzShifts,
                                    xi, zi,
                                    BUILD_COORDINATES);
                        }
                    }
                }

                // Cleared only after every chunk call has returned.
                player_in_mcpe_ex = false; //Вышли хорошо
                db.close(); //выключаем базу
            } catch (Exception e) {
                // Logs module 2 with status Exception; chunks written before the failure stay in
                // the database.
                logger(2, 2, e); //пишем лог об ошибке
                db.close();
                player_in_mcpe_ex = true;
            }

        } else {
            // Module 2, status Not found.
            logger(2, 1, null);
        }

        // Reset on every path that reaches the end, so the plan_10 handling does not carry into
        // the next build.
        kostil_filename = " ";
    }

    //Metods for pars world and other
    public void check_chunks() {
        // Reads the world version and flat flag, then opens the database, reads the local player's
        // position and dimension, and scans keys in order until the first block record, recording
        // its format and sample records.
        long versionNumber;
        versionNumber = getWorldVersion(); //версия мира
        // Its result later fixes the ground height at 3 in build_house.
        isworldf = worldUtils.checkWorld(map_path); //мир предназначен для чайнков или нет(флат)

        // Both tests are strict, so a version above 871021300 sets both flags, one between the two
        // thresholds sets only newmcpe, and anything else leaves the flags as they were.
        if (versionNumber > 871000000L) newmcpe = true;
        if (versionNumber > 871021300L) palettedVersion = true;

        byte[] blocksRecord, data2DRecord, versionRecord; //data buffers
        boolean flag = false;
        byte[] x_buff = new byte[4];
        byte[] z_buff = new byte[4];
        try {
            db = new DB(new File(map_path));
            if (newmcpe) db.open();
            else db.open_old();

            // The iterator is created before the player lookup, and the finally block below closes
            // it even if that lookup throws.
            Iterator it = db.iterator();
            try {
                // If this record is missing, ByteArrayInputStream fails on the null array and the
                // catch below runs, so the key scan is skipped and newversion and the samples keep
                // their previous values.
                byte name[] = "~local_player".getBytes("UTF-8");
                byte buff_data[] = db.get(name);

                // The player record is read uncompressed and little-endian with the spout NBT
                // stream.
                org.spout.nbt.stream.NBTInputStream playerNbt = new org.spout.nbt.stream.NBTInputStream(new ByteArrayInputStream(buff_data), false, true);
                CompoundTag backuptag_player = (CompoundTag) playerNbt.readTag(); //основной тег
                List value_player = backuptag_player.getValue();

                for (Object entry : value_player) { //ищем нужное
                    Tag tag = (Tag) entry;
                    // Only the Pos and DimensionId tags are used; any other tag in the player
                    // compound is ignored.
                    if (tag.getName().equals("Pos")) {
                        Player player = new Player();
                        player.setLocation(readVector((org.spout.nbt.ListTag) tag));
                        // x is stored one block east and y two blocks down, unless the block y is
                        // below 2: a block y of 64 gives 62, a block y of 1 stays 1.
                        player_coords.x = player.getLocation().getBlockX() + 1;
                        if (player.getLocation().getBlockY() < 2) {
                            player_coords.y = player.getLocation().getBlockY();
                        } else {
                            player_coords.y = player.getLocation().getBlockY() - 2;
                        }
                        player_coords.z = player.getLocation().getBlockZ();
                    } else if (tag.getName().equals("DimensionId")) {
                        Integer d = ((IntTag) tag).getValue();
                        if (d != 0) {
                            player_in_nether_ex = true;
                        } else player_in_nether_ex = false;
                    }
                }

                // Rewinds to the first key before the format scan.
                it.seekToFirst(); //сброс
                // Stops at the first block record of either layout in key order, so the sample
                // chunk is whichever sorts first, not one near the player.
                while (flag == false) {
                    byte[] key = it.getKey();
                    // The first 8 key bytes decode as little-endian chunk x and z for both
                    // layouts.
                    if (key.length == KEY_SIZE) {
                        for (int i = 0; i < 4; i++) {
                            x_buff[i] = key[i];
                        }
                        int x = ByteBuffer.wrap(x_buff).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        for (int i = 4; i < 8; i++) {
                            z_buff[i - 4] = key[i];
                        }
                        int z = ByteBuffer.wrap(z_buff).order(ByteOrder.LITTLE_ENDIAN).getInt();


                        // Only the legacy block tag counts; other 9-byte records are skipped.
                        if (key[8] == BLOCK_DATA) {
                            // The key is rebuilt from the decoded x and z, giving the same record
                            // the iterator is on.
                            blocksRecord = db.get(KeyCompile.compileKey(x, z, BLOCK_DATA));
                            if (flag == false) {
                                first_chunk = new Coordinates(x, z); //загоняем пезицию первого настоящего чанка
                                sampleChunk = blocksRecord;
                                newversion = false;
                                flag = true;
                            }
                        }

                    } else {
                        // A 10-byte key is a subchunk key; index 9 is the vertical index and is
                        // not decoded.
                        if (key.length == NEW_KEY_SIZE) {
                            for (int i = 0; i < 4; i++) {
                                x_buff[i] = key[i];
                            }
                            int x = ByteBuffer.wrap(x_buff).order(ByteOrder.LITTLE_ENDIAN).getInt();
                            for (int i = 4; i < 8; i++) {
                                z_buff[i - 4] = key[i];
                            }
                            int z = ByteBuffer.wrap(z_buff).order(ByteOrder.LITTLE_ENDIAN).getInt();

                            // The first subchunk found provides the block, version and 0x2d
                            // samples together, and marks the world as subchunk format.
                            if (key[8] == NEW_BLOCK_DATA) {
                                blocksRecord = db.get(key);
                                // The version record still uses the 9-byte column key.
                                versionRecord = db.get(KeyCompile.compileKey(x, z, TYPE_DATA));
                                // sampleData2D comes from the same 0x2d record that getData2D later
                                // writes. Its bytes 512..767 are copied into every rebuilt column.
                                data2DRecord = db.get(KeyCompile.compileKey(x, z, (byte) 0x2d));
                                if (flag == false) {
                                    first_chunk = new Coordinates(x, z); //загоняем пезицию первого настоящего чанка
                                    sampleChunk = blocksRecord;
                                    sampleVersion = versionRecord;
                                    sampleData2D = data2DRecord;
                                    newversion = true;
                                    flag = true;
                                }
                            }
                        }
                    }

                    // Advances only after the current key has been examined.
                    it.next();
                }
                player_in_mcpe_ex = false;
                System.out.println("Newversion: " + newversion);
            } finally {
                // Closes the iterator whether or not the scan finished.
                it.close(); //закрываем итератор
            }

            logger(0, 0, null); //всё хорошо
            db.close(); //выключаем базу
        } catch (Exception e) {
            // Logs module 0 with status Exception and flags player_in_mcpe_ex; the format flags
            // may be only partly set.
            logger(0, 2, e); //пишем лог об ошибке
            db.close();
            player_in_mcpe_ex = true;
            e.printStackTrace();
        }
    }


    /**
     * Estimates the ground height of a legacy world from the 2x2 chunks x_start-1..x_start by
     * z_start-1..z_start. Each of the 256 column slots ends up with the top non-zero block's y
     * from the last of those chunks that has any block in that column.
     */
    public int check_heigth(int x_start, int z_start) {
        int[] height = new int[256];
        try {
            db = new DB(new File(map_path));
            if (newmcpe) db.open();
            else db.open_old();

            // The upper bounds are exclusive, so the chunk east or south of the given one is never
            // read.
            for (int chunkX = x_start - 1; chunkX < x_start + 1; chunkX++) {
                for (int chunkZ = z_start - 1; chunkZ < z_start + 1; chunkZ++) {

                    byte[] data = db.get(KeyCompile.compileKey(chunkX, chunkZ, BLOCK_DATA));
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            for (int y = 0; y < 128; y++) {
                                // A missing chunk leaves the slots from earlier chunks unchanged.
                                if (data != null) {
                                    // y rises, so a higher non-zero block replaces a lower one in
                                    // the same column.
                                    if ((data[x << 11 | z << 7 | y]) != 0) {
                                        height[z * 16 + x] = y; //высота последнего непустого блока в колонке
                                    }
                                }
                            }
                        }
                    }
                }
            }
            db.close(); //выключаем базу
        } catch (Exception t) {
            t.printStackTrace();
            db.close();
        }

        // The sum starts at 5 before dividing by 256, so the result is (5 + sum) / 256 truncated;
        // all columns at 62 give (5 + 15872) / 256 = 62.
        int average_heigth = 5, i;

        try {
            for (i = 0; i < 256; i++) {
                average_heigth = average_heigth + height[i];
            }
            // A world with few blocks near the build can round down to 0 here, which triggers the
            // sample fallback.
            average_heigth = average_heigth / 256;
            // With no blocks found, heights are taken from the sample chunk sampleChunk instead. If
            // that also averages 0, the result is 60.
            if (average_heigth == 0) {
                // Sample heights overwrite only the slots where the sample column has blocks;
                // other slots keep their values, all 0 here since the average was 0.
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y = 0; y < 128; y++) {
                            if ((sampleChunk[x << 11 | z << 7 | y]) != 0) {
                                height[z * 16 + x] = y;
                            }
                        }
                    }
                }
                for (i = 0; i < 256; i++) {
                    average_heigth = average_heigth + height[i];
                }
                average_heigth = average_heigth / 256;
                if (average_heigth == 0) average_heigth = 60;
            }
        } catch (Exception e) {
            // If sampleChunk is null the exception is only printed and the current value, 0 on
            // that path, is returned.
            System.out.println(e);
        }

        return average_heigth;
    }

    /**
     * Palette worlds always get the single byte 7; other subchunk worlds get the sample version
     * only where the column has none yet.
     */
    void setChunkVersion(int xi, int zi) {
        byte[] existingVersion = db.get(KeyCompile.compileKey(coords.x + xi, coords.z + zi, TYPE_DATA));

        if (palettedVersion) {
            db.put(KeyCompile.compileKey(coords.x + xi, coords.z + zi, TYPE_DATA), new byte[]{7});
        } else if (existingVersion == null) {
            // An existing version record is left as it is.
            db.put(KeyCompile.compileKey(coords.x + xi, coords.z + zi, TYPE_DATA), sampleVersion);
        }
    }

    void setChunkFinalizedState(int xi, int zi) {
        // Overwrites the column's 0x36 record with the four bytes 2, 0, 0, 0 whatever it held
        // before.
        db.put(KeyCompile.compileKey(coords.x + xi, coords.z + zi, (byte) 0x36), new byte[]{2, 0, 0, 0});
    }

    /**
     * Rebuilds a column's 768-byte record. Bytes 0..511 hold one 2-byte slot per column, indexed x
     * + z*16, and only the low byte is set, to the top non-air height. For column x=3, z=2 that is
     * byte 70. Bytes 512..767 come from sampleData2D.
     */
    void getData2D(int xi, int zi) {
        // Starts zeroed, so columns with no non-air block keep height 0, and every high byte of
        // the 2-byte slots stays 0.
        byte[] data2D = new byte[768]; // Высота, Биом
        try {
            // Layers are scanned upward, so a block in a higher layer replaces a lower one's
            // height.
            for (int y = 0; y < 16; y++) {
                byte[] curChunk = db.get(KeyCompile.compileNewKey(coords.x + xi, coords.z + zi, NEW_BLOCK_DATA, (byte) y));
                if (curChunk != null) {
                    // Palette records are decoded and tested against the palette's air id;
                    // byte-array records are tested for a non-zero id.
                    if (palettedVersion) {
                        PalettedChunkData chunkData = palettedFormatHelper.getDataFromSubChunk(curChunk);
                        for (int x = 0; x < 16; x++) {
                            for (int z = 0; z < 16; z++) {
                                // tCoor is the absolute height, layer * 16 plus local y.
                                for (int tCoor = y * 16; tCoor < y * 16 + 16; tCoor++) {
                                    // Same x*256 + y + z*16 layout as the byte-array ids, without
                                    // the prefix byte.
                                    int i = x * 256 + ((tCoor - y * 16)) + (z * 16);
                                    int blockIndex = chunkData.blockIndexes[i];
                                    // A palette index outside the palette is treated as empty, not
                                    // as an error.
                                    if (blockIndex >= 0 && blockIndex < chunkData.palette.size() && !chunkData.palette.get(blockIndex).id.equals("minecraft:air")) {
                                        // The (byte) cast keeps the low 8 bits, so a height of 200
                                        // is stored as -56.
                                        data2D[(x + (z * 16)) * 2] = (byte) tCoor;
                                    }
                                }
                            }
                        }
                    } else {
                        for (int x = 0; x < 16; x++) {
                            for (int z = 0; z < 16; z++) {
                                for (int tCoor = y * 16; tCoor < y * 16 + 16; tCoor++) {
                                    // The + 1 skips the prefix byte; the length check keeps short
                                    // records from throwing.
                                    int i = x * 256 + ((tCoor - y * 16)) + (z * 16) + 1;
                                    if (i < curChunk.length) {
                                        if ((curChunk[i]) != 0) {
                                            data2D[(x + (z * 16)) * 2] = (byte) tCoor;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // This needs sampleData2D to be at least 768 bytes. Otherwise the exception is logged
            // and the record is not written.
            for (int i = 512; i < 512 + 256; i++) {
                data2D[i] = sampleData2D[i];
            }
            // Logged under module index 1 with status OK, before the put runs.
            logger(1, 0, null);
            // Replaces the column's 0x2d record with the rebuilt heights and the sample's
            // remaining bytes.
            db.put(KeyCompile.compileKey(coords.x + xi, coords.z + zi, (byte) 0x2d), data2D);
        } catch (Exception t) {
            // Any failure, including a too-short sampleData2D, leaves the old record in place.
            logger(1, 2, t);
        }
    }

    /**
     * Returns a 112x112 byte map of the 7x7 chunks around the player's chunk. Each cell holds the
     * id of the highest block found in that column, with cell index cz * 112 + cx. Subchunk worlds
     * read only layers 0..7, heights 0..127; cells with no block stay 0.
     */
    public byte[] minimap() {
        if (newversion) {
            // 7 chunks of 16 cells per side gives 112 * 112 = 12544 bytes.
            byte[] simple_map = new byte[7 * 16 * 7 * 16];
            int z; int x;
            // Floor division to the player's chunk, as in build_house.
            if (player_coords.x >= 0) {
                x = player_coords.x / 16;
            } else x = player_coords.x / 16 - 1;
            if (player_coords.z >= 0) {
                z = player_coords.z / 16;
            } else z = player_coords.z / 16 - 1;
            int yCoord = player_coords.y;
            yCoord = player_coords.y / 16;

            try {
                db = new DB(new File(map_path));
                if (newmcpe) db.open();
                else db.open_old();

                // 14 / 2 is 7, so sx and sz run 0..6, covering chunks x-3..x+3 and z-3..z+3.
                for (int sx = 0; sx < 14 / 2; sx++) {
                    for (int sz = 0; sz < 14 / 2; sz++) {
                        // Layers ascend, so a later non-air block overwrites the cell with a
                        // higher id.
                        for (int sy = 0; sy < 8; sy++) {
                            byte[] data = db.get(KeyCompile.compileNewKey(x - 3 + sx, z - 3 + sz, NEW_BLOCK_DATA, (byte) sy));
                            // Both flags are tested because the palette decoder applies only to
                            // subchunk worlds that use palettes.
                            if (palettedVersion && newversion) {
                                PalettedChunkData chunkData;
                                // A missing layer is filled with a generated chunk, so the map
                                // shows generated terrain where the world has none.
                                if (data == null) {
                                    //юзаем заранее созданый чанк
                                    chunkData = worldUtils.createPalettedChunk(sy, av_height);
                                } else {
                                    chunkData = palettedFormatHelper.getDataFromSubChunk(data);
                                }
                                for (int cx = sx * 16; cx < sx * 16 + 16; cx++) {
                                    for (int cz = sz * 16; cz < sz * 16 + 16; cz++) {
                                        for (int h = sy * 16; h < sy * 16 + 16; h++) {
                                            // Local index inside the subchunk, same x*256 + y +
                                            // z*16 layout used by the height scans.
                                            int i = (cx - sx * 16) * 256 + ((h - sy * 16)) + (cz - sz * 16) * 16;
                                            int blockIndex = chunkData.blockIndexes[i];
                                            if (blockIndex >= 0 && blockIndex < chunkData.palette.size() && !chunkData.palette.get(blockIndex).id.equals("minecraft:air")) {
                                                String id = chunkData.palette.get(blockIndex).id;
                                                // Palette names are turned back into byte ids so
                                                // both formats yield the same kind of map cell.
                                                byte idb = palettedFormatHelper.stringIdToByteId(id);
                                                simple_map[cz * 112 + cx] = idb;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Byte-array subchunks use the same generator as writeChunk for
                                // missing layers.
                                if (data == null) {
                                    //юзаем заранее созданый чанк
                                    data = worldUtils.gen_new_chunk(sy, av_height);
                                }
                                for (int cx = sx * 16; cx < sx * 16 + 16; cx++) {
                                    for (int cz = sz * 16; cz < sz * 16 + 16; cz++) {

                                        for (int h = sy * 16; h < sy * 16 + 16; h++) {
                                            // The + 1 skips the prefix byte; the length check
                                            // skips indexes beyond short records.
                                            int i = (cx - sx * 16) * 256 + ((h - sy * 16)) + (cz - sz * 16) * 16 + 1;
                                            if (i < data.length) {
                                                if (data[i] != 0) {
                                                    simple_map[cz * 112 + cx] = data[i]; //этот цвет мы дадим в минимап
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                logger(1, 0, null);
                db.close();
            } catch (Exception t) {
                logger(1, 2, t);
                db.close();
            }
            return simple_map;
        } else {
            // Legacy worlds hold all 128 heights in one record per column, so no layer loop is
            // needed.
            byte[] simple_map = new byte[7 * 16 * 7 * 16];
            int z, x;
            if (player_coords.x >= 0) {
                x = player_coords.x / 16;
            } else x = player_coords.x / 16 - 1;
            if (player_coords.z >= 0) {
                z = player_coords.z / 16;
            } else z = player_coords.z / 16 - 1;
            try {
                db = new DB(new File(map_path));
                if (newmcpe) db.open();
                else db.open_old();

                // Same 7x7 window, chunks x-3..x+3 and z-3..z+3.
                for (int sx = 0; sx < 7; sx++) {
                    for (int sz = 0; sz < 7; sz++) {

                        byte[] data = db.get(KeyCompile.compileKey(x - 3 + sx, z - 3 + sz, BLOCK_DATA));
                        // Missing columns are generated from start_height, av_height and the
                        // sample chunk, as in writeChunkLegacy.
                        if (data == null) data = worldUtils.gen_chunk(start_height, av_height, sampleChunk);
                        for (int cx = sx * 16; cx < sx * 16 + 16; cx++) {
                            for (int cz = sz * 16; cz < sz * 16 + 16; cz++) {
                                for (int h = 0; h < 128; h++) {
                                    // Legacy id index, x*2048 + z*128 + h, with x and z local to
                                    // the chunk.
                                    int b = (cx - sx * 16) << 11 | (cz - sz * 16) << 7 | h;
                                    if (data[b] != 0) {
                                        simple_map[cz * 112 + cx] = data[b]; //этот цвет мы дадим в минимап
                                    }
                                }
                            }
                        }
                    }
                }
                logger(1, 0, null);
                db.close();
            } catch (Exception t) {
                logger(1, 2, t);
                db.close();
            }
            return simple_map;
        }
    }

    /**
     * Same estimate for subchunk worlds, scanning layers 0..7 with height = layer*16 + local y.
     * For layer 3 and y = 4 that is 52.
     */
    public int new_check_heigth(int x_start, int z_start) {
        // Slots start at 0; a column with no block anywhere in the scanned chunks adds nothing to
        // the average.
        int[] height = new int[256];
        try {
            db = new DB(new File(map_path));
            if (newmcpe) db.open();
            else db.open_old();


            // Same 2x2 group as check_heigth; the chunk east or south of the given one is not
            // read.
            for (int chunkX = x_start - 1; chunkX < x_start + 1; chunkX++) {
                for (int chunkZ = z_start - 1; chunkZ < z_start + 1; chunkZ++) {
                    // Layers ascend, so within a chunk the highest layer with a block in a column
                    // sets that column's height.
                    for (int h = 0; h < 8; h++) {
                        byte[] data = db.get(KeyCompile.compileNewKey(chunkX, chunkZ, NEW_BLOCK_DATA, (byte) h));
                        if (data != null) {
                            // Palette records are decoded once per layer, then queried block by
                            // block.
                            if (palettedVersion) {
                                PalettedChunkData chunkData = palettedFormatHelper.getDataFromSubChunk(data);
                                for (int x = 0; x < 16; x++) {
                                    for (int z = 0; z < 16; z++) {
                                        for (int y = 0; y < 16; y++) {
                                            // A failure on one block only prints the chunk and
                                            // layer and moves on to the next block.
                                            try {
                                                if (data != null) {
                                                    PaletteEntry block = palettedFormatHelper.getBlockInChunk(chunkData, x, y, z);
                                                    if (!block.id.equals("minecraft:air")) {
                                                        height[z * 16 + x] = h * 16 + y;
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                System.out.println("Chunk: X:" + chunkX + " Z:" + chunkZ + " Y:" + h);
                                            }
                                        }
                                    }
                                }
                            } else {
                                for (int x = 0; x < 16; x++) {
                                    for (int z = 0; z < 16; z++) {
                                        for (int y = 0; y < 16; y++) {
                                            if (data != null) {
                                                // The + 1 skips the record's prefix byte.
                                                if ((data[x * 256 + y + (z * 16) + 1]) != 0) {
                                                    height[z * 16 + x] = h * 16 + y; //высота последнего непустого блока в колонке
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            db.close(); //выключаем базу
        } catch (Exception t) {
            t.printStackTrace();
            db.close();
        }

        int i;
        // Starts at 5 as in check_heigth, so the result is (5 + sum) / 256 truncated.
        int average_heigth = 0;
        average_heigth = 5;
        try {
            for (i = 0; i < 256; i++) {
                average_heigth = average_heigth + height[i];
            }
            average_heigth = average_heigth / 256;
            // The sample is a single subchunk, so the fallback heights are local y values 0..15,
            // not layer * 16 + y.
            if (average_heigth == 0) {
                if (palettedVersion) {
                    // sampleChunk holds the first subchunk record check_chunks found, so it is
                    // decoded with the same palette reader.
                    PalettedChunkData chunkData = palettedFormatHelper.getDataFromSubChunk(sampleChunk);
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            for (int y = 0; y < 16; y++) {
                                PaletteEntry block = palettedFormatHelper.getBlockInChunk(chunkData, x, y, z);
                                if (!block.id.equals("minecraft:air")) {
                                    height[z * 16 + x] = y;
                                }
                            }
                        }
                    }
                } else {
                    for (int x = 0; x < 16; x++) {
                        for (int z = 0; z < 16; z++) {
                            for (int y = 0; y < 16; y++) {
                                // Same prefix-adjusted index as the main scan.
                                if ((sampleChunk[x * 256 + y + (z * 16) + 1]) != 0) {
                                    height[z * 16 + x] = y;
                                }
                            }
                        }
                    }
                }


                for (i = 0; i < 256; i++) {
                    average_heigth = average_heigth + height[i];
                }
                average_heigth = average_heigth / 256;
                // 60 is used only when both the nearby chunks and the sample give 0.
                if (average_heigth == 0) average_heigth = 60;
            }
        } catch (Exception e) {
            // A null or unreadable sample ends up here; the value reached so far, 0 on that path,
            // is returned.
            e.printStackTrace();
        }

        return average_heigth;
    }

    //Metods part 2
    public static Vector3f readVector(org.spout.nbt.ListTag tag) {
        // Expects at least three FloatTags in x, y, z order; any other element type throws
        // ClassCastException.
        final List value = tag.getValue();
        final float x = ((FloatTag) value.get(0)).getValue();
        final float y = ((FloatTag) value.get(1)).getValue();
        final float z = ((FloatTag) value.get(2)).getValue();
        return new Vector3f(x, y, z);
    }

    //Metods for other



    private static org.jnbt.Tag getChildTag(Map<String, org.jnbt.Tag> items, String key, Class<? extends org.jnbt.Tag> expected) {

        // The expected class is not checked; callers cast the value themselves, and for a missing
        // key they receive null and their getValue call throws.
        if (!items.containsKey(key)) {
            return null;
        }
        return items.get(key);
    }

    /**
     * element indexes modules and status indexes status_s; logger(2, 1, null) prints "Logger,
     * module: builder Status: Not found". An index outside either array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void logger(int element, int status, Exception log) {
        String[] modules = {"check_chunks", "minimap", "builder", "chunk_lightner", "chunk_generator"};
        String[] status_s = {"OK", "Not found", "Exception", "Check"};
        if (log != null) {
            System.out.println("Logger, module: " + modules[element] + " Status: " + status_s[status] + " " + log);
            log.printStackTrace();
        } else System.out.println("Logger, module: " + modules[element] + " Status: " + status_s[status]);
    }

    /**
     * Reads only Width, Height and Length from a schematic file, without rotation, and returns
     * them as {width, height, length}; any failure returns all zeros. It also overwrites this
     * Builder's schematic dimensions.
     */
    public int[] get_size(String filename) {
        //получаем размеры постройки, для загрузки позиции
        int[] size = new int[3];
        InputStream schem = null;
        try {

            schem = new FileInputStream(filename);
            NBTInputStream nbt = new NBTInputStream(schem);

            org.jnbt.CompoundTag backuptag = (org.jnbt.CompoundTag) nbt.readTag();
            Map<String, org.jnbt.Tag> tagCollection = backuptag.getValue();


            // A missing tag makes getChildTag return null, and the getValue call throws into the
            // all-zero branch.
            schematic.width = (Short) getChildTag(tagCollection, "Width", ShortTag.class).getValue();
            schematic.height = (Short) getChildTag(tagCollection, "Height", ShortTag.class).getValue();
            schematic.length = (Short) getChildTag(tagCollection, "Length", ShortTag.class).getValue();

            nbt.close();
            schem.close();
            // The order is width, height, length, which differs from the width, length, height
            // order the chunk writers take.
            size[0] = schematic.width;
            size[1] = schematic.height;
            size[2] = schematic.length;
        } catch (Exception e) {
            size[0] = 0;
            size[1] = 0;
            size[2] = 0;
        } finally {
            try {
                if (schem != null) schem.close();
            } catch (Exception ignored) {
            }
        }
        return size;
    }

    /**
     * Delegates to MapVersionHelper with the world path and prints the result; check_chunks
     * compares it with its two thresholds.
     */
    public long getWorldVersion() {
        MapVersionHelper mapVersionHelper = new MapVersionHelper();
        long versionOfOpenedMinecraftMap = mapVersionHelper.getWorldVersion(map_path);
        System.out.println("Map version is: " + versionOfOpenedMinecraftMap);
        return versionOfOpenedMinecraftMap;
    }

}
