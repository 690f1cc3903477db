package praga.helpers;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the phone is rooted: a test-keys build or an su binary / Superuser app in the
 * places rooting tools put them.
 */
public class RootChecker {

    private static final String[] ROOT_FILES = {
            "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su"};

    public boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
            return true;
        for (String path : ROOT_FILES) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
