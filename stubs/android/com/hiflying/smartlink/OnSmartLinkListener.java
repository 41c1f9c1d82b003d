// Stand-in for the Wi-Fi pairing SDK (com.hiflying.smartlink): the linker's callbacks.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
