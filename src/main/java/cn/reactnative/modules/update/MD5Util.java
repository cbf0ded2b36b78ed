package cn.reactnative.modules.update;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import util.UpdateSharedPreferences;

public class MD5Util {
    public static String getMD5Checksum(Context context, boolean fromAssets) {
        try (InputStream in = fromAssets ? context.getAssets().open("index.android.bundle")
                : new FileInputStream(new UpdateSharedPreferences(context).getBundlePath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}
