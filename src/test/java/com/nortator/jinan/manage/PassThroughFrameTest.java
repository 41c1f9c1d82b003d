/*
 * Checks the byte order of WriteBuffer and ReadBuffer, then compares the pass-through frame with
 * MessagePackage under command 0x03. CmdManage.byteEnCode must produce a frame identical to
 * MessagePackage's own. PacketParse must recover type, message id and payload from such a frame.
 * That frame's data is five zero bytes, the type, the message id and the payload.
 */
package com.nortator.jinan.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nortator.jinan.bena.PacketParse;
import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.utils.buffer.ReadBuffer;
import com.nortator.jinan.utils.buffer.WriteBuffer;

import io.netty.buffer.Unpooled;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Buffers and the pass-through frame of CmdManage / PacketParse, checked against MessagePackage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassThroughFrameTest {

    @Test
    public void buffersWriteAndReadBigEndian() {
        WriteBuffer inner = new WriteBuffer(2);
        inner.writeShort(0xFFFE);
        WriteBuffer wb = new WriteBuffer(6);
        // The buffer is fixed at 6 bytes, and only 4 are written. size() still reports 6, and the
        // last two bytes stay zero.
        wb.writeByte(0x1AB);
        // writeByte keeps only the low 8 bits, so 0x1AB is stored as 0xAB. writeBytes then copies
        // the inner buffer's FF FE.
        wb.writeBytes(inner);
        wb.writeBytes(new byte[]{7});
        assertEquals(6, wb.size());
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xFF, (byte) 0xFE, 7, 0, 0}, wb.array());
        assertEquals((byte) 0xFE, wb.getByte(2));

        // Reading starts at offset 1, so the short is FF FE, returned unsigned as 65534. The byte
        // 7 follows, leaving the offset at 4.
        ReadBuffer rb = new ReadBuffer(wb.array(), 1);
        assertEquals(0xFFFE, rb.readShort());
        assertEquals(7, rb.readByte());
        assertEquals(4, rb.getOffset());
        // setIndex rewinds to an absolute position, here the start, for the reads that follow.
        rb.setIndex(0);
        assertEquals((byte) 0xAB, rb.readByte());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE}, rb.readBytes(2));
    }

    @Test
    public void byteEnCodeBuildsAMessagePackageFrameWithCommand3() {
        WriteBuffer payload = new WriteBuffer(5);
        payload.writeByte(0);
        payload.writeShort(0);
        payload.writeShort(0x2001);
        byte[] frame = CmdManage.byteEnCode(0x37, payload).array();

        // 18 bytes = head 1 + length 2 + command 1 + data 12 (5 zeros, type, message id, 5 payload
        // bytes) + checksum 1 + tail 1.
        assertEquals(18, frame.length);
        MessagePackage in = new MessagePackage(Unpooled.wrappedBuffer(frame));
        assertEquals(0x03, in.getCommand());
        byte[] data = in.getData();
        assertArrayEquals(new byte[5], Arrays.copyOfRange(data, 0, 5));
        assertEquals(0x37, data[5]);
        assertArrayEquals(payload.array(), Arrays.copyOfRange(data, 7, data.length));
        // same length field, checksum and tail as MessagePackage writes them
        assertArrayEquals(frame, new MessagePackage((byte) 0x03, data).getPackage());
    }

    @Test
    public void packetParseReadsAReplyFrame() {
        // The reply data is five zeros, type 0x39, message id 12, then the payload 00 00 81.
        byte[] reply = {0, 0, 0, 0, 0, 0x39, 12, 0, 0x00, (byte) 0x81};
        PacketParse parse = new PacketParse(new MessagePackage((byte) 0x03, reply).getPackage());
        assertTrue(parse.isParse);
        assertEquals(0x39, parse.type);
        assertEquals(12, parse.msgId);
        // parse.data starts at the type byte, and its readBuffer reads over the same 5 bytes.
        // Index 2 is therefore the first payload byte.
        assertArrayEquals(Arrays.copyOfRange(reply, 5, reply.length), parse.data);
        parse.readBuffer.setIndex(2);
        assertEquals(0, parse.readBuffer.readByte());
        // The short 0x0081 is returned unsigned, as 0x81.
        assertEquals(0x81, parse.readBuffer.readShort());
        // The offset equal to the array length shows that the byte and the short consumed the
        // whole payload.
        assertEquals(parse.readBuffer.array().length, parse.readBuffer.getOffset());

        // a server-link command is not a pass-through reply
        assertEquals(false, new PacketParse(new MessagePackage((byte) 0x04, reply).getPackage()).isParse);
    }
}
