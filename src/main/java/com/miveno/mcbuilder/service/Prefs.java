/*
 * Reads and writes an int offline flag kept in a private SharedPreferences file, using
 * "is_offline" as both the file name and the key.
 */
package com.miveno.mcbuilder.service;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public static int isOffline(Context context){
        SharedPreferences sp;
        sp = context.getSharedPreferences("is_offline", Context.MODE_PRIVATE);
        // Returns 0 until setOffline has stored a value.
        return sp.getInt("is_offline", 0);

    }

    public static void setOffline(Context context, int offline){
        SharedPreferences sp;
        sp = context.getSharedPreferences("is_offline", Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but isOffline sees the new value at once.
        sp.edit().putInt("is_offline", offline).apply();

    }
}
