/*
 * Removes and appends tile-entity records in a LevelDB world database, and builds the NBT
 * compounds for single block entities. Each chunk stores its records under one 9-byte key made by
 * compileKey. The stored value is a run of NBT compound records written one after another.
 * checkTileEntities parses that run, drops the records whose position lies inside a box, and
 * writes the rest back. writeTileEntitity copies the run and appends one compound, such as one
 * built by the create methods. Those methods all produce an unnamed root carrying an id, isMovable
 * set to 1, and the block's x, y and z.
 */
package com.miveno.mcbuilder.builder.helpers;

import com.litl.leveldb.DB;
import com.litl.leveldb.WriteBatch;
import com.miveno.mcbuilder.builder.classes.Coordinates;
import com.miveno.mcbuilder.builder.classes.Vector3f;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.spout.nbt.ByteTag;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.IntTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.ShortTag;
import org.spout.nbt.StringTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;
import org.spout.nbt.stream.NBTOutputStream;

/**
 * Holds no per-instance state: the only fields are static constants, and every method works only
 * on its arguments.
 */
public class EntitiesUtils {

    /**
     * Length of a chunk key: four bytes of chunk X, four bytes of chunk Z, then the one type byte.
     */
    private static final int KEY_SIZE = 9;
    /**
     * Type byte placed last in every chunk key this class reads, writes or deletes.
     */
    private static final byte TILE_DATA = 49;

    /**
     * Deletes the records whose x, y and z fall inside the given box from the chunk at (chunkX,
     * chunkZ), then stores the remaining records back under the same key. Y must satisfy minY <= y
     * < maxY. X and Z are lower-inclusive and upper-exclusive when given ascending. If the key has
     * no value, the database is not touched.
     */
    public void checkTileEntities(DB levelDB, int chunkX, int chunkZ, int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {
        // These two lists run in parallel: index i of the positions and index i of the parsed
        // compounds always describe the same record.
        List<Vector3f> nbtVector = new ArrayList<>();
        List<CompoundTag> tileEntitiesArray = new ArrayList<>();
        try {
            byte[] data = levelDB.get(compileKey(chunkX, chunkZ, TILE_DATA));
            if (data != null) {
                ByteArrayOutputStream tagBuffer = new ByteArrayOutputStream();
                Vector3f vector3f = null;
                ByteArrayInputStream tagInputStream = new ByteArrayInputStream(data);
                // Each pass parses one compound from the shared byte stream, so the records must
                // lie back to back with nothing between them.
                while (tagInputStream.available() > 0) {
                    vector3f = new Vector3f();
                    NBTInputStream in = new NBTInputStream(tagInputStream, false, true);
                    // A root that is not a compound, or an x, y or z that is not an IntTag, throws
                    // here or in the loop below. The outer catch then ends the method before
                    // anything is written.
                    CompoundTag tag = (CompoundTag) in.readTag();
                    for (Tag loopTag : tag.getValue()) {
                        String name = loopTag.getName();
                        if (name.equals("x")) {
                            vector3f.setX(((IntTag)loopTag).getValue());
                        }
                        if (name.equals("y")) {
                            vector3f.setY(((IntTag)loopTag).getValue());
                        }
                        if (name.equals("z")) {
                            vector3f.setZ(((IntTag)loopTag).getValue());
                        }
                    }
                    nbtVector.add(vector3f);
                    tileEntitiesArray.add(tag);
                }
                // Worked example: minX=10 and maxX=4 take the reversed branches, so x counts as
                // inside for 5..10. minX=4 and maxX=10 give 4..9. If minX equals maxX, or minZ
                // equals maxZ, the second test fails for every value, so no record is removed.
                for (int i = 0; i < nbtVector.size(); i++) {
                    // Bounds may be given in either direction along X and Z
                    boolean inRange = (
                            ((minX < maxX ? nbtVector.get(i).getBlockX() >= minX : nbtVector.get(i).getBlockX() <= minX)
                                    & (minX < maxX ? nbtVector.get(i).getBlockX() < maxX : nbtVector.get(i).getBlockX() > maxX))
                                    & (nbtVector.get(i).getBlockY() >= minY & nbtVector.get(i).getBlockY() < maxY)
                                    & (minZ < maxZ ? nbtVector.get(i).getBlockZ() >= minZ : nbtVector.get(i).getBlockZ() <= minZ)
                                    & (minZ < maxZ ? nbtVector.get(i).getBlockZ() < maxZ : nbtVector.get(i).getBlockZ() > maxZ)
                    );

                    // Only records outside the box are written to the new buffer, and they keep
                    // their original order.
                    if (!inRange) {
                        NBTOutputStream out = new NBTOutputStream(tagBuffer, false, true);
                        out.writeTag(tileEntitiesArray.get(i));
                    }
                }

                // If no record is left, or the stored value held no records, the key is deleted
                // rather than given an empty value.
                if (tagBuffer.size() == 0) {
                    levelDB.delete(compileKey(chunkX, chunkZ, TILE_DATA));

                } else {
                    // The remaining records replace the whole old value in one batched write.
                    WriteBatch writeBatch = new WriteBatch();
                    writeBatch.put(ByteBuffer.wrap(compileKey(chunkX, chunkZ, TILE_DATA)), ByteBuffer.wrap(tagBuffer.toByteArray()));
                    levelDB.write(writeBatch);
                    writeBatch.close();
                }

                tagBuffer.close();
                tagInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error in clearTileEntity");
        }
    }

    /**
     * Appends one compound to the tile-entity value of the chunk at (coordinates.x + chunkX,
     * coordinates.z + chunkZ), and creates the value if it is absent. Existing records are copied
     * unchanged and are not checked for the same position. Writing a tag for a position already
     * present therefore keeps both records.
     */
    public void writeTileEntitity(DB levelDB, CompoundTag tag, int chunkX, int chunkZ, Coordinates coordinates) {
        try {
            // The chunk address is the sum of each Coordinates field and its offset. For example,
            // x=3 with chunkX=2 addresses chunk X 5.
            byte[] data = levelDB.get(compileKey(coordinates.x + chunkX, coordinates.z + chunkZ, TILE_DATA));
            if (data == null) {
                WriteBatch writeBatch = new WriteBatch();
                ByteArrayOutputStream tagBuffer = new ByteArrayOutputStream();
                new NBTOutputStream(tagBuffer, false, true).writeTag(tag);
                writeBatch.put(ByteBuffer.wrap(compileKey(coordinates.x + chunkX, coordinates.z + chunkZ, TILE_DATA)), ByteBuffer.wrap(tagBuffer.toByteArray()));
                levelDB.write(writeBatch);
                tagBuffer.close();
                writeBatch.close();
            } else {
                NBTOutputStream out;
                ByteArrayOutputStream tagBuffer = new ByteArrayOutputStream();
                ByteArrayInputStream tagInputStream = new ByteArrayInputStream(data);
                // Copies each stored record into the new buffer. A record that fails to parse ends
                // the method in the outer catch, so the stored value is not overwritten.
                while (tagInputStream.available() > 0) {
                    try {
                        NBTInputStream in = new NBTInputStream(tagInputStream, false, true);
                        CompoundTag tag1 = (CompoundTag) in.readTag();
                        out = new NBTOutputStream(tagBuffer, false, true);
                        out.writeTag(tag1);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                WriteBatch writeBatch = new WriteBatch();
                // The new tag is written last, after every copied record, so it ends up at the end
                // of the stored run.
                out = new NBTOutputStream(tagBuffer, false, true);
                out.writeTag(tag);
                writeBatch.put(ByteBuffer.wrap(compileKey(coordinates.x + chunkX, coordinates.z + chunkZ, TILE_DATA)), ByteBuffer.wrap(tagBuffer.toByteArray()));
                levelDB.write(writeBatch);
                tagBuffer.close();
                tagInputStream.close();
                writeBatch.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error in writeTileEntity");
        }
    }

    /**
     * The tags are serialized in the order they are added to the list below. This builder has only
     * the common fields: the id, isMovable=1 and the position.
     */
    public CompoundTag createDaylightDetector(int blockX, int blockY, int blockZ) {
        Byte isMovable = Byte.valueOf((byte) 1);


        StringTag id = new StringTag("id", "DaylightDetector");
        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());

        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();

        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * Same layout as the daylight detector, with an OutputSignal of 0 placed first, before the id.
     */
    public CompoundTag createComparator(int blockX, int blockY, int blockZ) {

        Byte isMovable = Byte.valueOf((byte) 1);

        IntTag outputSignal = new IntTag("OutputSignal", 0);

        StringTag id = new StringTag("id", "Comparator");
        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();

        blocks.add(outputSignal);


        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * Carries no fields beyond the common id, isMovable and position.
     */
    public CompoundTag createFlowerPlot(int blockX, int blockY, int blockZ) {

        Byte isMovable = Byte.valueOf((byte) 1);

        StringTag id = new StringTag("id", "FlowerPot");
        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();

        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * A note byte of 0 sits between isMovable and the position.
     */
    public CompoundTag createMusic(int blockX, int blockY, int blockZ) {

        Byte isMovable = Byte.valueOf((byte) 1);
        Byte note = Byte.valueOf((byte) 0);


        StringTag id = new StringTag("id", "Music");
        ByteTag noteTag = new ByteTag("note", note.byteValue());
        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());

        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();

        blocks.add(id);
        blocks.add(isMovableTag);
        blocks.add(noteTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * Carries only the common id, isMovable and position fields.
     */
    public CompoundTag createEmptyETable(int blockX, int blockY, int blockZ) {

        Byte isMovable = Byte.valueOf((byte) 1);


        StringTag id = new StringTag("id", "EnchantTable");
        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();

        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * CookTime is a ShortTag filled from the byte value 0. Items is an empty list whose element
     * type is declared as ByteTag, so the block starts with no contents.
     */
    public CompoundTag createEmptyBStand(int blockX, int blockY, int blockZ) {

        Byte isMovable = Byte.valueOf((byte) 1);
        Byte cookTime = Byte.valueOf((byte) 0);
        ShortTag cookTimeTag = new ShortTag("CookTime", cookTime.byteValue());


        Class clazz = ByteTag.class;
        List<ByteTag> items = new ArrayList();
        ListTag<ByteTag> itemsTag = new ListTag("Items", clazz, items);

        StringTag id = new StringTag("id", "BrewingStand");

        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();


        blocks.add(cookTimeTag);
        blocks.add(itemsTag);

        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * An empty Items list precedes the common fields. The dispenser and chest builders use the
     * same layout.
     */
    public CompoundTag createEmptyDropper(int blockX, int blockY, int blockZ) {
        Byte isMovable = Byte.valueOf((byte) 1);


        Class clazz = ByteTag.class;
        List<ByteTag> items = new ArrayList();
        ListTag<ByteTag> itemsTag = new ListTag("Items", clazz, items);

        StringTag id = new StringTag("id", "Dropper");

        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();


        blocks.add(itemsTag);

        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * Same layout as the dropper: an empty Items list, then the id, isMovable and position.
     */
    public CompoundTag createEmptyDispenser(int blockX, int blockY, int blockZ) {
        Byte isMovable = Byte.valueOf((byte) 1);


        Class clazz = ByteTag.class;
        List<ByteTag> items = new ArrayList();
        ListTag<ByteTag> itemsTag = new ListTag("Items", clazz, items);

        StringTag id = new StringTag("id", "Dispenser");

        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();


        blocks.add(itemsTag);

        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }


    /**
     * A TransferCooldown of 0 sits between the empty Items list and the id.
     */
    public CompoundTag createEmptyHopper(int blockX, int blockY, int blockZ) {
        Byte isMovable = Byte.valueOf((byte) 1);


        Class clazz = ByteTag.class;
        List<ByteTag> items = new ArrayList();
        ListTag<ByteTag> itemsTag = new ListTag("Items", clazz, items);

        IntTag transferCooldown = new IntTag("TransferCooldown", 0);

        StringTag id = new StringTag("id", "Hopper");

        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();


        blocks.add(itemsTag);


        blocks.add(transferCooldown);
        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }


    /**
     * Three short timers, all 0, come before the empty Items list. The BurnTime tag is filled from
     * the fuelTime variable.
     */
    public CompoundTag createEmptyFurnace(int blockX, int blockY, int blockZ) {

        Short burnDuration = 0;
        Short cookTime = 0;
        Short fuelTime = 0;
        Byte isMovable = Byte.valueOf((byte) 1);
        ShortTag burnDurationTag = new ShortTag("BurnDuration", burnDuration);
        ShortTag fuelTimeTag = new ShortTag("BurnTime", fuelTime);
        ShortTag cookTimeTag = new ShortTag("CookTime", cookTime);


        Class clazz = ByteTag.class;
        List<ByteTag> items = new ArrayList();
        ListTag<ByteTag> itemsTag = new ListTag("Items", clazz, items);

        StringTag id = new StringTag("id", "Furnace");

        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();

        blocks.add(burnDurationTag);
        blocks.add(fuelTimeTag);
        blocks.add(cookTimeTag);


        blocks.add(itemsTag);

        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * Same layout as the dropper and dispenser, with the Chest id.
     */
    public CompoundTag createEmptyChest(int blockX, int blockY, int blockZ) {

        Byte isMovable = Byte.valueOf((byte) 1);


        Class clazz = ByteTag.class;
        List<ByteTag> items = new ArrayList();
        ListTag<ByteTag> itemsTag = new ListTag("Items", clazz, items);

        StringTag id = new StringTag("id", "Chest");

        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();


        blocks.add(itemsTag);

        blocks.add(id);
        blocks.add(isMovableTag);

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }

    /**
     * Sticky is 1 only when typeid is 29, and 0 for every other value. When sameSubChunk is true,
     * the LastRedstoneStrength and needsUpdate tags are left out, so the compound has two fewer
     * fields. Otherwise LastRedstoneStrength goes after LastProgress and needsUpdate goes after
     * isMovable.
     */
    public CompoundTag createPiston(int blockX, int blockY, int blockZ, int typeid, boolean sameSubChunk) {

        Byte lastRedstoneStrength = Byte.valueOf((byte) 0);
        Byte needsUpdate = Byte.valueOf((byte) 1);
        Byte newState = Byte.valueOf((byte) 0);
        Byte progress = Byte.valueOf((byte) 0);
        Byte state = Byte.valueOf((byte) 0);
        Byte sticky = Byte.valueOf((byte) 0);

        ByteTag lastRedstoneStrengthTag = new ByteTag("LastRedstoneStrength", lastRedstoneStrength.byteValue());
        ByteTag needsUpdateTag = new ByteTag("needsUpdate", needsUpdate.byteValue());


        if (typeid == 29) {
            sticky = Byte.valueOf((byte) 1);
        }


        Byte isMovable = Byte.valueOf((byte) 1);


        // AttachedBlocks and BreakBlocks start as empty lists typed as ByteTag.
        List<ByteTag> attachedBlocks = new ArrayList();
        List<ByteTag> breakBlocks = new ArrayList();

        ListTag<ByteTag> attachedBlocksTag = new ListTag("AttachedBlocks", ByteTag.class, attachedBlocks);
        ListTag<ByteTag> breakBlocksTag = new ListTag("BreakBlocks", ByteTag.class, breakBlocks);

        FloatTag lastProgressFTag = new FloatTag("LastProgress", 0.0F);
        ByteTag newStateTag = new ByteTag("NewState", newState.byteValue());
        ByteTag progressTag = new ByteTag("Progress", progress.byteValue());
        ByteTag stateTag = new ByteTag("State", state.byteValue());
        ByteTag stickyTag = new ByteTag("Sticky", sticky.byteValue());

        StringTag id = new StringTag("id", "PistonArm");

        ByteTag isMovableTag = new ByteTag("isMovable", isMovable.byteValue());


        IntTag x = new IntTag("x", blockX);
        IntTag y = new IntTag("y", blockY);
        IntTag z = new IntTag("z", blockZ);


        List<Tag> blocks = new ArrayList();

        blocks.add(attachedBlocksTag);
        blocks.add(breakBlocksTag);
        blocks.add(lastProgressFTag);


        if (!sameSubChunk) {
            blocks.add(lastRedstoneStrengthTag);
        }

        blocks.add(newStateTag);
        blocks.add(progressTag);
        blocks.add(stateTag);

        blocks.add(stickyTag);

        blocks.add(id);
        blocks.add(isMovableTag);


        if (!sameSubChunk) {
            blocks.add(needsUpdateTag);
        }

        blocks.add(x);
        blocks.add(y);
        blocks.add(z);

        return new CompoundTag("", blocks);
    }


    /**
     * Builds the 9-byte key: x and z as little-endian ints, then the type byte. Example: x=1, z=-1
     * and tag 49 give 01 00 00 00, then FF FF FF FF, then the byte 49.
     */
    private static byte[] compileKey(int x, int z, byte tag) {
        return ByteBuffer.allocate(KEY_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(x).putInt(z).put(tag)
                .array();
    }
}
