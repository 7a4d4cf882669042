package oblevo.easytouchv.parser;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Utils {
    /**
     * Address of the promo list. By default it points at the stand-in server of stubs/promo
     * running on this machine (see README).
     */
    public static String strURLExitHalf = "http://localhost:8000/exit_apps.json";
    /** The last promo list received in this process; the exit screen shows it at once. */
    public static ArrayList<AppList> exitAppLists = new ArrayList<>();
    /** While false, the rate prompt is built but not shown. */
    public static boolean dialog = true;

    /** Gives 1 when nothing is stored, so a fresh install reaches the rate prompt. */
    public static int getPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 1);
    }

    public static void setPref(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setBoolPref(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
