/*
 * Keeps a static handle to the running Application and, at process start, initializes the
 * GlobalParams singleton and installs the process-wide Picasso instance.
 */
package com.miveno.mcbuilder;

import android.app.Application;

import com.miveno.mcbuilder.data.GlobalParams;
import com.squareup.picasso.Picasso;

public class ApplicationClass extends Application {
    private static ApplicationClass applicationClass;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApp() returns null until this assignment runs.
        applicationClass =this;
        GlobalParams.getInstance().init(this);
        // Must run before any Picasso.get() call, because Picasso refuses to replace a singleton
        // that already exists.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }

    public static ApplicationClass getApp(){
        return applicationClass;
    }
}
