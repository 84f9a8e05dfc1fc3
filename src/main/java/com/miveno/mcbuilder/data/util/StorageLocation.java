package com.miveno.mcbuilder.data.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class StorageLocation
{
    public StorageLocation() {
    }

    public Storage get_location() {
        int current_line = 0;
        Storage result = Storage.UNDEFINED;
        BufferedReader br = null;
        try
        {
            File file = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftpe/options.txt");

            //Read text from file
            br = new BufferedReader(new FileReader(file));

            //Add all lines to StringBuffer
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                current_line++;
                if (current_line == 16) {
                    result = Storage.fromCode(Integer.valueOf(line.split(":")[1]));
                }
                sb.append(line);
                sb.append('\n');
            }

            String text = sb.toString();
            br.close();

            // The buffered text goes back over the file, so afterwards every line ends with a
            // single newline.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(text.getBytes());
            fos.close();
        }
        catch (Exception e)
        {
            System.out.println("Problem reading file.");
        }
        finally
        {
            // Closes the reader again in case an exception skipped the close above; closing a
            // BufferedReader that is already closed has no effect.
            try { if (br != null) br.close(); } catch (IOException ignored) { }
        }
        return result;
    }

    /**
     * Returns false when reading or writing throws, or when the file has fewer than 16 lines.
     */
    public boolean set_location(Storage location) {
        int current_line = 0;
        boolean result = true;
        try
        {
            File file = new File(Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftpe/options.txt");

            //Read text from file
            BufferedReader br = new BufferedReader(new FileReader(file));

            //Add all lines to StringBuffer
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null)
            {
                current_line++;
                if (current_line == 16)
                {
                    String values[] = line.split(":");
                    // Keeps only the text before the first colon: with APPLICATION, "key:1:extra"
                    // becomes "key:2", and a line without a colon gets ":2" appended to it.
                    line = values[0] + ":" + location.getValue();
                }
                sb.append(line);
                sb.append('\n');
            }

            // With fewer than 16 lines, the text is written back unchanged and the result is
            // false.
            result = current_line >= 16;
            String text = sb.toString();
            br.close();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(text.getBytes());
            fos.close();
        }
        catch (Exception e)
        {
            System.out.println("Problem reading file.");
            result = false;
        }
        return result;
    }

    /**
     * Codes stored in the file: getValue gives the code, and fromCode maps it back, returning null
     * for any code other than 0, 1 or 2.
     */
    public enum Storage{
        UNDEFINED(0),
        EXTERNAL(1),
        APPLICATION(2);

        private final int value;

        Storage(int value) {
            this.value = value;
        }

        public int getValue() { return value;}

        public static Storage fromCode(int code){
            switch (code){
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
    }
}
