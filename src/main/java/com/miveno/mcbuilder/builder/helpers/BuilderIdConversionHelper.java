/*
 * Translates block ids and their data values one signed byte at a time. convertBlockId maps a
 * fixed set of ids to other ids, sets to 0 a listed set and most of a negative range, and returns
 * the rest as given. convertDataId rewrites data values per id, mostly by swapping or reversing
 * numbers within small runs. The only state is dis_blocks, which the constructor fills and
 * convertBlockId reads; convertDataId uses none. Ids above 127 arrive as negative bytes, so the
 * cases write them with (byte) casts.
 */
package com.miveno.mcbuilder.builder.helpers;

public class BuilderIdConversionHelper {
    // Block ids that are replaced with id 0
    int[] dis_blocks;
    /**
     * Sets up the table that convertBlockId scans when its switch finds no match.
     */
    public BuilderIdConversionHelper() {
        dis_blocks = new int[] { 36, 84, 130, -126, 137, -119, 166, -90, -26 };
    }

    /**
     * A switch hit returns at once, so mapped results are never checked against dis_blocks or the
     * negative range; for example (byte) 240, which is -16, comes back as (byte) 225, which is
     * -31.
     */
    public byte convertBlockId(byte id) {
        switch (id) {
            case 19:
                return (byte) 170;
            case 95:
                return (byte) 20;
            case (byte) 138:
                return (byte) 20;
            case (byte) 198:
                return (byte) 208;
            case (byte) 160:
                return (byte) 102;
            case (byte) 158:
                return (byte) 125;
            case 125:
                return (byte) 157;
            case 126:
                return (byte) 158;
            case (byte) 188:
                return (byte) 85;
            case (byte) 189:
                return (byte) 85;
            case (byte) 190:
                return (byte) 85;
            case (byte) 191:
                return (byte) 85;
            case (byte) 192:
                return (byte) 85;
            case (byte) 235:
                return (byte) 220;
            case (byte) 236:
                return (byte) 221;
            case (byte) 237:
                return (byte) 222;
            case (byte) 238:
                return (byte) 223;
            case (byte) 239:
                return (byte) 224;
            case (byte) 240:
                return (byte) 225;
            case (byte) 241:
                return (byte) 226;
            case (byte) 242:
                return (byte) 227;
            case (byte) 243:
                return (byte) 228;
            case (byte) 244:
                return (byte) 229;
            case (byte) 245:
                return (byte) 219;
            case (byte) 246:
                return (byte) 231;
            case (byte) 247:
                return (byte) 232;
            case (byte) 248:
                return (byte) 233;
            case (byte) 249:
                return (byte) 234;
            case (byte) 250:
                return (byte) 235;
            case (byte) 251:
                return (byte) 236;
            case (byte) 252:
                return (byte) 237;
        }
        // Widened to int, so the byte compares by its signed value with the int entries of
        // dis_blocks.
        int b = id;
        for (int i = 0; i < dis_blocks.length; i++) {
            if (b==dis_blocks[i]) {
                return (byte) 0;
            }
        }
        // Signed ids -69..-1, except -48 and -36..-19, are replaced with id 0
        if(b>=-69 && b<0) {
            // For example -50 is below -36 and becomes 0, while -48 and -30 skip this branch and
            // are returned unchanged.
            if(b!=-48 && (b<-36 || b>-19)) {
                return (byte) 0;
            }
        }
        // Any id not caught above, such as a positive id missing from both the switch and the
        // table, is returned as given.
        return id;
    }

    /**
     * Switches on the id passed in, not on a converted one; a data value that a case does not list
     * falls out through break and is returned unchanged, as is the data of any id without a case.
     */
    public byte convertDataId(byte id, byte data) {
        switch (id) {
            // Id 0 always gets data 0, whatever was passed.
            case 0:
                return 0;
            case 77:
            case (byte) 143:
                // Reverses data 1..5: 1 and 5 swap, 2 and 4 swap, and 3 stays; 0 and values above
                // 5 pass through.
                if (data==1) {
                    return 5;
                } else if(data==2) {
                    return 4;
                } else if(data==3) {
                    return 3;
                } else if(data==4) {
                    return 2;
                } else if(data==5) {
                    return 1;
                }
                break;
            case 96:
            case (byte) 167:
                // Reverses each of three runs, 0..3, 4..11 and 12..15, so 0 becomes 3, 4 becomes
                // 11, 10 becomes 5 and 12 becomes 15; values outside 0..15 are kept.
                switch (data) {
                    case 0:
                        return 3;
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    case 3:
                        return 0;
                    case 4:
                        return 11;
                    case 5:
                        return 10;
                    case 6:
                        return 9;
                    case 7:
                        return 8;
                    case 8:
                        return 7;
                    case 9:
                        return 6;
                    case 11:
                        return 4;
                    case 12:
                        return 15;
                    case 13:
                        return 14;
                    case 14:
                        return 13;
                    case 15:
                        return 12;
                    case 10:
                        return 5;
                }
                break;
            case 29:
            case 33:
            case 34:
                // Drops the 8 first, and break returns this reduced value when no swap applies:
                // data 9 becomes 1 and is returned as 1, while data 10 becomes 2 and returns 3;
                // negative bytes are not reduced.
                if(data>=8) {
                    data = (byte) (data - 8);
                }
                // Swaps 2 with 3 and 4 with 5; 0, 1, 6 and 7 are kept.
                if (data==2) {
                    return 3;
                } else if(data==3) {
                    return 2;
                } else if(data==4) {
                    return 5;
                } else if(data==5) {
                    return 4;
                }
                break;
            case 43:
                // Swaps 6 and 7 only.
                switch (data) {
                    case 6:
                        return 7;
                    case 7:
                        return 6;
                }
                break;
            case 44:
                // Swaps 6 with 7 and 14 with 15.
                switch (data) {
                    case 6:
                        return 7;
                    case 7:
                        return 6;
                    case 14:
                        return 15;
                    case 15:
                        return 14;
                }
                break;
            // convertBlockId maps these five ids to one id, 85, and here their data is cleared to
            // 0.
            case (byte) 188:
            case (byte) 189:
            case (byte) 190:
            case (byte) 191:
            case (byte) 192:
                return 0;
        }
        return data;
    }



}
