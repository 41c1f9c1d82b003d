/*
 * Tests the byte layouts of the server-link frame and its datagrams. Outgoing *OutInfo objects
 * build a datagram and wrap it in a MessagePackage frame with their command. MessagePackage also
 * parses a received frame back into command and data. Incoming *InInfo classes parse raw datagram
 * arrays. Inputs that are too short, or whose declared length runs past the end, throw.
 */
package com.nortator.jinan.iotnetty.datagram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.netty.buffer.Unpooled;

import java.util.Arrays;

import org.junit.Test;

/** The server-link frame and the datagrams carried in it (issues 2 and 4). */
public class DatagramTest {
    /**
     * Narrows each int to a byte, so values such as 0xAA can be listed without casts.
     */
    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void frameOfTheWorkedExampleIsWrittenAndReadBack() {
        // The frame is laid out as head 0xAA, a length of 0x0009, command 0x50, six data bytes,
        // checksum 0x57 and tail 0x55. The length 9 counts command (1) + data (6) + checksum (1) +
        // tail (1). The value 0x57 equals the XOR of the bytes from the length field through the
        // data.
        byte[] frame = b(0xAA, 0x00, 0x09, 0x50, 0x05, 0x01, 0x00, 0x01, 0x01, 0x0A, 0x57, 0x55);
        EndpointDataInfo get = new EndpointDataInfo(1, (byte) 1, (byte) 0x0A);
        assertArrayEquals(frame, new AppToMcuOutInfo((byte) 5, SubCommandConstant.GET_ENDPOINTDATA, get)
                .getMessagePackage().getPackage());
        MessagePackage in = new MessagePackage(Unpooled.wrappedBuffer(frame));
        assertEquals(0x50, in.getCommand());
        // The data carries the message id 5, the GET subcommand byte 0x01, the id 0x0001 high byte
        // first, then the two single-byte fields.
        assertArrayEquals(b(0x05, 0x01, 0x00, 0x01, 0x01, 0x0A), in.getData());
        assertEquals("05010001010A", in.getPackageDataString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void frameShorterThanSixBytesIsRejected() {
        // These five bytes hold head, length, command and tail, which is one short of the six the
        // constructor requires.
        new MessagePackage(Unpooled.wrappedBuffer(b(0xAA, 0x00, 0x03, 0x20, 0x55)));
    }

    @Test
    public void outgoingDatagramLayouts() {
        EndpointDataInfo set = new EndpointDataInfo(0x0102, (byte) 1, (byte) 0x0A, b(0x11, 0x22));
        // A SET datagram is the message id, subcommand 2, the two-byte id, the two single-byte
        // fields, a two-byte value length (2), then the value.
        assertArrayEquals(b(7, 2, 0x01, 0x02, 1, 0x0A, 0x00, 0x02, 0x11, 0x22),
                new AppToMcuOutInfo((byte) 7, SubCommandConstant.SET_ENDPOINTDATA, set).getDatagram());

        // mid 0x0102030405 and pid 0x0A0B0C0D go out high byte first at 17..24 and 25..28
        MachineBindingOutInfo bind = new MachineBindingOutInfo((byte) 3, "4328719365", "u", "168496141");
        byte[] d = bind.getDatagram();
        // 29 bytes = 1 message id + 16 zero bytes + 8 for the mid + 4 for the pid. The mid
        // 4328719365 (0x0102030405) needs 5 bytes, so 3 leading zeros pad it to 8.
        assertEquals(29, d.length);
        assertEquals(3, d[0]);
        assertArrayEquals(new byte[16], Arrays.copyOfRange(d, 1, 17));
        assertArrayEquals(b(0, 0, 0, 1, 2, 3, 4, 5, 0x0A, 0x0B, 0x0C, 0x0D), Arrays.copyOfRange(d, 17, 29));
        assertEquals(0x01, bind.getMessagePackage().getCommand());

        HeartbeatOutInfo beat = new HeartbeatOutInfo((byte) 9, "tok");
        // The heartbeat datagram is the message id, a 0 byte, then the token's characters.
        assertArrayEquals(b(9, 0, 't', 'o', 'k'), beat.getDatagram());
        assertEquals(0x70, beat.getMessagePackage().getCommand());
    }

    @Test
    public void incomingDatagramsAreParsed() {
        HeartbeatInInfo beat = new HeartbeatInInfo(b(4, 1));
        // The heartbeat reply is read positionally, with the id at byte 0 and the status at byte
        // 1.
        assertEquals(4, beat.getId());
        assertEquals(1, beat.getStatus());
        byte[] bound = new byte[18];
        bound[0] = 2; bound[1] = 3; bound[17] = 0x7F;
        MachineBindingInInfo bind = new MachineBindingInInfo(bound);
        assertEquals(3, bind.getStatus());
        // The admin info is the 16 bytes after the status, so its index 15 is byte 17 of the
        // input.
        assertEquals(0x7F, bind.getAdminInfo()[15]);

        // Layout: message id, status 0, id 0x000C = 12, the two single-byte fields, length 0x0002,
        // then the value AA BB.
        SubGetEndpointDataInInfo got = new SubGetEndpointDataInInfo(b(1, 0, 0x00, 0x0C, 1, 0x0A, 0x00, 0x02, 0xAA, 0xBB));
        assertEquals(0, got.getStatus());
        assertEquals(12, got.getEndpointDataInfo().getId());
        assertArrayEquals(b(0xAA, 0xBB), got.getEndpointDataInfo().getDataValue());
        // An upload has no status byte, so the id 0x0064 = 100 follows the first byte directly,
        // and its length 1 covers the single value byte 5.
        SubUpEndpointDataInInfo up = new SubUpEndpointDataInInfo(b(3, 0x00, 0x64, 0, 0x0A, 0x00, 0x01, 5));
        assertEquals(100, up.getEndpointDataInfo().getId());
        assertArrayEquals(b(5), up.getEndpointDataInfo().getDataValue());
    }

    /**
     * Matches the exception class exactly, so a subclass of the expected type fails too. Errors
     * and checked exceptions are not caught here.
     */
    private static void assertThrows(Class<? extends RuntimeException> type, Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
            return;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void tooShortIncomingDatagramsThrow() {
        assertThrows(ArrayIndexOutOfBoundsException.class, new Runnable() {
            // One byte leaves no status byte to read, so the index goes out of bounds.
            public void run() { new HeartbeatInInfo(b(4)); } });
        assertThrows(ArrayIndexOutOfBoundsException.class, new Runnable() {
            // Seventeen bytes end before index 17, where the last admin-info byte is read.
            public void run() { new MachineBindingInInfo(new byte[17]); } });
        assertThrows(IllegalArgumentException.class, new Runnable() {
            // Seven bytes are one short of the eight that precede the value in the reply layout
            // parsed above.
            public void run() { new SubGetEndpointDataInInfo(new byte[7]); } });
        assertThrows(IllegalArgumentException.class, new Runnable() {
            // The length field declares 3 value bytes, but only one (9) follows.
            public void run() { new SubSetEndpointDataInInfo(b(2, 0, 0, 1, 1, 0x0A, 0x00, 0x03, 9)); } });
        assertThrows(IllegalArgumentException.class, new Runnable() {
            // Six bytes are one short of the seven an upload has before its value.
            public void run() { new SubUpEndpointDataInInfo(new byte[6]); } });
    }
}
