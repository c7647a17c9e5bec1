package com.fenvabex.sdk.promo.inter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;

/** The host's part: Robolectric binds no service, so bindService is handed the real download service. */
public final class DownloadServiceHost {

    private DownloadServiceHost() {
    }

    public static void register(Context context) {
        // A new service instance per call, so every registration hands out the binder of a fresh
        // service.
        LBInterApkDownloadService service = Robolectric.buildService(LBInterApkDownloadService.class).create().get();
        Intent bind = new Intent(context, LBInterApkDownloadService.class);
        // Keyed on this intent, so the code under test must bind with the same service class to
        // receive this binder.
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(context, LBInterApkDownloadService.class), service.onBind(bind));
    }
}
