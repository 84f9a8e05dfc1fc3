/*
 * Lists the world backups kept in the Backup folder under the stored worlds path, and lets the
 * user restore or delete each one. start reads that folder and builds one row per backup, with a
 * title and the modification time, filling names and real_tittle in listing order. The position of
 * a tapped row is later reused as an index into fresh listings by remove_recovery, remove_old and
 * unzip, so all of them depend on the folder listing keeping the order start saw. A restore runs
 * recovery_task, which deletes the world folder named after the backup and then extracts the zip
 * into the worlds path, reporting back through the shared error flag and builderInner.
 */
package com.miveno.mcbuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Fragment_Recovery extends Fragment {
    /**
     * TITLE and UPDATE are the keys each row map uses; the adapter in start binds them to text1
     * and text2 of the row layout.
     */
    private static final String    TITLE = "name";
    private static final String UPDATE = "description";
    ListView listView;
    ArrayList<HashMap<String,Object>> mList;
    SimpleAdapter adapter;
    /**
     * names[i] is the displayed title of the backup at listing index i, and becomes the chooser's
     * title when that row is tapped.
     */
    String[] names;
    AlertDialog.Builder builderSingle;
    AlertDialog.Builder builderInner;
    String OUTPUT_FOLDER;
    /**
     * Position of the row chosen for restore. It is passed to recovery_task through this field
     * because doInBackground takes no arguments.
     */
    int global_pos;
    String directory;
    /**
     * Backup file names without ".zip", by listing index; remove_old matches world folder names
     * against these.
     */
    String[] real_tittle;
    ProgressDialog pd;
    recovery_task task;
    /**
     * Written by unZipIt on the background thread and read in recovery_task.onPostExecute to pick
     * the result title.
     */
    Boolean error=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_map, container, false);
        ((MainActivity)getActivity()).toolbar_tittle.setText(getActivity().getString(R.string.interface_recovery));
        listView=view.findViewById(R.id.frag_choose_lv);
        // OUTPUT_FOLDER is read here, before any restore, so unZipIt can create it if it is
        // absent.
        OUTPUT_FOLDER=get_global_path();
        start();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                                    long id) {
                // Each tap builds a fresh chooser whose first item restores and whose second
                // deletes; the item index 'which' selects the branch.
                builderSingle = new AlertDialog.Builder(getActivity());
                builderSingle.setIcon(R.drawable.ic_backup);
                builderSingle.setTitle(names[position]);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
                arrayAdapter.add(getString(R.string.interface_recovery_0));
                arrayAdapter.add(getString(R.string.interface_recovery_1));
                builderSingle.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        // builderInner is created before the branch because
                        // recovery_task.onPostExecute later shows the restore result through this
                        // same builder.
                        builderInner = new AlertDialog.Builder(getActivity());
                        if(which==0) {
                            // The position is stored before execute so that doInBackground reads
                            // the tapped row.
                            global_pos=position;
                            task=new recovery_task();
                            task.execute();
                        }else if (which==1){
                            // After the delete, start rebuilds the list so that positions match
                            // the new folder listing, then a confirmation dialog is prepared.
                            remove_recovery(position);
                            start();
                            builderInner.setMessage("");
                            builderInner.setTitle(getString(R.string.recovery_4));
                            builderInner.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        // The restore shows its dialog later, from onPostExecute, so only the
                        // delete branch shows builderInner here.
                        if(which!=0) {
                            builderInner.show();
                        }
                    }
                });
                builderSingle.show();
            }
        });
        return view;
    }

    /**
     * Shows an alert whose OK button pops the back stack and leaves this screen; start calls it
     * when no backups can be listed.
     */
    void send_error(String detail,String code){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(detail);
        builder.setTitle(code);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getFragmentManager().popBackStack();
            }
        });
        builder.create().show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Worlds path from the "global_path" key in the preferences file of the same name, defaulting
     * to a folder under external storage; backups live in its Backup subfolder.
     */
    String get_global_path(){
        SharedPreferences preferences =getActivity().getSharedPreferences("global_path",
                Context.MODE_PRIVATE);
        return preferences.getString("global_path", Environment.getExternalStorageDirectory().toString()+"/games/com.mojang/minecraftWorlds");
    }

    /**
     * position indexes the Backup listing. The folder is listed again here, so its order must
     * match the listing start used; the entry at that index is removed, whether it is a file or a
     * folder.
     */
    void remove_recovery(int position){
        String path=get_global_path();
        File folder = new File(path+"/Backup");
        File[] listOfFiles = folder.listFiles();
        String [] map=new String[listOfFiles.length];
        for(int i=0;i!=listOfFiles.length;i++){
            map[i]=listOfFiles[i].toString();
        }
        DeleteRecursive(new File(map[position]));
    }

    /**
     * Removes the world folder whose name is the backup name. If the folder is missing or
     * real_tittle is unset, the NullPointerException is swallowed and nothing is deleted.
     */
    void remove_old(int position){
        String path=get_global_path();
        File folder = new File(path);
        File[] listOfFiles = folder.listFiles();
        try {
            // Every world folder whose name equals the backup name is removed; when no folder
            // matches, the worlds path is left untouched.
            for (int i = 0; i < listOfFiles.length; i++) {
                String CURRENT_MAP_NAME = real_tittle[position];
                String CURRENT_MAP_DIR = listOfFiles[i].toString();
                boolean tittle_check = listOfFiles[i].getName().equals(CURRENT_MAP_NAME);
                System.out.println("CURRENT_MAP_DIR " + CURRENT_MAP_DIR);
                System.out.println("CURRENT_MAP_NAME " + CURRENT_MAP_NAME);
                if (tittle_check) {
                    System.out.println("WANT DELETE " + CURRENT_MAP_DIR);
                    File file = new File(CURRENT_MAP_DIR);
                    // rename first so the old world folder is out of the way before deleting it
                    File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
                    // The rename result is only logged. rmdir runs on the new name either way; if
                    // the rename failed, no directory exists there and nothing is deleted.
                    boolean result = file.renameTo(to);
                    System.out.println("RENAME RESULT: " + result);
                    rmdir(to);
                    System.out.println("DELETE RESULT: " + "DONE");
                }
            }
        }catch(NullPointerException e){

        }
    }

    /**
     * Deletes a directory tree depth first: subfolders are emptied by recursion before their own
     * delete, files are deleted directly, and then dir itself. A non-directory argument is left as
     * is, and a failed delete of the top folder is only logged.
     */
    public static void rmdir(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File aFile : files) {
                    if (aFile.isDirectory()) {
                        rmdir(aFile);
                    }
                    aFile.delete();
                    System.out.println("Deleted: " + aFile);
                }
            }
            if (!dir.delete()) {
                System.out.println("Can't delete folder: " + dir);
            }
        }
    }

    /**
     * Extracts the backup at position with entry paths kept relative to the worlds path. For
     * example, entry "W/level.dat" lands at <path>/W/level.dat.
     */
    void unzip(int position){
        String path=get_global_path();
        File folder = new File(path+"/Backup");
        File[] listOfFiles = folder.listFiles();

        File map_dir = new File(path);
        String CURRENT_MAP_DIR=map_dir.toString();
        System.out.println("MAP FOLDER "+CURRENT_MAP_DIR);

        String CURRENT_ZIP_DIR=listOfFiles[position].toString();
        System.out.println("ZIP FOLDER "+CURRENT_ZIP_DIR);
        unZipIt(CURRENT_ZIP_DIR,CURRENT_MAP_DIR);
    }

    /**
     * Copies every entry to disk. error is reset to false at the start and set true on any
     * IOException, and both streams are closed on that failure path.
     */
    public void unZipIt(String zipFile,String outputFolder){

        // Each entry is copied in chunks of up to 1024 bytes.
        byte[] buffer = new byte[1024];
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        error=false;

        try{
            //output directory
            File folder = new File(OUTPUT_FOLDER);
            if(!folder.exists()){
                folder.mkdir();
            }
            //zip file content
            zis = new ZipInputStream(new FileInputStream(zipFile));
            //get the zipped file list entry
            ZipEntry ze = zis.getNextEntry();
            // The trailing separator keeps a sibling folder that shares the prefix from passing
            // the check. With output /s/worlds, a file resolving to /s/worldsX/f does not start
            // with /s/worlds/ and is skipped.
            String canonicalOutput = new File(outputFolder).getCanonicalPath() + File.separator;

            while(ze!=null){

                String fileName = ze.getName();
                File newFile = new File(outputFolder + File.separator + fileName);
                // skip entries that would land outside the output folder
                if (!newFile.getCanonicalPath().startsWith(canonicalOutput)) {
                    ze = zis.getNextEntry();
                    continue;
                }
                System.out.println("File unzip : "+ newFile.getAbsoluteFile());
                //create folders
                new File(newFile.getParent()).mkdirs();
                // A folder's own entry, as most zip tools write one, is made as a folder.
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    ze = zis.getNextEntry();
                    continue;
                }
                fos = new FileOutputStream(newFile);
                int len;
                // read returns -1 at the end of the current entry, which ends the copy for that
                // entry only.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();

                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();

            System.out.println("Unzip done");

        }catch(IOException ex){
            ex.printStackTrace();
            error=true;
            try {
                if (fos != null) fos.close();
                if (zis != null) zis.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Children are deleted first because File.delete removes a directory only when it is empty; a
     * plain file is deleted directly.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Rebuilds the list from the Backup folder. A missing folder (listFiles gives null) or an
     * empty one shows the error dialog; in the empty case an empty adapter is still set.
     */
    void start(){

        String path=get_global_path();
        File folder = new File(path+"/Backup");
        File[] listOfFiles = folder.listFiles();
        if(listOfFiles!=null) {
            mList = new ArrayList<>();
            names = new String[listOfFiles.length];
            if (listOfFiles.length == 0) {
                send_error(getString(R.string.error_detail_1), getString(R.string.error_code_1));
            } else {

                // For each backup, the title is the levelname.txt text of the world folder named
                // after it, or else the backup name itself.
                for (int i = 0; i != listOfFiles.length; i++) {
                    String tittle = null;
                    File file = new File(listOfFiles[i].toString());
                    java.util.Date lastModDate = new Date(file.lastModified());
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
                    String dateModify = formatter.format(lastModDate);
                    try {
                        // Splitting on "/" keeps the last path segment, so ".../Backup/Castle.zip"
                        // gives "Castle".
                        String [] cut=listOfFiles[i].toString().split("/");
                        String name=cut[cut.length-1].replace(".zip","");
                        String path_2=get_global_path();
                        File folder_2 = new File(path_2);
                        File[] listOfFiles_2 = folder_2.listFiles();

                        // real_tittle is allocated once per rebuild, on the first backup. Both
                        // branches give an array the length of the backup listing, because the
                        // else branch runs only when the two lengths are equal.
                        if (i == 0) {
                            if(listOfFiles_2.length!=listOfFiles.length){
                                real_tittle=new String[listOfFiles.length];
                            }else{
                                real_tittle=new String[listOfFiles_2.length];
                            }
                        }
                            System.out.println("REAL TITTLE "+name);
                            real_tittle[i] = name;
                            // An empty name marks that no title has been found yet for the inner
                            // loop.
                            name="";

                        // Only the world folder of the backup's name matches. A non-match sets the
                        // backup name only while nothing has been found yet.
                        for(int j=0;j!=listOfFiles_2.length;j++){
                        String CURRENT_MAP_DIR=listOfFiles_2[j].toString();
                        boolean tittle_check = listOfFiles_2[j].getName().equals(real_tittle[i]);

                            // On a match, the title becomes the lines of levelname.txt joined
                            // without line breaks; lines "My" and "World" give "MyWorld".
                            if (tittle_check){
                                File map_file = new File(CURRENT_MAP_DIR + "/levelname.txt");
                                StringBuilder text = new StringBuilder();
                                BufferedReader br = new BufferedReader(new FileReader(map_file));
                                String line;
                                while ((line = br.readLine()) != null) {
                                    text.append(line);
                                }
                                br.close();
                                name=text.toString();
                            }else{
                                if(name==""){
                                    name = real_tittle[i];
                                }
                            }
                        }
                        tittle=name;
                    }catch (IOException e){
                        // If an IOException is thrown, for example by an unreadable levelname.txt,
                        // the title becomes the word characters after the last "/".
                        // ".../Backup/Castle_2.zip" gives "Castle_2", while "My Map.zip" gives
                        // only "My".
                        tittle=listOfFiles[i].toString().replaceFirst(".*/(\\w+).*", "$1");
                    }
                    HashMap<String, Object> hm = new HashMap<String,Object>();
                    hm.put(TITLE, tittle);
                    System.out.println("Tittle/"+tittle+"/");
                    hm.put(UPDATE, getString(R.string.last_backup)+" "+ dateModify);
                    mList.add(hm);
                    names[i]=tittle;
                }
            }
            // The adapter shows the rows in mList order, which is the listing order the positions
            // refer to.
            adapter = new SimpleAdapter(getActivity(), mList,
                    R.layout.fragment_choose_map_item,
                    new String[] { TITLE, UPDATE }, new int[] {
                    R.id.text1, R.id.text2 });
            listView.setAdapter(adapter);
        }else{send_error(getString(R.string.error_detail_1), getString(R.string.error_code_1));}

    }

    /**
     * Restores the backup at global_pos and then shows the result dialog, or an error when the
     * backup could not be extracted.
     */
    class recovery_task extends AsyncTask<Void,Integer,Void> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Because of setCancelable(false) and no cancel on outside touch, the spinner stays
            // until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity());
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.progress_drawable));
            pd.setMessage(getActivity().getString(R.string.plz_wait));
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMax(1024);
            pd.show();

        }
        @Override
        protected Void doInBackground(Void ... v){
            // The old world folder is removed before extraction, so the zip is written into an
            // absent folder rather than over the old files.
            remove_old(global_pos);
            unzip(global_pos);
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer ... progress){
            super.onProgressUpdate(progress);
            pd.setProgress(progress[0]);

        }
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // When the fragment is no longer attached, this returns before any dismiss or result
            // dialog, since getString needs an attached fragment.
            if (isAdded()) {
                pd.dismiss();
            } else {
                return;
            }
            builderInner.setMessage("");
            builderInner.setTitle(getString(error ? R.string.error_1_t : R.string.recovery_3));
            builderInner.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            builderInner.show();
        }
    }
}
