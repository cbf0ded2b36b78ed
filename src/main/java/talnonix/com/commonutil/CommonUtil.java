package talnonix.com.commonutil;

public class CommonUtil {
    // as in the package name
    public static String appId = "3403";
}
