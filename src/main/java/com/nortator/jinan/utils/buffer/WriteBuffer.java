package com.nortator.jinan.utils.buffer;

/**
 * A fixed-size byte array filled from the front. size() is the capacity, not the bytes written;
 * unwritten bytes stay 0.
 */
public class WriteBuffer {
    private byte[] buffer;
    private int index;

    public WriteBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public void writeByte(int value) {
        buffer[index++] = (byte) value;
    }

    /**
     * Two bytes, high byte first.
     */
    public void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    public void writeBytes(byte[] data) {
        System.arraycopy(data, 0, buffer, index, data.length);
        index += data.length;
    }

    /**
     * Copies the other buffer's whole array.
     */
    public void writeBytes(WriteBuffer wb) {
        writeBytes(wb.array());
    }

    public int size() {
        return buffer.length;
    }

    public byte getByte(int i) {
        return buffer[i];
    }

    public byte[] array() {
        return buffer;
    }
}
