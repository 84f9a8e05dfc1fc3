package com.miveno.mcbuilder.Utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class StorageLocation {

    public enum Storage {
        UNDEFINED(0),
        EXTERNAL(1),
        APPLICATION(2);

        private final int value;

        Storage(int value){
            this.value = value;
        }

        /**
         * Codes outside 0 to 2 give null, so get_location can return null.
         */
        public static Storage fromCode(int code){
            switch(code){
                case 0:
                    return UNDEFINED;
                case 1:
                    return EXTERNAL;
                case 2:
                    return APPLICATION;
                default:
                    return null;
            }
        }

        public int getValue(){
            return this.value;
        }

    }

    /**
     * A 1-based line number, because the counter is incremented before each comparison.
     */
    private static final int storageTransferLine = 16;

    // Rewrites the storage setting kept on line 16 of options.txt with the given storage code
    public boolean set_location(final Storage to_storage_code){
        boolean transferred = true;

        try {

            File filepath = new File(Environment.getExternalStorageDirectory()+"/games/com.mojang/minecraftpe/options.txt");

            BufferedReader file = new BufferedReader( new FileReader(filepath) );

            int i = 0;
            String line;
            StringBuffer inputBuffer = new StringBuffer();

            while( (line = file.readLine()) != null ){
                i++;

                if(i == storageTransferLine){
                    String[] string = line.split(":");
                    // Keeps only the text before the first colon, so "key:1:x" with APPLICATION
                    // becomes "key:2", and a line without a colon gains ":2".
                    line = string[0] + ":" + to_storage_code.getValue();
                }

                inputBuffer.append(line);
                inputBuffer.append('\n');
            }

            // With fewer lines than storageTransferLine nothing is changed, so it counts as not
            // transferred.
            transferred = i >= storageTransferLine;
            String inputStr = inputBuffer.toString();

            file.close();

            FileOutputStream fileOut = new FileOutputStream(filepath);
            fileOut.write(inputStr.getBytes());
            fileOut.close();

        }catch(Exception e){
            System.out.println("Problem reading file.");
            transferred = false;
        }

        return transferred;
    }

    public Storage get_location(){
        Storage location = Storage.UNDEFINED;
        BufferedReader file = null;

        try {

            File filepath = new File(Environment.getExternalStorageDirectory()+"/games/com.mojang/minecraftpe/options.txt");

            file = new BufferedReader( new FileReader(filepath) );

            int i = 0;
            String line;
            StringBuffer inputBuffer = new StringBuffer();

            while( (line = file.readLine()) != null ){
                i++;

                if(i == storageTransferLine)
                    location = Storage.fromCode(Integer.valueOf( line.split(":")[1] ));

                inputBuffer.append(line);
                inputBuffer.append('\n');
            }

            String inputStr = inputBuffer.toString();

            file.close();

            // Writes back the same lines, now each ending in '\n'.
            FileOutputStream fileOut = new FileOutputStream(filepath);
            fileOut.write(inputStr.getBytes());
            fileOut.close();

        }catch(Exception e){
            System.out.println("Problem reading file.");
        }finally {
            // Closes the reader when an exception skipped the close above.
            try { if(file != null) file.close(); } catch(IOException ignored) { }
        }

        return location;
    }
}
