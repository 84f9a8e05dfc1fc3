/*
 * Replaces the content frame with a given fragment under a tag, with slide animations and a
 * back-stack entry, unless a fragment with that tag is already visible.
 */
package com.miveno.mcbuilder.service;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miveno.mcbuilder.R;

public class StaticMethods {

    private static String TAG = " StaticMethods";

    public static void openFragment(Fragment fragment, FragmentManager fragmentManager, String tag){

        try{

            Fragment fragmentCurrent = fragmentManager.findFragmentByTag(tag);

            // Returning when the tagged fragment is already visible avoids a duplicate transaction
            // and back-stack entry; a tagged fragment that is not visible is replaced.
            if(fragmentCurrent != null && fragmentCurrent.isVisible()){
                return;
            }

            else{
                fragmentManager
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_in_left,
                                R.anim.slide_in_right,
                                R.anim.slide_in_left,
                                R.anim.slide_in_right)
                        .replace(R.id.content_frame, fragment, tag)
                        .addToBackStack(null)
                        .commit();
            }

        } catch (Exception e){

            // Exceptions, such as committing after state has been saved, are only logged, and the
            // screen stays as it was.
            Log.i("ErrorLog", e.toString());
        }
    }

}
