package com.miveno.mcbuilder.data.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips a world folder into <global path>/Backup/<map>.zip and can restore it later. Call init
 * before any other method, because every path and name is read from SharedPreferences through
 * mContext.
 */
public class BackupSupport {

    private final String TAG = "SUPPORT_LOG_MAIN";
    private final String TAG2 = "SUPPORT_LOG_ZIP";
    private Context mContext;

    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * The saved directory points at a world's db/ folder, and removing "db/" leaves the world
     * folder. For example, ".../minecraftWorlds/abc/db/" becomes ".../minecraftWorlds/abc/", whose
     * last segment is "abc", because split drops trailing empty strings.
     */
    public void create_backup() {
        Log.i(TAG,"==Creating_Backup==");

        // Get started directory
        String dir = get_directory();

        Log.i(TAG,"1/6 Start_dir: " + dir);

        // Get map directory
        String map_dir = dir.replace("db/","");

        Log.i(TAG,"2/6 Map_dir: " + map_dir);

        // Get map name
        String[] dirs = map_dir.split("/");
        String map_name = dirs[dirs.length - 1];

        Log.i(TAG,"3/6 Map_name: " + map_name);

        // The name is saved first so that undo_changes later opens this same archive.
        save_name(map_name);

        String global_path = get_global_path();

        File target_dir = new File(global_path + "/Backup/");

        Log.i(TAG,"4/6 Target_dir: " + target_dir.toString());

        boolean isCreated = true;
        // mkdir creates only the last level. If the global path itself is missing, no backup is
        // written.
        if (!target_dir.exists()) isCreated = target_dir.mkdir();

        if (isCreated) {

            global_path = get_global_path();
            File old_file = new File(global_path + "/Backup/" + map_name + ".zip");
            // The new archive is written beside the old one, which is replaced only once zipping
            // has succeeded.
            File new_file = new File(global_path + "/Backup/" + map_name + ".zip.tmp");
            if (!zipFileAtPath(map_dir, new_file.toString())) {
                new_file.delete();
                // The older archive holds the world before an earlier build, so undo_changes must
                // not restore it.
                save_name("");
                Log.i(TAG,"5/6 Zip_failed: " + map_dir);
                return;
            }
            boolean deleted = false;
            // The previous archive for the same map name is removed, so each name keeps only one
            // zip.
            if (old_file.exists()) deleted = old_file.delete();
            Log.i(TAG,"5/6 Old_file_remove: " + deleted);

            new_file.renameTo(old_file);

            Log.i(TAG,"6/6 Target_file: " + global_path + "/Backup/" + map_name + ".zip Was created!");

            Log.i(TAG,"==Zip_done==");
        }
    }

    /**
     * Restores the map whose name create_backup saved last. The live folder is moved aside, the
     * zip is extracted back into the global path, and then the moved folder is deleted, or put
     * back if the extraction failed. Returns whether the world was restored.
     */
    public boolean undo_changes() {

        Log.i(TAG,"==Undo_changes_started==");

        String map_name = get_name();
        // No backup of this build was made, and an empty name would make the target the whole
        // global path.
        if (map_name.isEmpty()) return false;

        // Target folder
        String target_folder = get_global_path() + "/" + map_name;

        Log.i(TAG,"1/7 Target_folder: " + target_folder);

        Log.i(TAG,"2/7 Target_map: " + map_name);

        Log.i(TAG,"3/7 Deleting: " + target_folder);

        // Deleting original: rename it first, then remove the renamed folder
        File target = new File(target_folder);
        // Renaming to a timestamp-suffixed name frees the original name right away, even if the
        // recursive delete later leaves files behind.
        File to = new File(target.getAbsolutePath() + System.currentTimeMillis());
        boolean move = target.renameTo(to);
        Log.i(TAG,"4/7 Rename: " + move);
        if (!unzip()) {
            // The archive is missing or unreadable: the partly extracted folder goes and the
            // moved one is put back.
            if (move) {
                rmdir(target);
                to.renameTo(target);
            }
            return false;
        }
        try {
            // If the rename failed, "to" does not exist and rmdir does nothing. Extraction then
            // has overwritten files inside the original folder.
            rmdir(to);
        } catch (NullPointerException e) {
            Log.i(TAG,"5/7 Delete_result: NULL_POINTER");
        }
        return true;
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. Failed file
     * deletions are ignored, and only failed directory deletions are logged.
     */
    private static void rmdir(final File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();

            if (files != null) {
                for (int i = 0, len = files.length; i < len; i++) {
                    if (files[i].isDirectory()) {
                        rmdir(files[i]);
                    }
                    files[i].delete();
                Log.i("SUPPORT_LOG: ","5/7 Deleted: " + files[i]);
                }
            }

            if (!directory.delete()) {
                Log.i("SUPPORT_LOG: ","5/7 Can't_delete: " + directory);
            }
        }
    }

    /**
     * Extracts into the global path, not into the map folder, because archive entry names already
     * start with the map folder name.
     */
    private boolean unzip() {
        String init_path;
        init_path = new File(get_global_path()).toString();
        // extract Global path
        Log.i(TAG,"6/7 Map_path: " + init_path);

        String zip_filename =  get_global_path() + "/Backup/" + get_name() + ".zip";
        Log.i(TAG,"7/7 Zip_file: " + zip_filename);

        return unZipIt(zip_filename, init_path);
    }

    private boolean unZipIt(String source, String destination) {

        byte[] buffer = new byte[1024];
        ZipInputStream zis = null;
        FileOutputStream fos = null;

        try{

            File folder = new File(destination);
            if(!folder.exists()) {
                folder.mkdir();
            }

            // The trailing separator stops a sibling such as "worlds2" from passing the prefix
            // check for "worlds".
            String destinationRoot = folder.getCanonicalPath() + File.separator;

            zis = new ZipInputStream(new FileInputStream(source));

            ZipEntry ze = zis.getNextEntry();

            while(ze != null){

                String fileName = ze.getName();
                // Entry names are appended as they are. The canonical check below drops any entry
                // that resolves outside the destination, such as "../x".
                File newFile = new File(destination + File.separator + fileName);

                // skip entries that would be written outside the destination
                if (!newFile.getCanonicalPath().startsWith(destinationRoot)) {
                    ze = zis.getNextEntry();
                    continue;
                }

                Log.i(TAG2, "File unzip: "+ newFile.getAbsoluteFile());

                //create all non exists folders
                //else you will hit FileNotFoundException for compressed folder
                new File(newFile.getParent()).mkdirs();

                fos = new FileOutputStream(newFile);

                int len;
                // read returns -1 when the current entry ends, so each entry's bytes stop at its
                // own boundary.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
                ze = zis.getNextEntry();
            }

            // If an IOException occurs, extraction stops, files already written stay in place and
            // false is returned.
            zis.closeEntry();
            zis.close();
            Log.i(TAG,"==Unzip_done==");
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fos != null) fos.close();
                if (zis != null) zis.close();
            } catch (IOException ignored) {
            }
            return false;
        }
        return true;
    }

    /**
     * Returns false on any exception. For a directory, each entry name is the file path with the
     * parent's path cut off, so it starts with the folder's own name. For example, source "/w/abc"
     * with file "/w/abc/db/x" gives basePathLength 2 and entry "/abc/db/x".
     */
    private boolean zipFileAtPath(String sourcePath, String toLocation) {

        final int BUFFER = 2048;

        File sourceFile = new File(sourcePath);
        ZipOutputStream out = null;

        try
        {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(toLocation);
            out = new ZipOutputStream(new BufferedOutputStream(dest));

            // Only files become entries. Empty directories are not stored, and unZipIt rebuilds
            // parent folders from the file paths.
            if (sourceFile.isDirectory()) {
                zipSubFolder(out, sourceFile, sourceFile.getParent().length());
            } else {

                byte data[] = new byte[BUFFER];

                FileInputStream fi = new FileInputStream(sourcePath);
                origin = new BufferedInputStream(fi, BUFFER);

                // A single file is stored under its last path segment only.
                ZipEntry entry = new ZipEntry(getLastPathComponent(sourcePath));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            return false;
        }

        return true;
    }

    /*
     *
     * Zips a subfolder
     *
     */

    private void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {

        final int BUFFER = 2048;

        // listFiles returns null for an unreadable folder. The loop then throws
        // NullPointerException, which zipFileAtPath catches and turns into false.
        File[] fileList = folder.listFiles();
        BufferedInputStream origin;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                String unmodifiedFilePath = file.getPath();
                String relativePath = unmodifiedFilePath.substring(basePathLength);
                Log.i(TAG2,"Relative Path: " + relativePath);
                byte[] data = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    ZipEntry entry = new ZipEntry(relativePath);
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        }
    }

    private String getLastPathComponent(String filePath) {
        // Splits only on "/". A trailing slash is ignored because split drops trailing empty
        // strings.
        String[] segments = filePath.split("/");
        return segments[segments.length - 1];
    }

    // ------------------- SAVED DATA ----------------------
    private String get_directory() {
        // The unset default contains no slash, so create_backup would use it whole as both the
        // folder and the map name.
        return mContext.getSharedPreferences("directory", Context.MODE_PRIVATE).getString("directory", "322");
    }

    private void save_name(String name) {
        SharedPreferences prefs;
        prefs = mContext.getSharedPreferences("changed_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("changed_name", name);
        editor.apply();
    }

    private String get_name() {
        SharedPreferences prefs;
        prefs = mContext.getSharedPreferences("changed_name", Context.MODE_PRIVATE);
        // This is empty until create_backup has run once, or after its zipping failed.
        // undo_changes then does nothing.
        return prefs.getString("changed_name", "");
    }

    // This global path needs for backups
    private String get_global_path() {
        SharedPreferences prefs;
        prefs = mContext.getSharedPreferences("global_path", Context.MODE_PRIVATE);
        // When unset, this defaults to the minecraftWorlds folder on external storage.
        return prefs.getString("global_path", Environment.getExternalStorageDirectory().toString() + "/games/com.mojang/minecraftWorlds");
    }
}
