/*
 * Turns a pack and an item number into resource lookups: a padded drawable name img_PP_NNN, a
 * string name pack_P_N, a schematic file name plan_P_N.schematic, and width, length and height
 * from the info_base table. Methods that take explicit numbers treat the pack as one-based and
 * subtract 1 before building names or indexing the table, while the item number is used as given.
 * The no-argument generate_images and generate_names instead read the fields stored by set_params,
 * use pack_number without subtracting 1, and loop over items 0 to max_number-1. Missing images
 * fall back to frag_pack and missing names to #ERROR.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.res.Resources;

public class Pack{
    /**
     * Shared context, set by set_params and by every method that takes a Context; generate_images
     * with no arguments and generate_images(int[], int[]) read it without taking one, so one of
     * those setters must run first.
     */
    public Context mContext;
    /**
     * Item count for the no-argument generators; the array overloads overwrite it with the array
     * length.
     */
    public int max_number = 0;
    /**
     * Pack index for the no-argument generators, used as stored with no 1 subtracted.
     */
    public int pack_number = 0;


    /**
     * Pads the pack, after subtracting 1, to two digits and the item to three, so pack 3, number 7
     * looks up img_02_007; it also stores mContext for later calls.
     */
    Integer generate_images(Context mContext,int pack_number, int number) {
        this.mContext = mContext;
        // Only values below 10 get a leading zero, so pack 12 gives 11 and larger packs stay
        // unpadded.
        String pack = pack_number -1 < 10? "0" + Integer.toString(pack_number - 1) : Integer.toString(pack_number - 1);
        String num = Integer.toString(number);
        String sdt;
        // Padding goes by digit count: 5 becomes 005, 42 becomes 042, and 123 or more stays as it
        // is.
        if (num.length() == 1){sdt = "00" + number;}
        else if (num.length() == 2) {sdt = "0" + number;}
        else {sdt = "" + number;}


        int numb;

        // getIdentifier returns 0 when no drawable of that name exists in the package, and the
        // check below relies on that.
        numb = this.mContext.getResources().getIdentifier("img_"+pack+"_"+sdt, "drawable", this.mContext.getPackageName());


            if (numb == 0) {
                // Fall back to the placeholder image
                numb = this.mContext.getResources().getIdentifier("frag_pack", "drawable", this.mContext.getPackageName());
            }
        return numb;
    }

    /**
     * Builds one id per item from 0 to max_number-1 for the stored pack; pack_number is padded as
     * is, so set_params(ctx, 2, 3) looks up img_02_000, img_02_001 and img_02_002.
     */
    Integer[] generate_images() {
        // A max_number of 0 gives an empty array and skips the loop.
        Integer[] img = new Integer[max_number];
        String sdt_1;

        sdt_1 = pack_number < 10? "0" + Integer.toString(pack_number) : Integer.toString(pack_number);


        for (int i = 0; i < max_number; i++) {
            int numb;
            String sdt;
            String num = Integer.toString(i);
            if (num.length() == 1) sdt = "00" + i;
            else if (num.length() == 2) sdt = "0" + i;
            else sdt = "" + i;

            numb = mContext.getResources().getIdentifier("img_"+sdt_1+"_"+sdt, "drawable", mContext.getPackageName());

                if (numb != 0) {
                    img[i] = numb;
                } else {
                    img[i] = mContext.getResources().getIdentifier("frag_pack", "drawable", mContext.getPackageName());
                }



        }


        return img;
    }

    /**
     * Takes no Context, so it relies on mContext from an earlier call. It pairs pack_number[i]
     * with number[i], so number needs at least as many entries, and it resets max_number to the
     * array length.
     */
    Integer[] generate_images(int[] pack_number, int[] number) {
        this.max_number = pack_number.length;
        Integer[] img = new Integer[max_number];


        for (int i = 0; i < max_number; i++) {
            int numb;
            // The pack is shifted down by 1 here as in the single-item version, so pack 1 yields
            // 00.
            String sdt_2 = pack_number[i] - 1 < 10? "0" + Integer.toString(pack_number[i] - 1) : Integer.toString(pack_number[i] - 1);
            String sdt;
            String num = Integer.toString(number[i]);
            if (num.length() == 1) sdt = "00" + num;
            else if (num.length() == 2) sdt = "0" + num;
            else sdt = "" + num;

            numb = this.mContext.getResources().getIdentifier("img_"+sdt_2+"_"+sdt, "drawable", this.mContext.getPackageName());

            if (numb != 0) {
                img[i] = numb;
            } else {
                img[i] = this.mContext.getResources().getIdentifier("frag_pack", "drawable", this.mContext.getPackageName());
            }


        }

        return img;
    }

    /**
     * Reads row info_base[pack_number-1][number], so pack 1, number 0 gives width 16, length 17
     * and height 43, returned as three lines labelled with the width, length and height string
     * resources.
     */
    String generate_info(Context mContext, int pack_number, int number) {
        this.mContext = mContext;
        int width=0;
        int length=0;
        int height=0;

        try {
            width = info_base[pack_number-1][number][0];
            length = info_base[pack_number-1][number][1];
            height = info_base[pack_number-1][number][2];
        }catch (ArrayIndexOutOfBoundsException e){}


        return ( this.mContext.getString(R.string.width) + ": " + width + "\n" +this.mContext.getString(R.string.length) + ": " + length + "\n" + this.mContext.getString(R.string.height) + ": " + height + "\n");
    }

    /**
     * Same lookup as the string version, but returns {width, length, height} without a Context,
     * with zeros when the index is out of range.
     */
    Integer[] generate_info(int pack_number, int number) {
        int width=0;
        int length=0;
        int height=0;

        try {
            width = info_base[pack_number-1][number][0];
            length = info_base[pack_number-1][number][1];
            height = info_base[pack_number-1][number][2];
        }catch (ArrayIndexOutOfBoundsException e){}


        return new Integer[]{width,length,height};
    }

    String generate_names(Context mContext, int pack_number, int number){
        this.mContext = mContext;
        String info = "#ERROR";
        try {
            // The pack is not padded here, so pack 3, number 7 looks up pack_2_7; a missing name
            // gives id 0, getString then throws Resources.NotFoundException, and the catch leaves
            // #ERROR.
            int numb = this.mContext.getResources().getIdentifier("pack_"+(pack_number-1)+"_"+number, "string", this.mContext.getPackageName());
            info = this.mContext.getString(numb);
        }catch (Resources.NotFoundException e){}
        return info;
    }

    /**
     * Uses the pack_number and max_number stored by set_params without subtracting 1, so
     * set_params(ctx, 2, 3) reads pack_2_0, pack_2_1 and pack_2_2, putting #ERROR in any missing
     * slot.
     */
    String[] generate_names(){
        String[] name = new String[max_number];
        for (int i = 0; i<max_number; i++) {
            try {
                int numb = mContext.getResources().getIdentifier("pack_" + pack_number + "_" + i, "string", mContext.getPackageName());
                name[i] = mContext.getString(numb);
            } catch (Resources.NotFoundException e){
                name[i]="#ERROR";
            }
        }
        return name;
    }

    /**
     * Applies the same per-item lookup with pack_number[i]-1 and also sets mContext and
     * max_number, so later no-argument calls use this array's length.
     */
    String[] generate_names(Context mContext, int[] pack_number, int[] number){
        this.mContext = mContext;
        this.max_number = pack_number.length;
        String[] name = new String[max_number];
        for (int i = 0; i<max_number; i++) {
            try {
                int numb = this.mContext.getResources().getIdentifier("pack_" + (pack_number[i]-1) + "_" + number[i], "string", this.mContext.getPackageName());
                name[i] = this.mContext.getString(numb);
            } catch (Resources.NotFoundException e){
                name[i]="#ERROR";
            }
        }
        return name;
    }

    /**
     * Unlike image names there is no zero padding: pack 2, n 5 gives plan_1_5.schematic.
     */
    String generate_schematic(int pack, int n){
        return "plan_" + (pack -1) + "_" + n+".schematic";
    }

    /**
     * Catches every exception, so any bad pack or item index returns a height of 0.
     */
    Integer get_height(int pack, int number){
        int height = 0;
        try {
            height = info_base[pack-1][number][2];
        } catch (Exception e) {}
        return height;
    }

    /**
     * Stores the state the no-argument generators read: number becomes the item count, and pack is
     * later used without subtracting 1, unlike the one-based pack arguments of the other methods.
     */
    void set_params(Context mContext, int pack, int number){
        this.max_number = number;
        this.pack_number = pack;
        this.mContext = mContext;
    }

    // Width, length and height of each schematic, grouped by pack
    public Integer info_base[][][] = {{{16, 17, 43}, {17, 12, 21}, {23, 20, 19}, {18, 22, 17}, {15, 19, 14}, {10, 11, 16}, {16, 23, 17}, {14, 17, 20}, {12, 16, 18}, {7, 8, 10}, {17, 17, 31}, {21, 21, 15}, {24, 20, 23}, {25, 25, 26}, {20, 18, 27}, {22, 25, 18}, {17, 16, 30}, {10, 21, 20}, {18, 16, 17}, {16, 17, 22}, {13, 14, 12}, {3, 3, 11}, {10, 10, 7}, {10, 10, 6}, {16, 17, 22}, {18, 23, 21}, {21, 21, 33}, {14, 21, 26}, {14, 19, 15}, {22, 19, 19}, {22, 24, 27}, {14, 12, 28}, {13, 15, 37}, {23, 37, 47}, {22, 21, 27}, {28, 30, 21}, {31, 23, 25}, {22, 24, 24}, {37, 33, 33}, {38, 34, 39}, {36, 41, 24}, {35, 50, 51}, {15, 15, 23}, {20, 25, 18}, {36, 42, 26}, {27, 26, 46}, {14, 21, 18}, {13, 18, 16}, {24, 24, 14}, {24, 28, 19}, {34, 32, 23}, {27, 27, 14}, {16, 17, 13}, {20, 19, 12}, {17, 18, 13}, {22, 19, 14}, {32, 32, 21}, {21, 19, 17}, {18, 19, 9}, {34, 29, 17}, {24, 24, 12}, {23, 20, 13}, {7, 8, 17}, {24, 25, 15}, {36, 30, 20}, {9, 9, 13}, {37, 37, 24}, {18, 21, 24}, {18, 21, 25}, {17, 21, 25}, {28, 26, 31}, {36, 27, 35}, {29, 28, 45}, {20, 23, 35}, {22, 24, 33}, {30, 24, 28}, {15, 15, 12}, {20, 22, 15}, {32, 27, 34}, {22, 38, 36}, {19, 47, 40}, {18, 18, 54}, {14, 17, 40}, {31, 21, 31}, {23, 31, 18}, {30, 29, 21}, {27, 27, 22}, {30, 18, 22}, {15, 22, 20}, {18, 17, 44}, {17, 18, 50}, {39, 22, 25}, {17, 13, 14}, {37, 20, 29}, {36, 30, 10}, {19, 17, 19}, {24, 23, 14}, {20, 17, 28}, {18, 23, 11}, {18, 15, 9}, {22, 15, 10}, {23, 22, 12}, {17, 17, 9}, {20, 22, 9}, {17, 19, 11}, {22, 19, 12}, {19, 21, 12}, {24, 20, 15}, {16, 12, 20}, {17, 16, 25}, {20, 27, 25}, {17, 11, 11}, {15, 18, 13}, {11, 11, 13}, {18, 14, 9}, {19, 18, 12}, {21, 21, 18}, {18, 14, 8}, {35, 35, 26}, {42, 29, 41}, {28, 43, 23}, {19, 19, 30}, {29, 20, 28}, {18, 18, 21}, {17, 25, 30}, {34, 32, 39}, {33, 32, 28}, {34, 34, 38}, {26, 27, 32}, {31, 19, 23}, {39, 38, 27}, {29, 25, 42}, {28, 25, 31}, {82, 81, 55}, {76, 59, 59}, {23, 17, 19}, {11, 20, 24}, {13, 21, 25}, {15, 19, 26}, {23, 17, 27}, {21, 14, 24}, {20, 20, 19}, {17, 17, 23}, {11, 22, 24}, {38, 23, 34}, {15, 14, 22}, {25, 17, 19}, {23, 18, 28}, {37, 18, 19}, {11, 13, 27}, {15, 21, 20}, {31, 13, 23}, {31, 17, 22}, {21, 16, 18}, {19, 19, 12}, {21, 22, 24}, {19, 29, 14}, {22, 18, 17}, {17, 20, 19}, {28, 24, 20}, {9, 10, 12}, {22, 18, 17}, {26, 22, 14}, {21, 25, 15}, {25, 18, 18}, {22, 22, 11}, {27, 28, 17}, {28, 20, 12}, {22, 15, 16}, {11, 11, 27}, {25, 59, 35}, {17, 19, 30}, {21, 17, 27}, {54, 34, 46}, {27, 23, 20}, {25, 23, 17}, {65, 62, 35}, {19, 19, 15}, {22, 13, 22}, {32, 45, 83}, {47, 50, 38}, {27, 29, 49}, {25, 19, 26}, {40, 29, 24}, {15, 20, 26}, {16, 13, 36}}, {{69, 70, 37}, {87, 87, 65}, {179, 174, 88}, {125, 74, 49}, {171, 178, 87}, {99, 92, 55}, {220, 161, 64}, {24, 45, 52}, {132, 179, 58}, {174, 158, 34}, {40, 32, 26}, {86, 108, 63}, {78, 69, 51}, {105, 101, 57}, {112, 112, 61}, {215, 216, 75}, {187, 119, 52}, {98, 121, 61}, {51, 37, 36}, {72, 93, 27}, {40, 32, 26}, {102, 123, 61}, {117, 120, 78}}, {{13, 13, 13}, {13, 12, 12}, {14, 13, 8}, {12, 12, 13}, {13, 12, 12}, {12, 13, 13}, {14, 11, 15}, {12, 12, 15}, {12, 12, 13}, {26, 20, 9}, {17, 21, 11}, {16, 19, 9}, {36, 24, 19}, {13, 26, 14}, {20, 23, 17}, {29, 35, 13}, {32, 22, 11}, {19, 20, 15}, {36, 38, 15}, {23, 32, 22}, {26, 25, 17}, {41, 37, 18}, {26, 25, 15}, {29, 36, 9}, {25, 37, 12}, {15, 11, 19}, {45, 31, 14}, {53, 49, 17}, {67, 65, 26}, {106, 102, 25}, {55, 20, 25}, {13, 27, 17}}, {{116, 129, 26}, {67, 69, 19}, {61, 59, 19}, {50, 50, 15}, {84, 106, 32}, {46, 45, 17}, {81, 69, 21}, {61, 48, 14}, {57, 43, 16}, {43, 46, 17}, {39, 47, 16}, {51, 61, 23}, {88, 73, 23}, {68, 92, 17}, {36, 35, 16}, {46, 46, 7}, {36, 24, 22}, {71, 61, 24}, {49, 61, 11}, {69, 78, 30}, {57, 72, 19}, {29, 24, 15}, {15, 16, 10}, {81, 67, 30}, {33, 38, 17}, {49, 57, 21}, {43, 41, 12}, {85, 98, 34}, {77, 60, 22}, {61, 65, 31}, {35, 74, 12}, {28, 26, 23}, {140, 112, 27}, {142, 147, 35}, {56, 51, 22}, {31, 40, 19}, {46, 50, 28}, {101, 60, 25}, {104, 53, 34}, {102, 111, 21}, {147, 185, 42}, {66, 56, 33}, {27, 41, 36}, {40, 62, 26}, {108, 57, 26}, {28, 53, 26}, {88, 117, 32}, {49, 71, 44}, {54, 64, 45}, {80, 80, 34}, {80, 80, 37}, {61, 275, 100}, {121, 98, 36}, {29, 71, 86}, {56, 29, 60}, {43, 5, 8}, {73, 52, 43}, {59, 47, 23}, {90, 90, 39}}, {{11, 6, 7}, {9, 5, 6}, {9, 5, 4}, {9, 5, 5}, {9, 5, 5}, {38, 6, 9}, {24, 6, 8}, {23, 5, 9}, {10, 5, 4}, {11, 6, 6}, {40, 33, 11}, {32, 29, 10}, {32, 29, 10}, {13, 17, 6}, {25, 17, 6}, {17, 25, 6}, {35, 49, 11}, {19, 23, 7}, {17, 26, 5}, {36, 37, 26}, {40, 44, 25}, {38, 16, 20}, {37, 18, 17}, {23, 11, 11}, {20, 10, 16}, {18, 10, 11}, {16, 11, 9}, {23, 15, 14}, {29, 26, 17}, {40, 38, 27}, {25, 29, 8}, {25, 39, 13}, {25, 38, 11}, {26, 13, 8}, {23, 30, 10}, {30, 19, 9}, {31, 19, 9}, {21, 32, 10}, {21, 30, 11}, {33, 51, 13}, {25, 31, 9}, {28, 25, 7}, {45, 33, 17}, {40, 51, 13}, {31, 33, 8}, {79, 73, 23}, {99, 139, 32}, {88, 159, 20}, {34, 29, 10}, {213, 181, 32}, {39, 29, 12}, {46, 32, 14}, {42, 30, 14}, {47, 34, 14}, {48, 30, 13}, {50, 37, 13}, {53, 47, 15}, {42, 41, 13}, {34, 26, 9}, {35, 29, 11}, {39, 33, 12}, {129, 119, 36}, {115, 91, 31}, {22, 27, 6}, {86, 99, 32}, {48, 41, 10}, {123, 136, 39}, {65, 57, 13}, {69, 65, 25}, {156, 140, 36}, {29, 33, 9}, {49, 47, 14}, {41, 9, 10}, {41, 9, 10}, {10, 15, 7}, {19, 33, 12}, {111, 17, 33}, {9, 90, 15}, {26, 24, 8}, {19, 33, 7}, {109, 111, 27}}, {{20, 73, 49}, {29, 91, 71}, {19, 86, 73}, {13, 47, 36}, {23, 78, 47}, {107, 27, 87}, {28, 91, 68}, {15, 61, 40}, {23, 94, 67}, {94, 23, 67}, {13, 46, 46}, {25, 85, 64}, {74, 15, 49}, {78, 30, 72}, {63, 14, 34}, {140, 31, 97}, {19, 78, 74}, {25, 200, 37}, {34, 215, 50}, {47, 13, 50}, {30, 13, 32}, {97, 22, 58}, {78, 25, 44}, {66, 24, 50}, {292, 35, 81}, {101, 22, 30}, {199, 23, 50}, {86, 117, 87}, {163, 29, 46}, {45, 21, 39}, {76, 24, 23}, {83, 25, 65}, {22, 67, 46}, {50, 148, 35}, {23, 38, 21}, {23, 58, 54}}, {{150, 48, 45}, {23, 25, 25}, {14, 20, 14}, {25, 38, 22}, {16, 20, 23}, {94, 71, 29}, {39, 40, 11}, {5, 8, 8}, {22, 11, 22}, {29, 40, 10}, {7, 19, 5}, {34, 26, 21}, {108, 83, 22}, {13, 45, 15}, {25, 26, 9}, {25, 31, 19}, {33, 38, 31}, {25, 20, 5}, {57, 23, 26}, {115, 71, 39}, {151, 48, 33}, {31, 64, 25}, {86, 191, 30}, {26, 34, 12}, {12, 29, 28}, {13, 29, 11}, {16, 38, 26}, {15, 29, 9}, {13, 23, 9}, {11, 19, 11}, {9, 18, 13}, {9, 12, 5}, {7, 8, 4}, {21, 22, 10}, {7, 11, 6}, {7, 10, 6}, {10, 11, 7}, {9, 13, 8}, {11, 8, 9}, {13, 34, 15}, {18, 18, 5}, {33, 25, 41}}, {{45, 97, 39}, {143, 91, 41}, {23, 216, 56}, {132, 15, 20}, {15, 14, 6}, {17, 73, 20}, {59, 175, 35}, {52, 73, 24}, {19, 118, 29}, {161, 35, 54}, {131, 73, 25}, {63, 78, 53}, {55, 130, 57}, {139, 59, 58}, {125, 29, 39}, {87, 45, 36}, {92, 43, 44}, {25, 98, 36}, {37, 185, 50}, {63, 94, 30}, {43, 83, 49}, {53, 71, 17}}, {{129, 235, 33}, {66, 68, 23}, {87, 87, 36}, {167, 167, 71}, {87, 74, 39}, {165, 140, 38}, {85, 86, 44}, {115, 103, 31}, {54, 42, 38}, {23, 53, 22}, {23, 52, 22}, {57, 49, 58}, {35, 15, 9}, {31, 26, 23}, {11, 11, 21}, {45, 45, 45}, {25, 23, 20}, {43, 43, 55}, {13, 13, 14}, {29, 31, 47}, {11, 11, 19}, {13, 14, 13}, {20, 20, 13}, {91, 91, 71}, {33, 27, 21}, {37, 37, 30}, {40, 38, 17}, {143, 89, 24}, {42, 43, 18}, {47, 72, 26}, {46, 68, 16}, {21, 21, 15}, {35, 68, 29}, {16, 17, 14}, {21, 29, 19}, {64, 43, 18}, {47, 44, 17}, {65, 53, 28}, {23, 32, 31}, {14, 18, 35}, {27, 26, 24}, {44, 63, 72}, {49, 45, 31}, {1, 47, 20}, {1, 39, 41}, {1, 29, 27}, {12, 25, 23}, {1, 29, 43}, {63, 1, 48}, {29, 8, 15}, {20, 19, 19}, {122, 58, 47}, {34, 28, 11}, {32, 31, 26}, {29, 29, 32}, {23, 80, 47}, {51, 46, 88}}, {{157, 172, 59}, {43, 43, 17}, {97, 97, 16}, {92, 94, 46}, {52, 51, 13}, {84, 80, 39}, {151, 151, 56}, {89, 89, 16}, {107, 107, 42}, {48, 48, 14}, {60, 60, 48}, {64, 64, 20}, {33, 37, 16}, {62, 63, 27}, {104, 103, 36}, {75, 75, 20}, {95, 95, 26}, {67, 67, 16}, {41, 45, 29}, {44, 49, 18}, {117, 117, 75}, {71, 71, 60}, {87, 89, 35}, {89, 89, 40}, {133, 133, 44}, {185, 183, 49}, {77, 77, 39}, {89, 90, 34}, {39, 41, 13}, {61, 61, 23}, {154, 158, 38}, {85, 95, 19}, {84, 88, 48}, {103, 103, 43}, {107, 107, 42}, {111, 105, 48}, {87, 87, 27}, {86, 72, 28}, {104, 107, 38}, {68, 82, 32}, {104, 103, 33}, {79, 79, 16}, {287, 287, 70}, {103, 115, 35}, {103, 103, 43}, {93, 97, 38}, {176, 175, 43}}};
}
