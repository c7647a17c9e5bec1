/*
 * Checks whether a home-screen shortcut with the given title exists by querying several launcher
 * settings providers in turn. The first provider that returns at least one row with that title
 * ends the search with true. Providers that are absent or refuse access throw and are skipped, and
 * false means none matched.
 */
package com.fenvabex.sdk.promo.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ShortcutUtil
{
    // Launcher settings providers holding the home screen's shortcuts (needs READ_SETTINGS).
    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher.settings",
            "com.android.launcher2.settings",
            "com.android.launcher3.settings"
    };

    public static boolean isShortCutExist(Context context, String title)
    {
        ContentResolver resolver = context.getContentResolver();
        for(String authority : LAUNCHER_AUTHORITIES)
        {
            Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
            // try-with-resources closes each cursor, including on the early return.
            try(Cursor cursor = resolver.query(uri, new String[]{"title"}, "title=?", new String[]{title}, null))
            {
                if(cursor != null && cursor.getCount() > 0)
                {
                    return true;
                }
            }
            catch(Exception e)
            {
                // no such launcher, or no permission to read it
            }
        }
        return false;
    }
}
