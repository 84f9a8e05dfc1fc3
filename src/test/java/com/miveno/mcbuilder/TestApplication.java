package com.miveno.mcbuilder;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * The app's own Application for tests (robolectric.properties). Robolectric makes a new
 * Application for every test in one process, while Picasso keeps its singleton for the process,
 * so it is cleared before ApplicationClass.onCreate sets it again.
 */
public class TestApplication extends ApplicationClass {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
