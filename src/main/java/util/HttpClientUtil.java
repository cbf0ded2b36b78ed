/*
 * Queries the info endpoint with the app id and current bundle MD5 and parses the JSON reply into
 * an InfoObj.
 */
package util;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class HttpClientUtil {
    public InfoObj getInfo(String url, String appWebId, String md5) {
        InfoObj infoObj = new InfoObj();
        try (InputStream in = new URL(url + "?appWebId=" + appWebId + "&md5=" + md5).openStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes()));
            infoObj.webObj = new InfoObj.WebObj();
            infoObj.webObj.updateType = json.getJSONObject("webObj").getString("updateType");
            // The patch section is optional; without it getPatchObj returns null.
            JSONObject patch = json.optJSONObject("patchObj");
            if (patch != null) {
                infoObj.patchObj = new InfoObj.PatchObj();
                infoObj.patchObj.url = patch.getString("url");
                infoObj.patchObj.md5 = patch.getString("md5");
            }
        } catch (Exception e) {
            // Any network or parse failure, including a missing webObj, sets error and still
            // returns the object, which may be half filled.
            infoObj.error = true;
        }
        return infoObj;
    }
}
