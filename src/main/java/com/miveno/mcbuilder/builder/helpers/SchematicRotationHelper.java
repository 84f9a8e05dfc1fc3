/*
 * Rotates a block schematic in place by a quarter turn chosen by an EnumFacing, moving every cell
 * to its new index and then rewriting the data values of cells whose ID falls in listed groups.
 * rotateSchematic drives the work: rotateDimensions gives the new X, Y, Z sizes, rotatePos maps
 * each old flat index to its new one, and the schematic's fields are replaced only after all cells
 * are copied, because rotatePos reads the old width and length. The data remap then runs on the
 * rotated arrays, with one set of tables for DOWN and their inverses for every other facing.
 */
package com.miveno.mcbuilder.builder.helpers;

import com.miveno.mcbuilder.builder.classes.EnumFacing;
import com.miveno.mcbuilder.builder.classes.Schematic;
import com.miveno.mcbuilder.builder.classes.Vec3i;

/**
 * Holds no fields, so one instance can serve any number of calls; all state read or written lives
 * in the Schematic passed to rotateSchematic.
 */
public class SchematicRotationHelper {
    /**
     * Returns the same Schematic object it was given, mutated rather than copied. width, height
     * and length must describe the same box as the schematic: the target arrays are sized from
     * these arguments, while rotatePos decodes source indices from schematic.width and
     * schematic.length, so a mismatch misplaces cells or throws ArrayIndexOutOfBoundsException.
     * blocksData must be at least as long as blocksId, because both are read at the same index in
     * every loop.
     */
    public Schematic rotateSchematic(EnumFacing facing, int width, int height, int length, Schematic schematic) {
        // For NONE nothing is touched and the schematic comes back with its dimensions and arrays
        // as they were. A null facing is not equal to NONE, so it enters this branch and the
        // switch in rotateDimensions throws NullPointerException.
        if (facing != EnumFacing.NONE) {
            // vec holds the rotated sizes as (X, Y, Z); for width 3, height 2, length 4 and DOWN
            // it is (4, 2, 3). rotateDimensions only reorders the three sizes, so the product of
            // vec's components equals the old cell count and the new arrays are exactly as long as
            // the old ones.
            Vec3i vec = rotateDimensions(facing, width, height, length);
            // The length is the cell count X·Y·Z. For X=3, Y=2, Z=4 that is 24 entries.
            byte[] blocksId = new byte[vec.getX() * vec.getY() * vec.getZ()];
            // Fresh target arrays are needed because a rotation moves cells onto indices that are
            // still waiting to be read; copying into the source arrays would overwrite cells
            // before they are moved.
            byte[] blocksData = new byte[vec.getX() * vec.getY() * vec.getZ()];
            // Each source index is copied once, and a quarter turn maps cells one to one, so when
            // blocksId.length equals X·Y·Z and the arguments match the schematic every target slot
            // is written exactly once. If blocksId is shorter, the unwritten slots stay zero; if
            // it is longer, rotatePos yields indices past the end and the copy throws. An empty
            // array skips the loop and leaves two empty arrays.
            for (int i = 0; i < schematic.blocksId.length; i++) {
                // rotatePos decodes i with schematic.width and schematic.length, which still hold
                // the old sizes at this point; that is why the fields are reassigned only after
                // the loop. With width 3, length 4 and DOWN, index 17 (x 2, y 1, z 1) lands at
                // index 13.
                blocksId[rotatePos(i, facing, vec, schematic.width, schematic.length)] = schematic.blocksId[i];
                // The destination is computed again with identical arguments, so the data byte
                // goes to the same slot as its ID and every cell keeps its ID and data paired
                // after the move.
                blocksData[rotatePos(i, facing, vec, schematic.width, schematic.length)] = schematic.blocksData[i];
            }

            // Integer.valueOf(...).shortValue() narrows to 16 bits, so a size above 32767 would
            // wrap to a negative number; the sizes stay correct only while the width, height and
            // length arguments fit in a short.
            schematic.width = Integer.valueOf(vec.getX()).shortValue();
            // Height changes only where rotateDimensions moves another size into Y: NORTH and
            // SOUTH give it the old width, WEST and EAST the old length, and UP and DOWN keep the
            // old height.
            schematic.height = Integer.valueOf(vec.getY()).shortValue();
            // After these three assignments the fields describe the rotated box, so a later
            // rotation of this schematic has to be given the new sizes rather than the width,
            // height and length passed to this call.
            schematic.length = Integer.valueOf(vec.getZ()).shortValue();

            schematic.blocksId = new byte[vec.getX() * vec.getY() * vec.getZ()];
            schematic.blocksData = new byte[vec.getX() * vec.getY() * vec.getZ()];

            // From here the schematic refers to the rotated arrays. The remap loops below read and
            // write schematic.blocksId and schematic.blocksData, so they work on cells at their
            // new positions; since each table looks only at a cell's own ID and data, the result
            // would be the same if the remap ran before the move.
            schematic.blocksId = blocksId;
            schematic.blocksData = blocksData;
            // Both flags are declared once for the whole remap and reassigned for each cell before
            // they are read, so no value carries over from a previous cell.
            boolean isPistonOrDispenser;
            boolean inIdSet;
            // DOWN has its own set of tables; every table in the other branch is the inverse of
            // the DOWN table for the same ID group, so a DOWN rotation followed by a rotation
            // through the other branch restores each listed data value. Cells whose ID is in no
            // group, and data values with no case, keep their data in both branches.
            if (facing == EnumFacing.DOWN) {
                // The loop covers the whole array, one entry per cell.
                for (int i = 0; i < schematic.blocksId.length; i++) {
                    // The single | evaluates all five comparisons instead of stopping at the first
                    // match, which gives the same result as ||. Negative literals are needed
                    // because Java bytes are signed, so stored IDs above 127 compare as negative
                    // numbers. No ID appears in two groups anywhere in the chain, so a cell
                    // matches at most one group and the order of the tests changes only how many
                    // comparisons run.
                    isPistonOrDispenser = schematic.blocksId[i] == 23 | schematic.blocksId[i] == 29 | schematic.blocksId[i] == 33 | schematic.blocksId[i] == 34 | schematic.blocksId[i] == -98;
                    if (isPistonOrDispenser) {
                        // Cycles 2→4→3→5→2 and 10→12→11→13→10, the second being the first shifted
                        // by 8; so data 3 becomes 5 and data 11 becomes 13. Values 0, 1, 6 to 9,
                        // 14 and 15 have no case and stay as they are, and the same holds for any
                        // value outside 0..15.
                        switch (schematic.blocksData[i]) {
                            case 5:
                                schematic.blocksData[i] = 2;
                                break;
                            case 4:
                                schematic.blocksData[i] = 3;
                                break;
                            case 3:
                                schematic.blocksData[i] = 5;
                                break;
                            case 2:
                                schematic.blocksData[i] = 4;
                                break;
                            case 13:
                                schematic.blocksData[i] = 10;
                                break;
                            case 12:
                                schematic.blocksData[i] = 11;
                                break;
                            case 11:
                                schematic.blocksData[i] = 13;
                                break;
                            case 10:
                                schematic.blocksData[i] = 12;
                                break;
                        }
                    } else {
                        if (schematic.blocksId[i] == 26) {
                            // Steps each value down by one within 0..3 and within 8..11, wrapping
                            // 0 to 3 and 8 to 11; for example data 9 becomes 8 and data 0 becomes
                            // 3. Values 4..7 and 12..15 have no case and are kept.
                            switch (schematic.blocksData[i]) {
                                case 0:
                                    schematic.blocksData[i] = 3;
                                    break;
                                case 1:
                                    schematic.blocksData[i] = 0;
                                    break;
                                case 2:
                                    schematic.blocksData[i] = 1;
                                    break;
                                case 3:
                                    schematic.blocksData[i] = 2;
                                    break;
                                case 8:
                                    schematic.blocksData[i] = 11;
                                    break;
                                case 9:
                                    schematic.blocksData[i] = 8;
                                    break;
                                case 10:
                                    schematic.blocksData[i] = 9;
                                    break;
                                case 11:
                                    schematic.blocksData[i] = 10;
                                    break;
                            }
                        } else {
                            // This group is only tested once the cell has failed both the five-ID
                            // group and the test for 26.
                            inIdSet = schematic.blocksId[i] == 27 | schematic.blocksId[i] == 28 | schematic.blocksId[i] == -99;
                            if (inIdSet) {
                                // Swaps 0 with 1 and 8 with 9, and cycles 2→4→3→5→2 and
                                // 10→12→11→13→10; data 4 becomes 3 and data 9 becomes 8. Values 6,
                                // 7, 14 and 15 have no case and pass through.
                                switch (schematic.blocksData[i]) {
                                    case 0:
                                        schematic.blocksData[i] = 1;
                                        break;
                                    case 1:
                                        schematic.blocksData[i] = 0;
                                        break;
                                    case 2:
                                        schematic.blocksData[i] = 4;
                                        break;
                                    case 3:
                                        schematic.blocksData[i] = 5;
                                        break;
                                    case 4:
                                        schematic.blocksData[i] = 3;
                                        break;
                                    case 5:
                                        schematic.blocksData[i] = 2;
                                        break;
                                    case 8:
                                        schematic.blocksData[i] = 9;
                                        break;
                                    case 9:
                                        schematic.blocksData[i] = 8;
                                        break;
                                    case 10:
                                        schematic.blocksData[i] = 12;
                                        break;
                                    case 11:
                                        schematic.blocksData[i] = 13;
                                        break;
                                    case 12:
                                        schematic.blocksData[i] = 11;
                                        break;
                                    case 13:
                                        schematic.blocksData[i] = 10;
                                        break;
                                }
                            } else {
                                inIdSet = schematic.blocksId[i] == 50 | schematic.blocksId[i] == 75 | schematic.blocksId[i] == 76;
                                if (inIdSet) {
                                    // Cycles 1→4→2→3→1, so data 2 becomes 3 and data 3 becomes 1.
                                    // Value 0 and anything above 4 have no case and are kept; the
                                    // group at 69, 77 and -113 uses the same cycle for its 1..4
                                    // range.
                                    switch (schematic.blocksData[i]) {
                                        case 4:
                                            schematic.blocksData[i] = 2;
                                            break;
                                        case 3:
                                            schematic.blocksData[i] = 1;
                                            break;
                                        case 2:
                                            schematic.blocksData[i] = 3;
                                            break;
                                        case 1:
                                            schematic.blocksData[i] = 4;
                                            break;
                                    }
                                } else {
                                    // Ten IDs share this table, five positive and five negative
                                    // literals for stored bytes above 127.
                                    inIdSet = schematic.blocksId[i] == 53 | schematic.blocksId[i] == 67 | schematic.blocksId[i] == 108 | schematic.blocksId[i] == 109 | schematic.blocksId[i] == 114 | schematic.blocksId[i] == -128 | schematic.blocksId[i] == -122 | schematic.blocksId[i] == -121 | schematic.blocksId[i] == -120 | schematic.blocksId[i] == -76;
                                    if (inIdSet) {
                                        // Treats 0..3 and 4..7 as two cycles of the same shape,
                                        // 0→3→1→2→0 and 4→7→5→6→4, so each upper value is the
                                        // matching lower value plus 4; data 6 becomes 4 and data 2
                                        // becomes 0. Values 8 and up have no case.
                                        switch (schematic.blocksData[i]) {
                                            case 7:
                                                schematic.blocksData[i] = 5;
                                                break;
                                            case 6:
                                                schematic.blocksData[i] = 4;
                                                break;
                                            case 5:
                                                schematic.blocksData[i] = 6;
                                                break;
                                            case 4:
                                                schematic.blocksData[i] = 7;
                                                break;
                                            case 3:
                                                schematic.blocksData[i] = 1;
                                                break;
                                            case 2:
                                                schematic.blocksData[i] = 0;
                                                break;
                                            case 1:
                                                schematic.blocksData[i] = 2;
                                                break;
                                            case 0:
                                                schematic.blocksData[i] = 3;
                                                break;
                                        }
                                    } else {
                                        // The IDs are listed out of numeric order; the order
                                        // inside an | test has no effect on the result.
                                        inIdSet = schematic.blocksId[i] == 54 | schematic.blocksId[i] == 65 | schematic.blocksId[i] == 61 | schematic.blocksId[i] == 62 | schematic.blocksId[i] == 125;
                                        if (inIdSet) {
                                            // Same cycle as the first group's lower half,
                                            // 2→4→3→5→2, but without the 10..13 cases, so data 12
                                            // is left alone here while the five-ID group would
                                            // turn it into 11. Values 0, 1 and above 5 keep their
                                            // data.
                                            switch (schematic.blocksData[i]) {
                                                case 5:
                                                    schematic.blocksData[i] = 2;
                                                    break;
                                                case 4:
                                                    schematic.blocksData[i] = 3;
                                                    break;
                                                case 3:
                                                    schematic.blocksData[i] = 5;
                                                    break;
                                                case 2:
                                                    schematic.blocksData[i] = 4;
                                                    break;
                                            }
                                        } else if (schematic.blocksId[i] == 66) {
                                            // Three separate parts: 6..9 step down by one with 6
                                            // wrapping to 9, 2..5 follow 2→4→3→5→2, and 0 and 1
                                            // swap. Data 7 becomes 6, data 4 becomes 3 and data 0
                                            // becomes 1; nothing above 9 is touched.
                                            switch (schematic.blocksData[i]) {
                                                case 9:
                                                    schematic.blocksData[i] = 8;
                                                    break;
                                                case 8:
                                                    schematic.blocksData[i] = 7;
                                                    break;
                                                case 7:
                                                    schematic.blocksData[i] = 6;
                                                    break;
                                                case 6:
                                                    schematic.blocksData[i] = 9;
                                                    break;
                                                case 5:
                                                    schematic.blocksData[i] = 2;
                                                    break;
                                                case 4:
                                                    schematic.blocksData[i] = 3;
                                                    break;
                                                case 3:
                                                    schematic.blocksData[i] = 5;
                                                    break;
                                                case 2:
                                                    schematic.blocksData[i] = 4;
                                                    break;
                                                case 1:
                                                    schematic.blocksData[i] = 0;
                                                    break;
                                                case 0:
                                                    schematic.blocksData[i] = 1;
                                                    break;
                                            }
                                        } else {
                                            // Seven IDs, five of them negative literals for stored
                                            // bytes above 127.
                                            inIdSet = schematic.blocksId[i] == 64 | schematic.blocksId[i] == 71 | schematic.blocksId[i] == -63 | schematic.blocksId[i] == -62 | schematic.blocksId[i] == -61 | schematic.blocksId[i] == -60 | schematic.blocksId[i] == -59;
                                            if (inIdSet) {
                                                // Steps down by one within 0..3 and within 4..7,
                                                // wrapping 0 to 3 and 4 to 7; data 5 becomes 4.
                                                // Values 8..15 have no case, so a value with its bit
                                                // worth 8 set is never changed by this table.
                                                switch (schematic.blocksData[i]) {
                                                    case 7:
                                                        schematic.blocksData[i] = 6;
                                                        break;
                                                    case 6:
                                                        schematic.blocksData[i] = 5;
                                                        break;
                                                    case 5:
                                                        schematic.blocksData[i] = 4;
                                                        break;
                                                    case 4:
                                                        schematic.blocksData[i] = 7;
                                                        break;
                                                    case 3:
                                                        schematic.blocksData[i] = 2;
                                                        break;
                                                    case 2:
                                                        schematic.blocksData[i] = 1;
                                                        break;
                                                    case 1:
                                                        schematic.blocksData[i] = 0;
                                                        break;
                                                    case 0:
                                                        schematic.blocksData[i] = 3;
                                                        break;
                                                }
                                            } else {
                                                inIdSet = schematic.blocksId[i] == 69 | schematic.blocksId[i] == 77 | schematic.blocksId[i] == -113;
                                                if (inIdSet) {
                                                    // Cycles 1→4→2→3→1 and 9→12→10→11→9, the second
                                                    // being the first shifted by 8; data 11 becomes 9
                                                    // and data 1 becomes 4. Values 0, 5 to 8 and 13 to
                                                    // 15 are kept.
                                                    switch (schematic.blocksData[i]) {
                                                        case 12:
                                                            schematic.blocksData[i] = 10;
                                                            break;
                                                        case 11:
                                                            schematic.blocksData[i] = 9;
                                                            break;
                                                        case 10:
                                                            schematic.blocksData[i] = 11;
                                                            break;
                                                        case 9:
                                                            schematic.blocksData[i] = 12;
                                                            break;
                                                        case 4:
                                                            schematic.blocksData[i] = 2;
                                                            break;
                                                        case 3:
                                                            schematic.blocksData[i] = 1;
                                                            break;
                                                        case 2:
                                                            schematic.blocksData[i] = 3;
                                                            break;
                                                        case 1:
                                                            schematic.blocksData[i] = 4;
                                                            break;
                                                    }
                                                } else {
                                                    inIdSet = schematic.blocksId[i] == 86 | schematic.blocksId[i] == 91;
                                                    if (inIdSet) {
                                                        // Steps 0..3 down by one with 0 wrapping to 3, so
                                                        // data 1 becomes 0; values 4 and above keep their
                                                        // data.
                                                        switch (schematic.blocksData[i]) {
                                                            case 3:
                                                                schematic.blocksData[i] = 2;
                                                                break;
                                                            case 2:
                                                                schematic.blocksData[i] = 1;
                                                                break;
                                                            case 1:
                                                                schematic.blocksData[i] = 0;
                                                                break;
                                                            case 0:
                                                                schematic.blocksData[i] = 3;
                                                                break;
                                                        }
                                                    } else {
                                                        inIdSet = schematic.blocksId[i] == 93 | schematic.blocksId[i] == 94;
                                                        if (inIdSet) {
                                                            // Steps down by one inside each block of four, 0..3,
                                                            // 4..7, 8..11 and 12..15, so the low two bits fall
                                                            // by one modulo 4 while the upper two bits stay.
                                                            // Data 13 becomes 12 and 12 becomes 15. All sixteen
                                                            // values from 0 to 15 have a case, so each of them
                                                            // changes.
                                                            switch (schematic.blocksData[i]) {
                                                                case 15:
                                                                    schematic.blocksData[i] = 14;
                                                                    break;
                                                                case 14:
                                                                    schematic.blocksData[i] = 13;
                                                                    break;
                                                                case 13:
                                                                    schematic.blocksData[i] = 12;
                                                                    break;
                                                                case 12:
                                                                    schematic.blocksData[i] = 15;
                                                                    break;
                                                                case 11:
                                                                    schematic.blocksData[i] = 10;
                                                                    break;
                                                                case 10:
                                                                    schematic.blocksData[i] = 9;
                                                                    break;
                                                                case 9:
                                                                    schematic.blocksData[i] = 8;
                                                                    break;
                                                                case 8:
                                                                    schematic.blocksData[i] = 11;
                                                                    break;
                                                                case 7:
                                                                    schematic.blocksData[i] = 6;
                                                                    break;
                                                                case 6:
                                                                    schematic.blocksData[i] = 5;
                                                                    break;
                                                                case 5:
                                                                    schematic.blocksData[i] = 4;
                                                                    break;
                                                                case 4:
                                                                    schematic.blocksData[i] = 7;
                                                                    break;
                                                                case 3:
                                                                    schematic.blocksData[i] = 2;
                                                                    break;
                                                                case 2:
                                                                    schematic.blocksData[i] = 1;
                                                                    break;
                                                                case 1:
                                                                    schematic.blocksData[i] = 0;
                                                                    break;
                                                                case 0:
                                                                    schematic.blocksData[i] = 3;
                                                                    break;
                                                            }
                                                        } else {
                                                            inIdSet = schematic.blocksId[i] == 96 | schematic.blocksId[i] == -89;
                                                            if (inIdSet) {
                                                                // Inside each block of four the low two bits cycle
                                                                // 0→2→1→3→0 while the upper two bits stay; data 14
                                                                // becomes 13, data 12 becomes 14 and data 3 becomes
                                                                // 0. As with the table for 93 and 94, each value
                                                                // from 0 to 15 has a case.
                                                                switch (schematic.blocksData[i]) {
                                                                    case 15:
                                                                        schematic.blocksData[i] = 12;
                                                                        break;
                                                                    case 14:
                                                                        schematic.blocksData[i] = 13;
                                                                        break;
                                                                    case 13:
                                                                        schematic.blocksData[i] = 15;
                                                                        break;
                                                                    case 12:
                                                                        schematic.blocksData[i] = 14;
                                                                        break;
                                                                    case 11:
                                                                        schematic.blocksData[i] = 8;
                                                                        break;
                                                                    case 10:
                                                                        schematic.blocksData[i] = 9;
                                                                        break;
                                                                    case 9:
                                                                        schematic.blocksData[i] = 11;
                                                                        break;
                                                                    case 8:
                                                                        schematic.blocksData[i] = 10;
                                                                        break;
                                                                    case 7:
                                                                        schematic.blocksData[i] = 4;
                                                                        break;
                                                                    case 6:
                                                                        schematic.blocksData[i] = 5;
                                                                        break;
                                                                    case 5:
                                                                        schematic.blocksData[i] = 7;
                                                                        break;
                                                                    case 4:
                                                                        schematic.blocksData[i] = 6;
                                                                        break;
                                                                    case 3:
                                                                        schematic.blocksData[i] = 0;
                                                                        break;
                                                                    case 2:
                                                                        schematic.blocksData[i] = 1;
                                                                        break;
                                                                    case 1:
                                                                        schematic.blocksData[i] = 3;
                                                                        break;
                                                                    case 0:
                                                                        schematic.blocksData[i] = 2;
                                                                        break;
                                                                }
                                                            } else {
                                                                // Six IDs, one positive and five negative literals
                                                                // for stored bytes above 127.
                                                                inIdSet = schematic.blocksId[i] == 107 | schematic.blocksId[i] == -73 | schematic.blocksId[i] == -72 | schematic.blocksId[i] == -71 | schematic.blocksId[i] == -70 | schematic.blocksId[i] == -69;
                                                                if (inIdSet) {
                                                                    // Only 0..3 are remapped, each down by one with 0
                                                                    // wrapping to 3, the same table as for IDs 86 and
                                                                    // 91; data 4 and above is kept.
                                                                    switch (schematic.blocksData[i]) {
                                                                        case 3:
                                                                            schematic.blocksData[i] = 2;
                                                                            break;
                                                                        case 2:
                                                                            schematic.blocksData[i] = 1;
                                                                            break;
                                                                        case 1:
                                                                            schematic.blocksData[i] = 0;
                                                                            break;
                                                                        case 0:
                                                                            schematic.blocksData[i] = 3;
                                                                            break;
                                                                    }
                                                                } else {
                                                                    if (schematic.blocksId[i] == 106) {
                                                                        // Treats the value as single bits, moving the set
                                                                        // bit one place down, 8→4→2→1, with 1 wrapping to 8.
                                                                        // Only values with exactly one of the bits 1, 2, 4,
                                                                        // 8 set have a case; 0 and combinations such as 3 or
                                                                        // 5 are left as they are.
                                                                        switch (schematic.blocksData[i]) {
                                                                            case 8:
                                                                                schematic.blocksData[i] = 4;
                                                                                break;
                                                                            case 4:
                                                                                schematic.blocksData[i] = 2;
                                                                                break;
                                                                            case 2:
                                                                                schematic.blocksData[i] = 1;
                                                                                break;
                                                                            case 1:
                                                                                schematic.blocksData[i] = 8;
                                                                                break;
                                                                        }
                                                                    } else {
                                                                        // This single ID uses the same table as the pair 93,
                                                                        // 94 and the pair -106, -107.
                                                                        if (schematic.blocksId[i] == -125) {
                                                                            // Steps down by one modulo 4 within 0..3, 4..7, 8..11
                                                                            // and 12..15, the inverse of the second table.
                                                                            switch (schematic.blocksData[i]) {
                                                                                case 15:
                                                                                    schematic.blocksData[i] = 14;
                                                                                    break;
                                                                                case 14:
                                                                                    schematic.blocksData[i] = 13;
                                                                                    break;
                                                                                case 13:
                                                                                    schematic.blocksData[i] = 12;
                                                                                    break;
                                                                                case 12:
                                                                                    schematic.blocksData[i] = 15;
                                                                                    break;
                                                                                case 11:
                                                                                    schematic.blocksData[i] = 10;
                                                                                    break;
                                                                                case 10:
                                                                                    schematic.blocksData[i] = 9;
                                                                                    break;
                                                                                case 9:
                                                                                    schematic.blocksData[i] = 8;
                                                                                    break;
                                                                                case 8:
                                                                                    schematic.blocksData[i] = 11;
                                                                                    break;
                                                                                case 7:
                                                                                    schematic.blocksData[i] = 6;
                                                                                    break;
                                                                                case 6:
                                                                                    schematic.blocksData[i] = 5;
                                                                                    break;
                                                                                case 5:
                                                                                    schematic.blocksData[i] = 4;
                                                                                    break;
                                                                                case 4:
                                                                                    schematic.blocksData[i] = 7;
                                                                                    break;
                                                                                case 3:
                                                                                    schematic.blocksData[i] = 2;
                                                                                    break;
                                                                                case 2:
                                                                                    schematic.blocksData[i] = 1;
                                                                                    break;
                                                                                case 1:
                                                                                    schematic.blocksData[i] = 0;
                                                                                    break;
                                                                                case 0:
                                                                                    schematic.blocksData[i] = 3;
                                                                                    break;
                                                                            }
                                                                        } else {
                                                                            if (schematic.blocksId[i] == -111) {
                                                                                // Flips the lowest bit of values 0..11, swapping 0
                                                                                // with 1, 2 with 3 and so on up to 10 with 11;
                                                                                // 12..15 have no case and stay. The other branch
                                                                                // holds the identical table, so for this ID every
                                                                                // facing except NONE changes the data the same way,
                                                                                // and two rotations restore it.
                                                                                switch (schematic.blocksData[i]) {
                                                                                    case 11:
                                                                                        schematic.blocksData[i] = 10;
                                                                                        break;
                                                                                    case 10:
                                                                                        schematic.blocksData[i] = 11;
                                                                                        break;
                                                                                    case 9:
                                                                                        schematic.blocksData[i] = 8;
                                                                                        break;
                                                                                    case 8:
                                                                                        schematic.blocksData[i] = 9;
                                                                                        break;
                                                                                    case 7:
                                                                                        schematic.blocksData[i] = 6;
                                                                                        break;
                                                                                    case 6:
                                                                                        schematic.blocksData[i] = 7;
                                                                                        break;
                                                                                    case 5:
                                                                                        schematic.blocksData[i] = 4;
                                                                                        break;
                                                                                    case 4:
                                                                                        schematic.blocksData[i] = 5;
                                                                                        break;
                                                                                    case 3:
                                                                                        schematic.blocksData[i] = 2;
                                                                                        break;
                                                                                    case 2:
                                                                                        schematic.blocksData[i] = 3;
                                                                                        break;
                                                                                    case 1:
                                                                                        schematic.blocksData[i] = 0;
                                                                                        break;
                                                                                    case 0:
                                                                                        schematic.blocksData[i] = 1;
                                                                                        break;
                                                                                }
                                                                            } else {
                                                                                // Last test of the chain; a cell that fails it too
                                                                                // leaves the loop body with its data unchanged.
                                                                                inIdSet = schematic.blocksId[i] == -106 | schematic.blocksId[i] == -107;
                                                                                if (inIdSet) {
                                                                                    // Same step-down-within-each-block-of-four table as
                                                                                    // for 93 and 94, so data 8 becomes 11 and data 5
                                                                                    // becomes 4.
                                                                                    switch (schematic.blocksData[i]) {
                                                                                        case 15:
                                                                                            schematic.blocksData[i] = 14;
                                                                                            break;
                                                                                        case 14:
                                                                                            schematic.blocksData[i] = 13;
                                                                                            break;
                                                                                        case 13:
                                                                                            schematic.blocksData[i] = 12;
                                                                                            break;
                                                                                        case 12:
                                                                                            schematic.blocksData[i] = 15;
                                                                                            break;
                                                                                        case 11:
                                                                                            schematic.blocksData[i] = 10;
                                                                                            break;
                                                                                        case 10:
                                                                                            schematic.blocksData[i] = 9;
                                                                                            break;
                                                                                        case 9:
                                                                                            schematic.blocksData[i] = 8;
                                                                                            break;
                                                                                        case 8:
                                                                                            schematic.blocksData[i] = 11;
                                                                                            break;
                                                                                        case 7:
                                                                                            schematic.blocksData[i] = 6;
                                                                                            break;
                                                                                        case 6:
                                                                                            schematic.blocksData[i] = 5;
                                                                                            break;
                                                                                        case 5:
                                                                                            schematic.blocksData[i] = 4;
                                                                                            break;
                                                                                        case 4:
                                                                                            schematic.blocksData[i] = 7;
                                                                                            break;
                                                                                        case 3:
                                                                                            schematic.blocksData[i] = 2;
                                                                                            break;
                                                                                        case 2:
                                                                                            schematic.blocksData[i] = 1;
                                                                                            break;
                                                                                        case 1:
                                                                                            schematic.blocksData[i] = 0;
                                                                                            break;
                                                                                        case 0:
                                                                                            schematic.blocksData[i] = 3;
                                                                                            break;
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
                                            }
                                        }
                                    }
                                }

                            }

                        }

                    }

                }


            } else {
                // Runs for any facing other than NONE and DOWN; each of those facings applies the
                // same tables below to the rotated cells.
                for (int i = 0; i < schematic.blocksId.length; i++) {
                    // The ID groups and their order match the DOWN branch one for one; only the
                    // data tables differ, each being the inverse of its DOWN counterpart.
                    isPistonOrDispenser = schematic.blocksId[i] == 23 | schematic.blocksId[i] == 29 | schematic.blocksId[i] == 33 | schematic.blocksId[i] == 34 | schematic.blocksId[i] == -98;
                    if (isPistonOrDispenser) {
                        // Cycles 2→5→3→4→2 and 10→13→11→12→10, reversing the DOWN cycles. Data 3
                        // goes to 4 here and DOWN sends 4 back to 3, so a DOWN rotation then one
                        // through this branch leaves it as it was.
                        switch (schematic.blocksData[i]) {
                            case 2:
                                schematic.blocksData[i] = 5;
                                break;
                            case 3:
                                schematic.blocksData[i] = 4;
                                break;
                            case 4:
                                schematic.blocksData[i] = 2;
                                break;
                            case 5:
                                schematic.blocksData[i] = 3;
                                break;
                            case 10:
                                schematic.blocksData[i] = 13;
                                break;
                            case 11:
                                schematic.blocksData[i] = 12;
                                break;
                            case 12:
                                schematic.blocksData[i] = 10;
                                break;
                            case 13:
                                schematic.blocksData[i] = 11;
                                break;
                        }
                    } else {
                        if (schematic.blocksId[i] == 26) {
                            // Steps 0..3 and 8..11 up by one with 3 wrapping to 0 and 11 to 8;
                            // data 11 becomes 8, which the DOWN table turns back into 11. Values
                            // 4..7 and 12..15 are kept.
                            switch (schematic.blocksData[i]) {
                                case 0:
                                    schematic.blocksData[i] = 1;
                                    break;
                                case 1:
                                    schematic.blocksData[i] = 2;
                                    break;
                                case 2:
                                    schematic.blocksData[i] = 3;
                                    break;
                                case 3:
                                    schematic.blocksData[i] = 0;
                                    break;
                                case 8:
                                    schematic.blocksData[i] = 9;
                                    break;
                                case 9:
                                    schematic.blocksData[i] = 10;
                                    break;
                                case 10:
                                    schematic.blocksData[i] = 11;
                                    break;
                                case 11:
                                    schematic.blocksData[i] = 8;
                                    break;
                            }
                        } else {
                            inIdSet = schematic.blocksId[i] == 27 | schematic.blocksId[i] == 28 | schematic.blocksId[i] == -99;
                            if (inIdSet) {
                                // Keeps the 0/1 and 8/9 swaps, which are their own inverses, and
                                // reverses the DOWN cycles to 2→5→3→4→2 and 10→13→11→12→10; data 5
                                // becomes 3 here and DOWN maps 3 back to 5.
                                switch (schematic.blocksData[i]) {
                                    case 0:
                                        schematic.blocksData[i] = 1;
                                        break;
                                    case 1:
                                        schematic.blocksData[i] = 0;
                                        break;
                                    case 2:
                                        schematic.blocksData[i] = 5;
                                        break;
                                    case 3:
                                        schematic.blocksData[i] = 4;
                                        break;
                                    case 4:
                                        schematic.blocksData[i] = 2;
                                        break;
                                    case 5:
                                        schematic.blocksData[i] = 3;
                                        break;
                                    case 8:
                                        schematic.blocksData[i] = 9;
                                        break;
                                    case 9:
                                        schematic.blocksData[i] = 8;
                                        break;
                                    case 10:
                                        schematic.blocksData[i] = 13;
                                        break;
                                    case 11:
                                        schematic.blocksData[i] = 12;
                                        break;
                                    case 12:
                                        schematic.blocksData[i] = 10;
                                        break;
                                    case 13:
                                        schematic.blocksData[i] = 11;
                                        break;
                                }
                            } else {
                                inIdSet = schematic.blocksId[i] == 50 | schematic.blocksId[i] == 75 | schematic.blocksId[i] == 76;
                                if (inIdSet) {
                                    // Cycles 1→3→2→4→1, the reverse of the DOWN cycle; data 4
                                    // becomes 1 here and DOWN maps 1 back to 4. Value 0 and values
                                    // above 4 stay.
                                    switch (schematic.blocksData[i]) {
                                        case 4:
                                            schematic.blocksData[i] = 1;
                                            break;
                                        case 3:
                                            schematic.blocksData[i] = 2;
                                            break;
                                        case 2:
                                            schematic.blocksData[i] = 4;
                                            break;
                                        case 1:
                                            schematic.blocksData[i] = 3;
                                            break;
                                    }
                                } else {
                                    inIdSet = schematic.blocksId[i] == 53 | schematic.blocksId[i] == 67 | schematic.blocksId[i] == 108 | schematic.blocksId[i] == 109 | schematic.blocksId[i] == 114 | schematic.blocksId[i] == -128 | schematic.blocksId[i] == -122 | schematic.blocksId[i] == -121 | schematic.blocksId[i] == -120 | schematic.blocksId[i] == -76;
                                    if (inIdSet) {
                                        // Cycles 0→2→1→3→0 and 4→6→5→7→4; data 7 becomes 4 and
                                        // data 0 becomes 2. The DOWN table sends 4 back to 7 and 2
                                        // back to 0.
                                        switch (schematic.blocksData[i]) {
                                            case 7:
                                                schematic.blocksData[i] = 4;
                                                break;
                                            case 6:
                                                schematic.blocksData[i] = 5;
                                                break;
                                            case 5:
                                                schematic.blocksData[i] = 7;
                                                break;
                                            case 4:
                                                schematic.blocksData[i] = 6;
                                                break;
                                            case 3:
                                                schematic.blocksData[i] = 0;
                                                break;
                                            case 2:
                                                schematic.blocksData[i] = 1;
                                                break;
                                            case 1:
                                                schematic.blocksData[i] = 3;
                                                break;
                                            case 0:
                                                schematic.blocksData[i] = 2;
                                                break;
                                        }
                                    } else {
                                        inIdSet = schematic.blocksId[i] == 54 | schematic.blocksId[i] == 65 | schematic.blocksId[i] == 61 | schematic.blocksId[i] == 62 | schematic.blocksId[i] == 125;
                                        if (inIdSet) {
                                            // Cycles 2→5→3→4→2; data 4 becomes 2 and DOWN maps 2
                                            // back to 4. Values 0, 1 and above 5 keep their data.
                                            switch (schematic.blocksData[i]) {
                                                case 5:
                                                    schematic.blocksData[i] = 3;
                                                    break;
                                                case 4:
                                                    schematic.blocksData[i] = 2;
                                                    break;
                                                case 3:
                                                    schematic.blocksData[i] = 4;
                                                    break;
                                                case 2:
                                                    schematic.blocksData[i] = 5;
                                                    break;
                                            }
                                        } else if (schematic.blocksId[i] == 66) {
                                            // Steps 6..9 up by one with 9 wrapping to 6, cycles
                                            // 2..5 as 2→5→3→4→2 and still swaps 0 and 1; data 9
                                            // becomes 6 and data 1 becomes 0, the same as under
                                            // DOWN for that pair.
                                            switch (schematic.blocksData[i]) {
                                                case 9:
                                                    schematic.blocksData[i] = 6;
                                                    break;
                                                case 8:
                                                    schematic.blocksData[i] = 9;
                                                    break;
                                                case 7:
                                                    schematic.blocksData[i] = 8;
                                                    break;
                                                case 6:
                                                    schematic.blocksData[i] = 7;
                                                    break;
                                                case 5:
                                                    schematic.blocksData[i] = 3;
                                                    break;
                                                case 4:
                                                    schematic.blocksData[i] = 2;
                                                    break;
                                                case 3:
                                                    schematic.blocksData[i] = 4;
                                                    break;
                                                case 2:
                                                    schematic.blocksData[i] = 5;
                                                    break;
                                                case 1:
                                                    schematic.blocksData[i] = 0;
                                                    break;
                                                case 0:
                                                    schematic.blocksData[i] = 1;
                                                    break;
                                            }
                                        } else {
                                            inIdSet = schematic.blocksId[i] == 64 | schematic.blocksId[i] == 71 | schematic.blocksId[i] == -63 | schematic.blocksId[i] == -62 | schematic.blocksId[i] == -61 | schematic.blocksId[i] == -60 | schematic.blocksId[i] == -59;
                                            if (inIdSet) {
                                                // Steps 0..3 and 4..7 up by one, wrapping 3 to 0 and
                                                // 7 to 4; data 2 becomes 3. Values 8 and above pass
                                                // through unchanged, as in the DOWN table.
                                                switch (schematic.blocksData[i]) {
                                                    case 7:
                                                        schematic.blocksData[i] = 4;
                                                        break;
                                                    case 6:
                                                        schematic.blocksData[i] = 7;
                                                        break;
                                                    case 5:
                                                        schematic.blocksData[i] = 6;
                                                        break;
                                                    case 4:
                                                        schematic.blocksData[i] = 5;
                                                        break;
                                                    case 3:
                                                        schematic.blocksData[i] = 0;
                                                        break;
                                                    case 2:
                                                        schematic.blocksData[i] = 3;
                                                        break;
                                                    case 1:
                                                        schematic.blocksData[i] = 2;
                                                        break;
                                                    case 0:
                                                        schematic.blocksData[i] = 1;
                                                        break;
                                                }
                                            } else {
                                                inIdSet = schematic.blocksId[i] == 69 | schematic.blocksId[i] == 77 | schematic.blocksId[i] == -113;
                                                if (inIdSet) {
                                                    // Cycles 1→3→2→4→1 and 9→11→10→12→9; data 12 becomes
                                                    // 9 and data 4 becomes 1, both undone by the DOWN
                                                    // table.
                                                    switch (schematic.blocksData[i]) {
                                                        case 12:
                                                            schematic.blocksData[i] = 9;
                                                            break;
                                                        case 11:
                                                            schematic.blocksData[i] = 10;
                                                            break;
                                                        case 10:
                                                            schematic.blocksData[i] = 12;
                                                            break;
                                                        case 9:
                                                            schematic.blocksData[i] = 11;
                                                            break;
                                                        case 4:
                                                            schematic.blocksData[i] = 1;
                                                            break;
                                                        case 3:
                                                            schematic.blocksData[i] = 2;
                                                            break;
                                                        case 2:
                                                            schematic.blocksData[i] = 4;
                                                            break;
                                                        case 1:
                                                            schematic.blocksData[i] = 3;
                                                            break;
                                                    }
                                                } else {
                                                    inIdSet = schematic.blocksId[i] == 86 | schematic.blocksId[i] == 91;
                                                    if (inIdSet) {
                                                        // Steps 0..3 up by one with 3 wrapping to 0, so data
                                                        // 2 becomes 3; values 4 and above are kept.
                                                        switch (schematic.blocksData[i]) {
                                                            case 3:
                                                                schematic.blocksData[i] = 0;
                                                                break;
                                                            case 2:
                                                                schematic.blocksData[i] = 3;
                                                                break;
                                                            case 1:
                                                                schematic.blocksData[i] = 2;
                                                                break;
                                                            case 0:
                                                                schematic.blocksData[i] = 1;
                                                                break;
                                                        }
                                                    } else {
                                                        inIdSet = schematic.blocksId[i] == 93 | schematic.blocksId[i] == 94;
                                                        if (inIdSet) {
                                                            // Steps the low two bits up by one modulo 4 inside
                                                            // each block of four; data 15 becomes 12 and 8
                                                            // becomes 9. As in the DOWN table, each value from 0
                                                            // to 15 changes.
                                                            switch (schematic.blocksData[i]) {
                                                                case 15:
                                                                    schematic.blocksData[i] = 12;
                                                                    break;
                                                                case 14:
                                                                    schematic.blocksData[i] = 15;
                                                                    break;
                                                                case 13:
                                                                    schematic.blocksData[i] = 14;
                                                                    break;
                                                                case 12:
                                                                    schematic.blocksData[i] = 13;
                                                                    break;
                                                                case 11:
                                                                    schematic.blocksData[i] = 8;
                                                                    break;
                                                                case 10:
                                                                    schematic.blocksData[i] = 11;
                                                                    break;
                                                                case 9:
                                                                    schematic.blocksData[i] = 10;
                                                                    break;
                                                                case 8:
                                                                    schematic.blocksData[i] = 9;
                                                                    break;
                                                                case 7:
                                                                    schematic.blocksData[i] = 4;
                                                                    break;
                                                                case 6:
                                                                    schematic.blocksData[i] = 7;
                                                                    break;
                                                                case 5:
                                                                    schematic.blocksData[i] = 6;
                                                                    break;
                                                                case 4:
                                                                    schematic.blocksData[i] = 5;
                                                                    break;
                                                                case 3:
                                                                    schematic.blocksData[i] = 0;
                                                                    break;
                                                                case 2:
                                                                    schematic.blocksData[i] = 3;
                                                                    break;
                                                                case 1:
                                                                    schematic.blocksData[i] = 2;
                                                                    break;
                                                                case 0:
                                                                    schematic.blocksData[i] = 1;
                                                                    break;
                                                            }
                                                        } else {
                                                            inIdSet = schematic.blocksId[i] == 96 | schematic.blocksId[i] == -89;
                                                            if (inIdSet) {
                                                                // Cycles the low two bits 0→3→1→2→0 within each
                                                                // block of four, reversing the DOWN cycle 0→2→1→3→0;
                                                                // data 12 becomes 15 and data 2 becomes 0.
                                                                switch (schematic.blocksData[i]) {
                                                                    case 15:
                                                                        schematic.blocksData[i] = 13;
                                                                        break;
                                                                    case 14:
                                                                        schematic.blocksData[i] = 12;
                                                                        break;
                                                                    case 13:
                                                                        schematic.blocksData[i] = 14;
                                                                        break;
                                                                    case 12:
                                                                        schematic.blocksData[i] = 15;
                                                                        break;
                                                                    case 11:
                                                                        schematic.blocksData[i] = 9;
                                                                        break;
                                                                    case 10:
                                                                        schematic.blocksData[i] = 8;
                                                                        break;
                                                                    case 9:
                                                                        schematic.blocksData[i] = 10;
                                                                        break;
                                                                    case 8:
                                                                        schematic.blocksData[i] = 11;
                                                                        break;
                                                                    case 7:
                                                                        schematic.blocksData[i] = 5;
                                                                        break;
                                                                    case 6:
                                                                        schematic.blocksData[i] = 4;
                                                                        break;
                                                                    case 5:
                                                                        schematic.blocksData[i] = 6;
                                                                        break;
                                                                    case 4:
                                                                        schematic.blocksData[i] = 7;
                                                                        break;
                                                                    case 3:
                                                                        schematic.blocksData[i] = 1;
                                                                        break;
                                                                    case 2:
                                                                        schematic.blocksData[i] = 0;
                                                                        break;
                                                                    case 1:
                                                                        schematic.blocksData[i] = 2;
                                                                        break;
                                                                    case 0:
                                                                        schematic.blocksData[i] = 3;
                                                                        break;
                                                                }
                                                            } else {
                                                                inIdSet = schematic.blocksId[i] == 107 | schematic.blocksId[i] == -73 | schematic.blocksId[i] == -72 | schematic.blocksId[i] == -71 | schematic.blocksId[i] == -70 | schematic.blocksId[i] == -69;
                                                                if (inIdSet) {
                                                                    // Steps 0..3 up by one with 3 wrapping to 0, the
                                                                    // same table as IDs 86 and 91 in this branch; data 4
                                                                    // and above is kept.
                                                                    switch (schematic.blocksData[i]) {
                                                                        case 3:
                                                                            schematic.blocksData[i] = 0;
                                                                            break;
                                                                        case 2:
                                                                            schematic.blocksData[i] = 3;
                                                                            break;
                                                                        case 1:
                                                                            schematic.blocksData[i] = 2;
                                                                            break;
                                                                        case 0:
                                                                            schematic.blocksData[i] = 1;
                                                                            break;
                                                                    }
                                                                } else {
                                                                    if (schematic.blocksId[i] == 106) {
                                                                        // Moves the single set bit one place up, 1→2→4→8,
                                                                        // with 8 wrapping to 1; 0 and values with several
                                                                        // bits set, such as 6, have no case and are kept.
                                                                        switch (schematic.blocksData[i]) {
                                                                            case 8:
                                                                                schematic.blocksData[i] = 1;
                                                                                break;
                                                                            case 4:
                                                                                schematic.blocksData[i] = 8;
                                                                                break;
                                                                            case 2:
                                                                                schematic.blocksData[i] = 4;
                                                                                break;
                                                                            case 1:
                                                                                schematic.blocksData[i] = 2;
                                                                                break;
                                                                        }
                                                                    } else {
                                                                        if (schematic.blocksId[i] == -125) {
                                                                            // Same step-up table as for 93, 94 and for -106,
                                                                            // -107 in this branch; data 3 becomes 0 and 7
                                                                            // becomes 4.
                                                                            switch (schematic.blocksData[i]) {
                                                                                case 15:
                                                                                    schematic.blocksData[i] = 12;
                                                                                    break;
                                                                                case 14:
                                                                                    schematic.blocksData[i] = 15;
                                                                                    break;
                                                                                case 13:
                                                                                    schematic.blocksData[i] = 14;
                                                                                    break;
                                                                                case 12:
                                                                                    schematic.blocksData[i] = 13;
                                                                                    break;
                                                                                case 11:
                                                                                    schematic.blocksData[i] = 8;
                                                                                    break;
                                                                                case 10:
                                                                                    schematic.blocksData[i] = 11;
                                                                                    break;
                                                                                case 9:
                                                                                    schematic.blocksData[i] = 10;
                                                                                    break;
                                                                                case 8:
                                                                                    schematic.blocksData[i] = 9;
                                                                                    break;
                                                                                case 7:
                                                                                    schematic.blocksData[i] = 4;
                                                                                    break;
                                                                                case 6:
                                                                                    schematic.blocksData[i] = 7;
                                                                                    break;
                                                                                case 5:
                                                                                    schematic.blocksData[i] = 6;
                                                                                    break;
                                                                                case 4:
                                                                                    schematic.blocksData[i] = 5;
                                                                                    break;
                                                                                case 3:
                                                                                    schematic.blocksData[i] = 0;
                                                                                    break;
                                                                                case 2:
                                                                                    schematic.blocksData[i] = 3;
                                                                                    break;
                                                                                case 1:
                                                                                    schematic.blocksData[i] = 2;
                                                                                    break;
                                                                                case 0:
                                                                                    schematic.blocksData[i] = 1;
                                                                                    break;
                                                                            }
                                                                        } else {
                                                                            if (schematic.blocksId[i] == -111) {
                                                                                // The same low-bit flip as the DOWN branch, so cells
                                                                                // with this ID change identically whichever facing
                                                                                // other than NONE is chosen.
                                                                                switch (schematic.blocksData[i]) {
                                                                                    case 11:
                                                                                        schematic.blocksData[i] = 10;
                                                                                        break;
                                                                                    case 10:
                                                                                        schematic.blocksData[i] = 11;
                                                                                        break;
                                                                                    case 9:
                                                                                        schematic.blocksData[i] = 8;
                                                                                        break;
                                                                                    case 8:
                                                                                        schematic.blocksData[i] = 9;
                                                                                        break;
                                                                                    case 7:
                                                                                        schematic.blocksData[i] = 6;
                                                                                        break;
                                                                                    case 6:
                                                                                        schematic.blocksData[i] = 7;
                                                                                        break;
                                                                                    case 5:
                                                                                        schematic.blocksData[i] = 4;
                                                                                        break;
                                                                                    case 4:
                                                                                        schematic.blocksData[i] = 5;
                                                                                        break;
                                                                                    case 3:
                                                                                        schematic.blocksData[i] = 2;
                                                                                        break;
                                                                                    case 2:
                                                                                        schematic.blocksData[i] = 3;
                                                                                        break;
                                                                                    case 1:
                                                                                        schematic.blocksData[i] = 0;
                                                                                        break;
                                                                                    case 0:
                                                                                        schematic.blocksData[i] = 1;
                                                                                        break;
                                                                                }
                                                                            } else {
                                                                                inIdSet = schematic.blocksId[i] == -106 | schematic.blocksId[i] == -107;
                                                                                if (inIdSet) {
                                                                                    // Steps the low two bits up by one within each block
                                                                                    // of four, reversing the DOWN table; data 11 becomes
                                                                                    // 8 and data 14 becomes 15.
                                                                                    switch (schematic.blocksData[i]) {
                                                                                        case 15:
                                                                                            schematic.blocksData[i] = 12;
                                                                                            break;
                                                                                        case 14:
                                                                                            schematic.blocksData[i] = 15;
                                                                                            break;
                                                                                        case 13:
                                                                                            schematic.blocksData[i] = 14;
                                                                                            break;
                                                                                        case 12:
                                                                                            schematic.blocksData[i] = 13;
                                                                                            break;
                                                                                        case 11:
                                                                                            schematic.blocksData[i] = 8;
                                                                                            break;
                                                                                        case 10:
                                                                                            schematic.blocksData[i] = 11;
                                                                                            break;
                                                                                        case 9:
                                                                                            schematic.blocksData[i] = 10;
                                                                                            break;
                                                                                        case 8:
                                                                                            schematic.blocksData[i] = 9;
                                                                                            break;
                                                                                        case 7:
                                                                                            schematic.blocksData[i] = 4;
                                                                                            break;
                                                                                        case 6:
                                                                                            schematic.blocksData[i] = 7;
                                                                                            break;
                                                                                        case 5:
                                                                                            schematic.blocksData[i] = 6;
                                                                                            break;
                                                                                        case 4:
                                                                                            schematic.blocksData[i] = 5;
                                                                                            break;
                                                                                        case 3:
                                                                                            schematic.blocksData[i] = 0;
                                                                                            break;
                                                                                        case 2:
                                                                                            schematic.blocksData[i] = 3;
                                                                                            break;
                                                                                        case 1:
                                                                                            schematic.blocksData[i] = 2;
                                                                                            break;
                                                                                        case 0:
                                                                                            schematic.blocksData[i] = 1;
                                                                                            break;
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

        // The object that came in is returned, rotated for any facing but NONE, so a caller
        // holding the same reference already sees the changes.
        return schematic;
    }

    /**
     * Maps one flat index of the unrotated box to its index in the rotated box. The layout is x +
     * width·(z + length·y), so x varies fastest and y slowest, and the result uses the same layout
     * with vec's sizes. width and length are the old sizes and vec the new ones; the old height is
     * not needed because y is the slowest-varying index.
     */
    private int rotatePos(int i, EnumFacing facing, Vec3i vec, int width, int length) {
        // x is the remainder by width; with width 3, length 4 and index 17 it is 2. A zero width
        // with a non-empty array would make this throw ArithmeticException.
        int x = i % width;
        // One horizontal layer holds width·length cells, 12 in the example, so integer division
        // gives y 1 for index 17.
        int y = i / (width * length);
        // i − x is a multiple of width, so the division is exact and yields z + length·y;
        // subtracting length·y leaves z. For index 17: (17 − 2) / 3 = 5, minus 4·1 gives z 1.
        int z = (i - x) / width - length * y;

        // Stays 0 if facing matches no case, such as NONE, which rotateSchematic never passes
        // here.
        int Rpos = 0;

        // Each case leaves one axis alone, swaps the other two, and reverses one of the swapped
        // pair against its new size as size − 1 − old value, which keeps every coordinate within
        // 0..size − 1.
        switch (facing) {
            // New x is old z, new z is old x reversed against vec's Z (the old width), and y is
            // unchanged.
            case DOWN:
                // Example with width 3, height 2, length 4 and index 17 (x 2, y 1, z 1), vec (4,
                // 2, 3): 1 + 4·((3 − 1 − 2) + 1·3) = 13.
                Rpos = z + vec.getX() * ((vec.getZ() - 1 - x) + y * vec.getZ());
                break;
            // New x is old z reversed against vec's X (the old length) and new z is old x, the
            // opposite turn to DOWN.
            case UP:
                // Same example: (4 − 1 − 1) + 4·(2 + 1·3) = 22, within the 24 cells.
                Rpos = (vec.getX() - 1 - z) + vec.getX() * (x + y * vec.getZ());
                break;
            // New x is old y reversed against vec's X (the old height), new y is old x, and z is
            // unchanged.
            case NORTH:
                // With vec (2, 3, 4) and x 2, y 1, z 1: (2 − 1 − 1) + 2·(1 + 2·4) = 18.
                Rpos = (vec.getX() - 1 - y) + vec.getX() * (z + x * vec.getZ());
                break;
            // New x is old y, new y is old x reversed against vec's Y (the old width), z
            // unchanged; the opposite turn to NORTH.
            case SOUTH:
                // With vec (2, 3, 4): 1 + 2·(1 + (3 − 1 − 2)·4) = 3.
                Rpos = y + vec.getX() * (z + (vec.getY() - 1 - x) * vec.getZ());
                break;
            // x is unchanged, new z is old y, and new y is old z reversed against vec's Y (the old
            // length).
            case WEST:
                // With vec (3, 4, 2): 2 + 3·(1 + (4 − 1 − 1)·2) = 17, which here happens to equal
                // the source index.
                Rpos = x + vec.getX() * (y + (vec.getY() - 1 - z) * vec.getZ());
                break;
            // x is unchanged, new z is old y reversed against vec's Z (the old height), and new y
            // is old z; the opposite turn to WEST.
            case EAST:
                // With vec (3, 4, 2): 2 + 3·((2 − 1 − 1) + 1·2) = 8.
                Rpos = x + vec.getX() * ((vec.getZ() - 1 - y) + z * vec.getZ());
                break;
        }

        // The caller uses this directly as an array index with no check; it lies in 0..X·Y·Z − 1
        // whenever i lies inside the old box described by width, length and the array size.
        return Rpos;
    }

    /**
     * Gives the box sizes after the turn as (X, Y, Z). A quarter turn exchanges the two axes of
     * its plane, so each case swaps two arguments and leaves the third; the product, and with it
     * the array length, is unchanged.
     */
    private Vec3i rotateDimensions(EnumFacing facing, int x, int y, int z) {

        // Returned as built here for any facing with no case below; rotateSchematic calls this
        // only for facings other than NONE.
        Vec3i vec = new Vec3i();

        switch (facing) {
            case UP:
            case DOWN:
                // UP and DOWN swap X and Z: (3, 2, 4) becomes (4, 2, 3), matching rotatePos, which
                // for these facings exchanges x and z.
                vec = new Vec3i(z, y, x);
                break;
            case WEST:
            case EAST:
                // WEST and EAST swap Y and Z: (3, 2, 4) becomes (3, 4, 2), matching rotatePos's
                // exchange of y and z.
                vec = new Vec3i(x, z, y);
                break;
            case NORTH:
            case SOUTH:
                // NORTH and SOUTH swap X and Y: (3, 2, 4) becomes (2, 3, 4), matching rotatePos's
                // exchange of x and y.
                vec = new Vec3i(y, x, z);
                break;
        }
        return vec;
    }
}
