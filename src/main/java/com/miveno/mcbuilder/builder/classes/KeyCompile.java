package com.miveno.mcbuilder.builder.classes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Создавать ключ блока
 */
public class KeyCompile {

    /**
     * Ключ записывается следующим образом:
     *  int    | int    | byte
     *   X        Z       Y
     */
    private static final int KEY_SIZE = 9;

    /**
     * Ключ с уровнем записывается так:
     *  int    | int    | byte   | byte
     *   X        Z       Y        L
     */
    private static final int NEW_KEY_SIZE = 10;

    /**
     * Создать ключ
     * @param x - координата блока по X
     * @param z - координата блока по Z
     * @param y - координата блока по Y
     * @return ключ
     */
    public static byte[] compileKey(int x, int z, byte y) {
        // Nine bytes in X, Z, Y order, little-endian. For example, compileKey(1, 2, (byte) 3)
        // gives 01 00 00 00 02 00 00 00 03. A negative X such as -1 is written as FF FF FF FF.
        // Keys only compare equal if this layout stays fixed.
        return ByteBuffer.allocate(KEY_SIZE)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(x)
                .putInt(z)
                .put(y)
                .array();
    }

    /**
     * Создать ключ с уровнем
     * @param x - координата блока по X
     * @param z - координата блока по Z
     * @param y - координата блока по Y
     * @param l - уровень блока
     * @return ключ с уровнем
     */
    public static byte[] compileNewKey(int x, int z, byte y, byte l) {
        // Same layout as compileKey with the level byte added as byte 10, so a level key never
        // equals a plain key.
        return ByteBuffer.allocate(NEW_KEY_SIZE)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(x)
                .putInt(z)
                .put(y)
                .put(l)
                .array();
    }
}
