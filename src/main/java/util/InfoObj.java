/*
 * Holds the parsed info reply: an error flag, the update type and an optional patch with download
 * URL and MD5. Fields are package-private so HttpClientUtil, in the same package, fills them
 * directly.
 */
package util;

public class InfoObj {
    boolean error;
    WebObj webObj;
    PatchObj patchObj;

    public boolean getError() { return error; }
    public WebObj getWebObj() { return webObj; }
    public PatchObj getPatchObj() { return patchObj; }

    public static class WebObj {
        String updateType;
        public String getUpdateType() { return updateType; }
    }

    public static class PatchObj {
        String url, md5;
        public String getUrl() { return url; }
        public String getMd5() { return md5; }
    }
}
