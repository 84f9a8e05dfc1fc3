/*
 * Static getters and setters over SharedPreferences, where every value lives in its own private
 * preferences file whose name is the same as its key. Getters return a fixed default when nothing
 * was stored. Setters use apply, so readers see the new value at once while the disk write happens
 * in the background.
 */
package com.miveno.mcbuilder.data;

import android.content.Context;

public class LocalPreferences {

    // START FROM
    public static String getStartFrom(Context context) {
        return context.getSharedPreferences("start_from", Context.MODE_PRIVATE).getString("start_from", "0");
    }

    public static void setStartFrom(Context context, String value) {
        context.getSharedPreferences("start_from", Context.MODE_PRIVATE).edit().putString("start_from", value).apply();
    }

    // FLAG
    public static String getBuildingLocation(Context context) {
        // Stored under the file and key "flag"; renaming them would make values already saved
        // unreadable.
        return context.getSharedPreferences("flag", Context.MODE_PRIVATE).getString("flag", "0");
    }

    public static void setBuildingLocation(Context context, String value) {
        context.getSharedPreferences("flag", Context.MODE_PRIVATE).edit().putString("flag", value).apply();
    }

    // FAV_PACK
    public static String getFavArray(Context context) {
        // The default is a single comma rather than an empty value.
        return context.getSharedPreferences("fav_pack", Context.MODE_PRIVATE).getString("fav_pack", ",");
    }

    public static void setFavArray(Context context, String value) {
        context.getSharedPreferences("fav_pack", Context.MODE_PRIVATE).edit().putString("fav_pack", value).apply();
    }

    // IS_OFFLINE
    public static int isOffline(Context context) {
        // Stored as an int, 0 when nothing was set, so callers pass and compare numbers rather
        // than a boolean.
        return context.getSharedPreferences("is_offline", Context.MODE_PRIVATE).getInt("is_offline", 0);
    }

    public static void setOffline(Context context, int value) {
        context.getSharedPreferences("is_offline", Context.MODE_PRIVATE).edit().putInt("is_offline", value).apply();
    }

    // BIRTH DATE
    public static long getBirthDate(Context context) {
        // Returns 0 when no birth date was ever saved.
        return context.getSharedPreferences("birth_date", Context.MODE_PRIVATE).getLong("birth_date", 0);
    }

    public static void setBirthDate(Context context, long value) {
        context.getSharedPreferences("birth_date", Context.MODE_PRIVATE).edit().putLong("birth_date", value).apply();
    }

    // RATE
    public static long getRateParam(Context context, String  param) {
        // Each param gets its own file and key, both "rate_" + param; for example param "launch"
        // reads key "rate_launch" in file "rate_launch", and unknown params read 0.
        return context.getSharedPreferences("rate_" + param, Context.MODE_PRIVATE).getLong("rate_" + param, 0);
    }

    public static void setRateParam(Context context, String param, long value) {
        context.getSharedPreferences("rate_" + param, Context.MODE_PRIVATE).edit().putLong("rate_" + param, value).apply();
    }

    // Schematic Directory
    public static String getSchematic(Context context) {
        return context.getSharedPreferences("schematic_dir", Context.MODE_PRIVATE).getString("schematic_dir", "");
    }

    public static void setSchematic(Context context, String value) {
        context.getSharedPreferences("schematic_dir", Context.MODE_PRIVATE).edit().putString("schematic_dir", value).apply();
    }
}
