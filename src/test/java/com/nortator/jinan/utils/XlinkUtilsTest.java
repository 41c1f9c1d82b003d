/*
 * Tests XlinkUtils' byte conversions and bit flags. It also checks the host QR-code round trip:
 * getMac turns mid and pid into a mac, which is formatted with the qrcode_format string. The text
 * is parsed back as a JSON map with Gson, and the mid recovered from it must give the same mac.
 */
package com.nortator.jinan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nortator.jinan.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** XlinkUtils' byte helpers and the host QR code round trip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XlinkUtilsTest {

    @Test
    public void bytesAndStrings() {
        byte[] data = {0x12, (byte) 0xFF, (byte) 0xFE, 'H', 'i', 0, 'x'};
        // Two bytes are read high first and returned unsigned: FF FE gives 65534, and 12 FF gives
        // 0x12FF.
        assertEquals(65534, XlinkUtils.byte2Short(data, 1));
        assertEquals(0x12FF, XlinkUtils.byte2Short(data, 0));
        // subBytes takes H, i, 0, x, and the string ends at the zero byte, giving "Hi".
        assertEquals("Hi", XlinkUtils.byteToString(XlinkUtils.subBytes(data, 3, 4)));
        // firmware version bytes 01 23 -> "123"
        assertEquals("123", XlinkUtils.trimLeadingZeros(XlinkUtils.getHexBinString2(new byte[]{1, 0x23})));
        assertEquals("12 FF", XlinkUtils.getHexBinString(XlinkUtils.subBytes(data, 0, 2)));
        // The 16 hex digits become 8 bytes, read big-endian into 0x0102030405.
        assertEquals(0x0102030405L, XlinkUtils.byteArrayToLong(XlinkUtils.stringToByteArray("0000000102030405")));
    }

    @Test
    public void flagBits() {
        // The bit index comes first. Setting bit 7 on 0x01 gives 0x81.
        byte flags = XlinkUtils.setByteBit(7, (byte) 0x01, true);
        assertEquals((byte) 0x81, flags);
        assertTrue(XlinkUtils.readFlagsBit(flags, 7));
        assertTrue(XlinkUtils.readFlagsBit(flags, 0));
        assertFalse(XlinkUtils.readFlagsBit(flags, 1));
        // Clearing bit 0 of 0x81 leaves 0x80.
        assertEquals((byte) 0x80, XlinkUtils.setByteBit(0, flags, false));
    }

    @Test
    public void hostQrCodeGivesBackMidAndPid() {
        String mac = XlinkUtils.getMac("4328719365", "160");
        // The mid 4328719365 is 0x0102030405, which gives 000102030405 as 12 hex digits. The pid
        // 160 does not show in this mac.
        assertEquals("000102030405", mac);
        String qr = RuntimeEnvironment.getApplication().getString(R.string.qrcode_format, mac, "160");
        Map<String, String> map = new Gson().fromJson(qr, new TypeToken<Map<String, String>>() {
        }.getType());
        // AddHostActivity: "mid", or "midhex" padded to 8 bytes
        String mid = map.containsKey("mid") ? map.get("mid") : String.valueOf(
                XlinkUtils.byteArrayToLong(XlinkUtils.stringToByteArray("0000" + map.get("midhex"))));
        assertEquals("4328719365", mid);
        assertEquals("160", map.get("pid"));
        // Regenerating the mac from the recovered mid and pid closes the round trip.
        assertEquals(mac, XlinkUtils.getMac(mid, map.get("pid")));
    }
}
