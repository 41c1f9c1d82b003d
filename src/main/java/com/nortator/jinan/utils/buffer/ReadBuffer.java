/*
 * Each read returns data at the current offset and moves the offset past it. Reads are not checked
 * against the length, so reading past the end throws ArrayIndexOutOfBoundsException.
 */
package com.nortator.jinan.utils.buffer;

/**
 * Reads a byte array from a moving offset; shorts are unsigned and high byte first.
 */
public class ReadBuffer {
    private byte[] buffer;
    private int offset;

    public ReadBuffer(byte[] data, int offset) {
        this.buffer = data;
        // The first read takes place here, so a caller can skip a header.
        this.offset = offset;
    }

    public byte readByte() {
        return buffer[offset++];
    }

    public int readShort() {
        // For example, the bytes 0x01 0x02 give 1 * 256 + 2 = 258.
        int value = ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
        offset += 2;
        return value;
    }

    public byte[] readBytes(int len) {
        byte[] data = new byte[len];
        System.arraycopy(buffer, offset, data, 0, len);
        offset += len;
        return data;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Moves the read position anywhere, backwards or forwards.
     */
    public void setIndex(int index) {
        this.offset = index;
    }

    public byte[] array() {
        // Returns the whole backing array from index 0, not only the bytes after the offset.
        return buffer;
    }
}
