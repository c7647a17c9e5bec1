/*
 * Application subclass that installs MultiDex before anything else loads, then initializes
 * UtilsManager once the application is created.
 */
package wj.utils;

import android.app.Application;
import android.content.Context;

import com.fenvabex.utils.UtilsManager;

public class BaseApplication extends Application {




    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDexApplicationDelegte delegte =  new MultiDexApplicationDelegte();
        // Runs right after the base context is attached, before onCreate, so classes in secondary
        // dex files resolve by then.
        delegte.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UtilsManager.getInstance().init(this);
    }
}
