package com.miveno.mcbuilder.builder.classes;

import java.util.ArrayList;

/**
 * Класс чанка
 * @field blockIndexes - блоки в чанке
 * @field palette - схема
 */
public class PalettedChunkData {

    /**
     * Each entry is an index into palette, not a block id.
     */
    public int[] blockIndexes = new int[4096];

    /**
     * The no-arg constructor leaves this empty, so getId and getBlock throw until an entry is
     * added.
     */
    public ArrayList<PaletteEntry> palette = new ArrayList<>();

    public PalettedChunkData() { }

    public PalettedChunkData(boolean airPalette) {
        for (int i = 0; i < 4096; i++) blockIndexes[i] = 0;

        // Index 0 is air, so every zeroed blockIndexes entry resolves to air.
        palette.add(new PaletteEntry("minecraft:air", 0));
    }

    /**
     * Получить символьный идентификатор блока в палитре
     * @param index - индекс блока в созданной палитре
     * @return строчный идентификатор блока
     */
    public String getId(int index) {
        // Throws if index is outside 0..4095 or the stored value is past the end of palette.
        return palette.get(blockIndexes[index]).id;
    }

    /**
     * Получить блок
     * @param index - индекс блока в палитре
     * @return блок
     */
    public PaletteEntry getBlock(int index) {
        return palette.get(blockIndexes[index]);
    }

}
