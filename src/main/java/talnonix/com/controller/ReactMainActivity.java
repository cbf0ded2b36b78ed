/*
 * Picks the bundle to start: the downloaded file only when it passed the MD5 check, recording that
 * it launched, else null for the packaged asset.
 */
package talnonix.com.controller;

import com.facebook.react.ReactActivity;

import util.UpdateSharedPreferences;

public class ReactMainActivity extends ReactActivity {
    @Override
    protected String getJSBundleFile() {
        UpdateSharedPreferences sp = new UpdateSharedPreferences(this);
        if (sp.getNewBundleType()) {
            sp.setFirstTimeOK(true);
            return sp.getBundlePath();
        }
        return null;
    }
}
