/*
 * Loads the native library when the class loads, which binds the native bsPatch method.
 */
package pw.zalvitix.xftec.utils;

/**
 * 注意 这里的所有方法都是native方法
 */
public class JniUtils {

    static {
        System.loadLibrary("bsdff-path");
    }
    public static native  void bsPatch(String oldPath,String patchPath,String newPath);
}
