/*
 * Fills a bundled JSON catalogue with the dimensions read from each entry's schematic and writes
 * the result to external storage. create loads the document.json asset and walks the arrays pack_0
 * up to pack_{camount-1}. For each entry it reads the plan_i_a.schematic asset as NBT and writes
 * Length, Width and Height into the entry's size array, then saves the whole document through
 * mCreateAndSaveFile.
 */
package com.miveno.mcbuilder;

import android.content.Context;
import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.jnbt.CompoundTag;
import org.jnbt.NBTInputStream;
import org.jnbt.ShortTag;
import org.jnbt.Tag;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCreater {

    private Context mContext;

    public JsonCreater(Context context) {
        this.mContext = context;
    }

    /**
     * camount is the number of packs tried; a missing pack key throws JSONException, which skips
     * only that pack. The method returns true in every case, including on failure.
     */
    public boolean create(int camount) {
        try {
            JSONObject MJSONObject = new JSONObject(loadJSONFromAssets());
            for (int i = 0; i < camount; i++) {
                try {
                    JSONArray jsonArray = MJSONObject.getJSONArray("pack_" + i);
                    for (int a = 0; a < jsonArray.length(); a++) {
                        JSONObject human = jsonArray.getJSONObject(a);
                        JSONArray horns = human.getJSONArray("size");
                        // For example, pack 2, entry 3 reads "plan_2_3.schematic".
                        String schematicName = "plan_"+i+"_"+a+".schematic";
                        // The asset is opened outside the inner try, so a missing schematic throws
                        // to the outer catch, which ends the run before the file is saved.
                        InputStream plan = mContext.getAssets().open(schematicName);
                        NBTInputStream schematicInputStream = new NBTInputStream(plan);
                        try{
                            CompoundTag schematicTag = (CompoundTag) schematicInputStream.readTag();
                            Map<String,Tag> tagCollection = schematicTag.getValue();
                            Short width = ShortTag.class.cast(getChildTag(tagCollection, "Width", ShortTag.class)).getValue();
                            Short height = ShortTag.class.cast(getChildTag(tagCollection, "Height", ShortTag.class)).getValue();
                            Short length = ShortTag.class.cast(getChildTag(tagCollection, "Length", ShortTag.class)).getValue();
                            // The size array holds length at index 0, width at 1 and height at 2;
                            // put replaces any values already at those indices.
                            horns.put(0,length.shortValue());
                            horns.put(1,width.shortValue());
                            horns.put(2,height.shortValue());
                        }catch (Exception e){
                            System.out.println("ERROR AT: "+i+"_"+a+" Cause: "+e);
                        }finally {
                            schematicInputStream.close();
                            plan.close();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println("ADDED!: "+i);
            }
            System.out.println("ADDED!: "+"LAST");
            mCreateAndSaveFile(MJSONObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the whole asset. Returns null on an I/O error.
     */
    public String loadJSONFromAssets() {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open("document.json");
            byte[] buffer = IOUtils.toByteArray(is);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public void mCreateAndSaveFile(String params) {
        try {
            // Writes games/output.json under the external storage root, replacing any earlier file
            // of that name.
            FileWriter file = new FileWriter(Environment.getExternalStorageDirectory().toString()+"/games/output.json");
            file.write(params);
            file.flush();
            file.close();
            System.out.println("FILE: SAVED");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value stored under key; expected is not used, so the type is checked only by the
     * caller's cast. A missing key gives null, whose getValue throws inside the inner try in
     * create, where it is logged.
     */
    private static Tag getChildTag(Map<String, Tag> items, String key,
                                   Class<? extends Tag> expected) {
        return items.get(key);
    }


}
