/*
 * Lists seven facing values; NONE comes first, so its ordinal is 0.
 */
package com.miveno.mcbuilder.builder.classes;

public enum EnumFacing {
    NONE, DOWN, UP, NORTH, SOUTH, WEST, EAST;
}
