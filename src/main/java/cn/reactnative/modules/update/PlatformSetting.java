/*
 * Holds the mutable info endpoint URL; the tests repoint it per server.
 */
package cn.reactnative.modules.update;

public class PlatformSetting {
    public static String InfoUrl = "http://localhost:8080/info";
}
