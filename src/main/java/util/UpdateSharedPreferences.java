/*
 * Wraps the private preferences file named update, holding the downloaded bundle path and three
 * flags. Separate instances in different classes and threads read and write the same stored
 * values, so they share this state.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateSharedPreferences {
    private SharedPreferences sp;

    public UpdateSharedPreferences(Context context) {
        sp = context.getSharedPreferences("update", Context.MODE_PRIVATE);
    }

    /**
     * Before any write, firstTime reads true, firstTimeOK and newBundleType read false and the
     * bundle path reads empty.
     */
    public boolean getFirstTime() { return sp.getBoolean("firstTime", true); }
    public boolean getFirstTimeOK() { return sp.getBoolean("firstTimeOK", false); }
    public boolean getNewBundleType() { return sp.getBoolean("newBundleType", false); }
    public String getBundlePath() { return sp.getString("bundlePath", ""); }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a later
     * read in the same process sees the new value.
     */
    public void setFirstTime(boolean value) { sp.edit().putBoolean("firstTime", value).apply(); }
    public void setFirstTimeOK(boolean value) { sp.edit().putBoolean("firstTimeOK", value).apply(); }
    public void setNewBundleType(boolean value) { sp.edit().putBoolean("newBundleType", value).apply(); }
    public void setBundlePath(String value) { sp.edit().putString("bundlePath", value).apply(); }
}
