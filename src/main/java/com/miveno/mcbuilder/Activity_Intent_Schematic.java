/*
 * Takes a file URI from the launching intent and rebuilds its path on one of three storage roots.
 * It stores that path and a start mode in two preference files, then launches MainActivity and
 * closes itself.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Opens a schematic file passed in from outside: it stores the file path and a start mode in
 * preferences, then hands over to MainActivity.
 */
public class Activity_Intent_Schematic extends AppCompatActivity {
    public Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Only the path part of the data URI is used, and the branches below search it for a
        // storage marker.
        String path = getIntent().getData().getPath();

        System.out.println("GET DATA: " + path);

        String full_file_name;

        if (path.contains("/0/")) {
            // Adding 2 keeps the slash after the 0, so /storage/emulated/0/Download/a.schematic
            // yields /Download/a.schematic, which is appended to the external storage directory.
            full_file_name = path.substring(path.indexOf("/0/") + 2);
            System.out.println("GET DATA 2: "+Environment.getExternalStorageDirectory().toString() + full_file_name);
            save(Environment.getExternalStorageDirectory().toString() + full_file_name);
            // start_from is 1 in the lite flavor and 2 in any other, and each matched branch makes
            // the same choice.
            if (BuildConfig.FLAVOR.equals("lite")) {
                save_to_start("1");
            } else {
                save_to_start("2");
            }
        } else if (path.contains("extSdCard")) {
            // Element 1 is the text after the first extSdCard, up to a second one if present, so
            // /mnt/extSdCard/b.schematic gives /b.schematic.
            full_file_name = path.split("extSdCard")[1];
            System.out.println("GET DATA 2: "+ "storage/extSdCard" + full_file_name);
            save("storage/extSdCard" + full_file_name);
            if (BuildConfig.FLAVOR.equals("lite")) {
                save_to_start("1");
            } else {
                save_to_start("2");
            }
        } else if (path.contains("sdcard0")){
            full_file_name = path.split("sdcard0")[1];
            System.out.println("GET DATA 2: "+"storage/sdcard0" + full_file_name);
            save("storage/sdcard0" + full_file_name);
            if (BuildConfig.FLAVOR.equals("lite")) {
                save_to_start("1");
            } else {
                save_to_start("2");
            }
        } else {
            // No marker matched, so schematic_dir keeps its earlier value and only start mode 0 is
            // written.
            save_to_start("0");
        }

        // apply() updates the in-memory preferences at once, so MainActivity sees the new values
        // before the disk write ends. finish() keeps this screen off the back stack.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    /**
     * Each helper writes to its own preference file under a key with the same name.
     */
    public void save(String input){
        SharedPreferences settings = getSharedPreferences("schematic_dir", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
            editor.putString("schematic_dir", input);
        editor.apply();
    }

    public void save_to_start(String input){
        SharedPreferences settings = getSharedPreferences("start_from", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("start_from", input);
        editor.apply();
    }


}
