package com.nortator.jinan.iotnetty.util;

public class BytesUtil {
    /**
     * Low byte first: index 0 holds bits 0-7. The datagrams copy the array back to front, so the
     * frame carries the value big-endian.
     */
    public static byte[] longToByteArray(long value) {
        byte[] arr = new byte[8];
        for (int i = 0; i < 8; i++) {
            arr[i] = (byte) (value >>> (8 * i));
        }
        return arr;
    }

    /**
     * Low byte first, like longToByteArray.
     */
    public static byte[] intToByteArray(int value) {
        byte[] arr = new byte[4];
        for (int i = 0; i < 4; i++) {
            arr[i] = (byte) (value >>> (8 * i));
        }
        return arr;
    }

    /**
     * Two uppercase hex digits per byte, no separators, e.g. {0x0A, 0x57} gives "0A57".
     */
    public static String bytesToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
