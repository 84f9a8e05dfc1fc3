/*
 * Turns a 112 by 112 layer of one-byte block ids into packed ARGB colour values, one per cell,
 * through a single switch in which ids that share a colour are grouped under one branch. The class
 * has no fields, so each call is independent. The caller passes a byte array and gets back a new
 * int array of 12544 colours in the same cell order. Ids with no label get a fallback colour and a
 * log line.
 */
package com.miveno.mcbuilder.data.util;

import android.graphics.Color;

public class MapGenerator {

    // Maps each block id of a 112x112 layer to its map color; unknown ids are logged
    public int[] generate(byte[] schema){

        // The output always has 112 * 112 = 12544 entries, whatever the input length, and each
        // call makes a new array that the caller owns.
        int[] colorArray = new int[112*112];

        // Index i is used for both input and output, so cell order is kept as is. The input must
        // hold at least 12544 bytes or this loop throws ArrayIndexOutOfBoundsException, and bytes
        // past that count are ignored.
        for(int i = 0;i < 112 * 112;i++){
            // Java bytes are signed, so a stored value of 128 or more reaches the switch as a
            // negative number. -98, for example, is the signed reading of unsigned 158, and the
            // negative labels below match such values.
            switch (schema[i]){
                case -98:
                case 5:
                case 53:
                    // Color.rgb packs the channels as an opaque int: for rgb(102,117,239) the
                    // result is 0xFF6675EF. Alpha is always 255 here, so no cell is transparent.
                    colorArray[i] = Color.rgb(80,66,42);
                    break;
                case -81:
                case 37:
                    colorArray[i] = Color.rgb(128,129,2);
                    break;
                case 35:
                    colorArray[i] = Color.rgb(112,113,113);
                    break;
                case 126:
                case 27:
                    colorArray[i] = Color.rgb(61,27,16);
                    break;
                case -95:
                case 18:
                    colorArray[i] = Color.rgb(38,67,35);
                    break;
                case -94:
                case 17:
                    colorArray[i] = Color.rgb(52,43,27);
                    break;
                // Id 0 is the only label with this blue, so it stays apart from every other entry
                // in the output.
                case 0:
                    colorArray[i] = Color.rgb(102,117,239);
                    break;
                // This colour equals the default branch's fallback. In the result, ids 1, 16 and
                // 67 look the same as unrecognised ids; only the log line tells them apart.
                case 1:
                case 16:
                case 67:
                    colorArray[i] = Color.rgb(59,59,60);
                    break;
                case 2:
                case 111:
                    colorArray[i] = Color.rgb(60,90,38);
                    break;
                case 3:
                    colorArray[i] = Color.rgb(69,49,36);
                    break;
                // Seven ids share one colour, so this branch cannot be mapped back to a single id.
                case 4:
                case 6:
                case 70:
                case 95:
                case 97:
                case 98:
                case 109:
                    colorArray[i] = Color.rgb(61,61,62);
                    break;
                case 7:
                    colorArray[i] = Color.rgb(43,44,44);
                    break;
                // The order of labels in a group does not matter; a switch matches whichever label
                // equals the value.
                case 9:
                case 8:
                    colorArray[i] = Color.rgb(20,47,129);
                    break;
                case 11:
                case 10:
                    colorArray[i] = Color.rgb(128,46,1);
                    break;
                case 12:
                case 24:
                    colorArray[i] = Color.rgb(110,107,82);
                    break;
                case 13:
                    colorArray[i] = Color.rgb(70,64,65);
                    break;
                case 14:
                    colorArray[i] = Color.rgb(73,72,65);
                    break;
                case 15:
                    colorArray[i] = Color.rgb(70,67,66);
                    break;
                case 19:
                    colorArray[i] = Color.rgb(98,99,30);
                    break;
                case 20:
                    colorArray[i] = Color.rgb(122,133,237);
                    break;
                case 21:
                    colorArray[i] = Color.rgb(14,37,83);
                    break;
                case 22:
                    colorArray[i] = Color.rgb(19,39,110);
                    break;
                case 25:
                case 58:
                    colorArray[i] = Color.rgb(58,46,30);
                    break;
                case 26:
                case 38:
                    colorArray[i] = Color.rgb(128,2,2);
                    break;
                case 28:
                    colorArray[i] = Color.rgb(101,96,96);
                    break;
                case 30:
                    colorArray[i] = Color.rgb(129,130,130);
                    break;
                case 31:
                    colorArray[i] = Color.rgb(53,79,28);
                    break;
                case 32:
                    colorArray[i] = Color.rgb(75,51,22);
                    break;
                case 39:
                case 99:
                    colorArray[i] = Color.rgb(74,56,44);
                    break;
                case 40:
                case 100:
                    colorArray[i] = Color.rgb(114,11,11);
                    break;
                case 41:
                    colorArray[i] = Color.rgb(117,84,24);
                    break;
                case 42:
                    colorArray[i] = Color.rgb(97,97,98);
                    break;
                case 43:
                case 44:
                    colorArray[i] = Color.rgb(101,102,102);
                    break;
                case 45:
                case 108:
                    colorArray[i] = Color.rgb(87,45,33);
                    break;
                case 46:
                    colorArray[i] = Color.rgb(82,44,35);
                    break;
                case 47:
                    colorArray[i] = Color.rgb(96,78,51);
                    break;
                case 48:
                    colorArray[i] = Color.rgb(59,86,60);
                    break;
                // Five ids fall through to one shared dark colour here.
                case 49:
                case 52:
                case 90:
                case 120:
                case 122:
                    colorArray[i] = Color.rgb(14,7,23);
                    break;
                case 50:
                    colorArray[i] = Color.rgb(252,252,149);
                    break;
                case 51:
                    colorArray[i] = Color.rgb(129,87,17);
                    break;
                case 54:
                    colorArray[i] = Color.rgb(102,62,21);
                    break;
                case 55:
                    colorArray[i] = Color.rgb(123,26,27);
                    break;
                case 56:
                    colorArray[i] = Color.rgb(66,72,74);
                    break;
                case 57:
                    colorArray[i] = Color.rgb(23,85,79);
                    break;
                case 59:
                case 83:
                    colorArray[i] = Color.rgb(74,98,2);
                    break;
                case 60:
                    colorArray[i] = Color.rgb(49,30,17);
                    break;
                case 61:
                case 62:
                    colorArray[i] = Color.rgb(49,49,50);
                    break;
                case 63:
                    colorArray[i] = Color.rgb(57,47,29);
                    break;
                case 64:
                case 65:
                case 68:
                    colorArray[i] = Color.rgb(69,56,35);
                    break;
                case 66:
                    colorArray[i] = Color.rgb(76,68,53);
                    break;
                case 69:
                    colorArray[i] = Color.rgb(63,50,33);
                    break;
                case 71:
                    colorArray[i] = Color.rgb(96,97,97);
                    break;
                case 72:
                case 85:
                case 107:
                    colorArray[i] = Color.rgb(80,65,41);
                    break;
                case 73:
                case 74:
                    colorArray[i] = Color.rgb(67,55,56);
                    break;
                case 75:
                case 76:
                    colorArray[i] = Color.rgb(104,0,0);
                    break;
                case 77:
                    colorArray[i] = Color.rgb(61,61,61);
                    break;
                case 78:
                case 102:
                    colorArray[i] = Color.rgb(128,129,129);
                    break;
                case 79:
                    colorArray[i] = Color.rgb(43,58,84);
                    break;
                case 80:
                    colorArray[i] = Color.rgb(126,127,127);
                    break;
                case 81:
                    colorArray[i] = Color.rgb(13,61,14);
                    break;
                case 82:
                    colorArray[i] = Color.rgb(77,80,87);
                    break;
                case 86:
                case 91:
                    colorArray[i] = Color.rgb(115,74,16);
                    break;
                case 87:
                    colorArray[i] = Color.rgb(53,6,6);
                    break;
                case 88:
                    colorArray[i] = Color.rgb(54,43,36);
                    break;
                case 89:
                    colorArray[i] = Color.rgb(126,108,81);
                    break;
                case 92:
                    colorArray[i] = Color.rgb(118,118,119);
                    break;
                case 96:
                    colorArray[i] = Color.rgb(72,54,27);
                    break;
                case 101:
                    colorArray[i] = Color.rgb(39,39,41);
                    break;
                case 103:
                    colorArray[i] = Color.rgb(97,94,22);
                    break;
                case 104:
                case 105:
                    colorArray[i] = Color.rgb(96,94,22);
                    break;
                case 106:
                    colorArray[i] = Color.rgb(59,89,37);
                    break;
                case 110:
                    colorArray[i] = Color.rgb(72,59,62);
                    break;
                case 114:
                case 112:
                case 113:
                    colorArray[i] = Color.rgb(28,14,17);
                    break;
                case 115:
                    colorArray[i] = Color.rgb(57,6,16);
                    break;
                case 116:
                    colorArray[i] = Color.rgb(45,13,13);
                    break;
                case 117:
                case 119:
                    colorArray[i] = Color.rgb(95,83,43);
                    break;
                case 118:
                    colorArray[i] = Color.rgb(40,40,41);
                    break;
                case 121:
                    colorArray[i] = Color.rgb(119,126,94);
                    break;
                case 123:
                case 124:
                    colorArray[i] = Color.rgb(80,53,29);
                    break;
                // Any value without a label ends here. That includes positive ids such as 23, 29,
                // 33 or 84, and any negative byte except -98, -95, -94 and -81.
                default:
                    colorArray[i] = Color.rgb(59,59,60);
                    // The log line is printed once per matching cell, not once per distinct id, so
                    // a layer full of one unknown id prints 12544 lines.
                    System.out.println("ID ERR: "+schema[i]);
            }
        }

        // Every index has been written by exactly one branch, so no entry is left at its initial
        // zero.
        return colorArray;
    }
}
