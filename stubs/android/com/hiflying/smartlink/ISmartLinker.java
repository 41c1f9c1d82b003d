// Stand-in for the Wi-Fi pairing SDK (com.hiflying.smartlink): the linker the app drives.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {

    void setOnSmartLinkListener(OnSmartLinkListener listener);

    /**
     * Sends the Wi-Fi ssid and password to the host being paired and waits for its answer.
     */
    void start(Context context, String password, String... ssid) throws Exception;

    void stop();
}
