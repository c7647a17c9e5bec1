/*
 * Decides when to ask the user to rate the app and shows the rating dialog, keeping its state in
 * shared preferences. init picks a key suffix from the stored rate version, and every stored value
 * (rated, declined, launch count, base day) is read and written under key plus suffix, so a new
 * suffix starts every counter afresh. checkRatingOnStartup adds one launch on each call and shows
 * the prompt only when the user has neither rated nor declined, at least one whole day has passed
 * since the base day, and the count has reached three. The dialog's buttons then record rated or
 * declined, or reset the day and count for a later reminder.
 */
package wj.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import wj.utils.base.R;

public class WJRate {

    private static final String KEY_RATED = "rated";
    private static final String KEY_RATE_DECLINED = "rateDeclined";
    private static final String KEY_RATE_BASE_USES_DAY = "rateBaseUsesDay";
    private static final String KEY_RATE_USES_COUNT = "rateUsesCount";
    private static final String KEY_RATE_VERSION = "rateVersion";

    /**
     * Thresholds checked by checkRatingOnStartup: whole days since the base day and launches since
     * the last reset; a base day 25 hours ago with a count of 3 passes both.
     */
    private static final int RATE_UNTIL_DAYS = 1;
    private static final int RATE_UNTIL_COUNT = 3;

    private Context context;
    private String title;
    private String msg;
    private String rateUrl;
    /**
     * Stored rate version appended to every preference key by readValueStr and writeValueStr, so
     * each suffix keeps its own rated, declined, count and day values.
     */
    private String keySuffix;

    /**
     * Static so hidePromptDialog can dismiss the prompt without an instance; promptForRating
     * replaces it, so only the latest dialog is held.
     */
    private static Dialog ratePromptDialog = null;

    /** 显示一个应用评分的提示框</br>
     * 功能:<br>
     * 1.当程序启动时若联网而且未评分/拒绝评分都会提示用户进行评分(如果设置了多次后提示,将在设置后再提示)<br>
     * 2.根据宿主应用版本的不同提示评分(评分后不会再提示)<br>
     * 3.当用户点击'稍后提示'时,隔1天且再启动3次后再次提示用户评分<br>
     * @param context Activity的上下文
     * @param title 提示性标题
     * @param msg 要提示用户的评分内容
     * @param rateUrl 要打开的应用评分的URL
     * @param bnewVersionRateAgain 如果遇到新版应用是否弹出评分提示
     */
    public static WJRate sharedRate(Context context,
                                    String title,
                                    String msg,
                                    String rateUrl,
                                    boolean bnewVersionRateAgain) {

        // A new instance is built on every call; only the dialog reference is shared between
        // instances.
        final WJRate _sharedRate = new WJRate();
        _sharedRate.init(context, title, msg, rateUrl, bnewVersionRateAgain);
        return _sharedRate;
    }

    public static void hidePromptDialog() {
        if (ratePromptDialog != null) {
            ratePromptDialog.dismiss();
            ratePromptDialog = null;
        }
    }

    private WJRate() {
    }

    private void init(Context context,
                      String title,
                      String msg,
                      String rateUrl,
                      boolean bnewVersionRateAgain) {

        this.context = context;
        this.title = title;
        this.msg = msg;
        this.rateUrl = rateUrl;

        String currVersion = WJUtils.getThisAppVersionName();

        String rateVersion = WJUtils.readSharedPreferences(KEY_RATE_VERSION);
        // Empty stored version means first run, so the current version is saved. With a different
        // stored version, it is replaced only when bnewVersionRateAgain is true; otherwise the old
        // suffix stays and earlier rated or declined answers still apply. Example: stored 1.0,
        // current 1.1, flag true gives suffix 1.1, and every counter starts from its default.
        if ("".equals(rateVersion)) {
            rateVersion = currVersion;
            WJUtils.writeSharedPreferences(KEY_RATE_VERSION, rateVersion);
        } else if (!rateVersion.equals(currVersion)) {
            if(bnewVersionRateAgain) {
                rateVersion = currVersion;
                WJUtils.writeSharedPreferences(KEY_RATE_VERSION, rateVersion);
            }
        }

        this.keySuffix = rateVersion;
        WJLog.LOGD("rateSuffix:" + keySuffix);
    }

    /** 在程序启动事件中调用此方法来判断是否需要评价
     */
    public void checkRatingOnStartup() {

        // The count is saved before the network check, so launches without internet still count
        // toward the threshold.
        int usesCount = getUsesCount();
        usesCount += 1;
        setUsesCount(usesCount);

        // On the first call under a suffix this also stores now as the base day, so the day
        // threshold starts counting from that launch.
        int usesDays = getUsesDays();

        boolean rated = isRated();
        boolean declined = isDeclined();

        // Offline launches never show the prompt, though they were counted above.
        if (!WJUtils.isInternetConnected()) {
            return;
        }

        // Runs at most once; each break leaves early and logs why the prompt is skipped.
        while (true) {
            if (rated) {
                WJLog.LOGD("rate is rated");
                break;
            }
            if (declined) {
                WJLog.LOGD("rate is declined");
                break;
            }
            if (usesDays < RATE_UNTIL_DAYS) {
                WJLog.LOGD("rate wait days");
                break;
            }
            if (usesCount < RATE_UNTIL_COUNT) {
                WJLog.LOGD("rate wait count");
                break;
            }
            promptForRating();
            break;
        }
    }

    public void promptForRating() {
        // Dismisses any earlier prompt first, so repeated calls do not stack dialogs.
        hidePromptDialog();
        WJLog.LOGD("rate show rate dialog");

        // An empty title is passed as null so no title is shown; the three button labels come from
        // string resources.
        ratePromptDialog = new AlertDialog.Builder(context)
                .setTitle("".equals(title) ? null : title)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.rate_dialog_rateitnow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Once set, checkRatingOnStartup stops at its first check for this
                                // suffix.
                                setRated(true);

                                WJUtils.openURL(rateUrl);
                                WJLog.LOGD("rate openrateurl:" + rateUrl);
                            }
                        })
                .setNeutralButton(context.getResources().getString(R.string.rate_dialog_later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Restarts both thresholds from now, so the prompt returns after
                                // at least one day and three more counted launches; the flags are
                                // cleared so neither blocks it.
                                Date today = new Date();
                                setBaseUsesDay(today);
                                setUsesCount(0);
                                setDeclined(false);
                                setRated(false);

                                WJLog.LOGD("rate remind me later");
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.rate_dialog_nothanks),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Stops every later prompt under this suffix; only a new suffix
                                // from a new version with bnewVersionRateAgain brings it back.
                                setDeclined(true);

                                WJLog.LOGD("rate set to declined");
                            }
                        })
                .create();
        ratePromptDialog.show();
    }

    /**
     * rated
     */
    private boolean isRated() {
        // Stored as the text 1 or 0; any other value, or a missing key, means not rated.
        int rated = readValueInt(KEY_RATED, 0);
        return rated == 1;
    }

    private void setRated(boolean rated) {
        int ratedInt = 0;
        if (rated) {
            ratedInt = 1;
        }
        writeValueInt(KEY_RATED, ratedInt);
    }

    /**
     * declined
     */
    private boolean isDeclined() {
        int declined = readValueInt(KEY_RATE_DECLINED, 0);
        return declined == 1;
    }

    private void setDeclined(boolean declined) {
        int declinedInt = 0;
        if (declined) {
            declinedInt = 1;
        }
        writeValueInt(KEY_RATE_DECLINED, declinedInt);
    }

    /**
     * base used day
     */
    private int getUsesDays() {
        // Whole days since the base day, truncated: 47 hours gives about 1.96 days, returned as 1.
        // A missing or unparsable base day is set to now and gives 0.
        Date today = new Date();
        Date basedays = readValueDate(KEY_RATE_BASE_USES_DAY);
        if (basedays == null) {
            basedays = today;
            setBaseUsesDay(basedays);
        }

        double millis = today.getTime() - basedays.getTime();

        double minutes = millis / 1000.0f / 60.0f;
        double hours = minutes / 60.0f;
        double days = hours / 24.0f;

        return (int) days;
    }

    private void setBaseUsesDay(Date basedays) {
        writeValueDate(KEY_RATE_BASE_USES_DAY, basedays);
    }

    /**
     * uses count
     */
    private int getUsesCount() {
        return readValueInt(KEY_RATE_USES_COUNT, 0);
    }

    private void setUsesCount(int count) {
        writeValueInt(KEY_RATE_USES_COUNT, count);
    }

    private String readValueStr(String key, String defValue) {
        // For example, rateUsesCount with suffix 1.2 is stored as rateUsesCount1.2.
        String vkey = key + keySuffix;

        return WJUtils.readSharedPreferences(vkey,
                defValue);
    }

    private int readValueInt(String key, int defValue) {
        // A missing key yields the text 0, so 0; only non-numeric stored text falls back to
        // defValue.
        final String value = readValueStr(key, "0");
        int result = defValue;

        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
        }

        return result;
    }

    private Date readValueDate(String key) {
        Date result = null;

        // Empty or unparsable text returns null, which getUsesDays treats as no base day yet.
        final String value = readValueStr(key, "");
        if (!"".equals(value)) {
            try {
                SimpleDateFormat s = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                result = s.parse(value);
            } catch (ParseException e) {
            }
        }

        return result;
    }

    private void writeValueStr(String key, String value) {
        String vkey = key + keySuffix;

        WJUtils.writeSharedPreferences(vkey, value);
    }

    private void writeValueInt(String key, int value) {
        String vstr = String.valueOf(value);
        writeValueStr(key, vstr);
    }

    private void writeValueDate(String key, Date date) {
        // Second precision in the device's default time zone, the same pattern readValueDate
        // parses.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String vstr = s.format(date);

        writeValueStr(key, vstr);
    }
}
