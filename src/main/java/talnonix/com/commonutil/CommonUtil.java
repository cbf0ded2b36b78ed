/*
 * Holds a single mutable static application id, stored as a string.
 */
package talnonix.com.commonutil;

public class CommonUtil {
    public static String appId = "3403";
}
