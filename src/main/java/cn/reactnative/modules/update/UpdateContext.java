/*
 * Downloads a patch bundle on a worker thread and records it in update preferences, or undoes such
 * an install. setData must receive an info result with a patch before checkUpdate runs, since the
 * thread reads its URL and MD5. Both paths report through an update broadcast whose Tag is 0 for a
 * verified install, 1 for a failed or mismatched one and 2 for a notified rollback.
 */
package cn.reactnative.modules.update;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import util.InfoObj;
import util.UpdateSharedPreferences;

public class UpdateContext {
    private InfoObj infoObj;

    public void setData(InfoObj infoObj) {
        this.infoObj = infoObj;
    }

    public void checkUpdate(Context context) {
        new Thread() {
            @Override
            public void run() {
                String tag = "1";
                try (InputStream in = new URL(infoObj.getPatchObj().getUrl()).openStream()) {
                    File file = new File(context.getFilesDir(), "index.android.bundle");
                    File part = new File(file + ".part");
                    // Files.copy throws if the target exists, so a leftover part file is removed
                    // first.
                    part.delete();
                    // The copy goes to the part file and is renamed only after it completes, so a
                    // broken download leaves the previous bundle file in place.
                    Files.copy(in, part.toPath());
                    part.renameTo(file);
                    UpdateSharedPreferences sp = new UpdateSharedPreferences(context);
                    sp.setBundlePath(file.getPath());
                    sp.setFirstTime(false);
                    sp.setFirstTimeOK(false);
                    // The flag that makes the main activity load this file is set only when its
                    // MD5 matches the patch MD5.
                    sp.setNewBundleType(MD5Util.getMD5Checksum(context, false).equals(infoObj.getPatchObj().getMd5()));
                    tag = sp.getNewBundleType() ? "0" : "1";
                } catch (Exception e) {
                }
                // Failures leave the tag at 1 and still send the broadcast.
                context.sendBroadcast(new Intent("android.intent.action.update").putExtra("Tag", tag));
            }
        }.start();
    }

    public void Rollback(Context context, boolean notify) {
        UpdateSharedPreferences sp = new UpdateSharedPreferences(context);
        // Deletes the downloaded file and clears its path and flags, so the next start falls back
        // to the built-in bundle.
        new File(sp.getBundlePath()).delete();
        sp.setBundlePath("");
        sp.setFirstTime(true);
        sp.setFirstTimeOK(false);
        sp.setNewBundleType(false);
        if (notify) {
            context.sendBroadcast(new Intent("android.intent.action.update").putExtra("Tag", "2"));
        }
    }
}
