/*
 * Application class with multidex support; onCreate adds nothing beyond the superclass.
 */
package net.dratavio.android.lib;

import android.support.multidex.MultiDexApplication;

public class DrataVioApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
