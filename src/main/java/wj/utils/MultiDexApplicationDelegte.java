/*
 * Installs MultiDex for the given base context, so classes in secondary dex files can load.
 */
package wj.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

public class MultiDexApplicationDelegte {
    
    public void attachBaseContext(@NonNull Context base) {

        MultiDex.install(base);
    }
}
