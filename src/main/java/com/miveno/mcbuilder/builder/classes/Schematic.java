package com.miveno.mcbuilder.builder.classes;

/**
 * Класс схемы
 * @field width - ширина
 * @field height - высота
 * @field length - длинна
 * @field blocksId - схема блоков
 * @field blocksData - данные блоков схемы
 */
public class Schematic {
    public short width;
    public short height;
    public short length;

    public byte[] blocksId;
    public byte[] blocksData;

    /**
     * Arrays are kept by reference. Their lengths are not checked against width, height or length.
     */
    public Schematic(short width, short height, short length, byte[] blocksId, byte[] blocksData) {
        this.width = width;
        this.height = height;
        this.length = length;
        this.blocksId = blocksId;
        this.blocksData = blocksData;
    }

    public Schematic() {
        // blocksId and blocksData share this one array, so a write through either field shows in
        // both.
        byte[] emptyBlocks = { 0 };

        this.width = 0;
        this.height = 0;
        this.length = 0;
        this.blocksId = emptyBlocks;
        this.blocksData = emptyBlocks;
    }

}
