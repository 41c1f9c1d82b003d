/*
 * Callback interface whose single method receives an integer packet type.
 */
package com.nortator.jinan.manage;

public interface PacketListener {
    
    void onReceive(int type);
}
