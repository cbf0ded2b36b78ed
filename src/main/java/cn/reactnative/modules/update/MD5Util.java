/*
 * Computes the hex MD5 of the JS bundle, read either from the packaged asset or from the file path
 * stored in update preferences.
 */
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
            byte[] md5 = MessageDigest.getInstance("MD5").digest(in.readAllBytes());
            // Signum 1 makes the digest a positive number, and %032x pads it back to 32 hex digits
            // when leading bytes are zero.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // Any failure to open or read gives an empty string, which can never equal a 32-digit
            // digest.
            return "";
        }
    }
}
