// Stand-in for the daemon-service library's ServiceUtils (uuxia.het.com.library): only what the app calls.
package uuxia.het.com.library.utils;

import android.os.Build;

public class ServiceUtils {

    public static int getSDKVersionNumber() {
        return Build.VERSION.SDK_INT;
    }
}
