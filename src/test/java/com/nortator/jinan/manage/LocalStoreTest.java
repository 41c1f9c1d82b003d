/*
 * Tests the manage singletons, which keep their state in static fields shared across tests. Each
 * test therefore starts by clearing HostManage and DeviceManage and dropping the cached
 * DeviceLocalManage. HostManage tests cover deletion and the current host. DeviceLocalManage
 * lookups follow HostManage's current mac. ReceivePacketManage is fed command-0x03 frames built
 * through MessagePackage, and the resulting broadcasts are read back from the Robolectric
 * application.
 */
package com.nortator.jinan.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.bena.Device;
import com.nortator.jinan.bena.Host;
import com.nortator.jinan.bena.XDevice;
import com.nortator.jinan.constant.Constant;
import com.nortator.jinan.iotnetty.datagram.MessagePackage;
import com.nortator.jinan.utils.XTGlobals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** HostManage's stored hosts, DeviceLocalManage's rows per host, ReceivePacketManage's device list. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    @Before
    public void fresh() {
        HostManage.getInstance().clearAllDevice();
        DeviceManage.getInstance().clearAllDevice();
        // Nulls the static singleton by reflection, so rows written under a mac in an earlier test
        // are not carried into this one.
        ReflectionHelpers.setStaticField(DeviceLocalManage.class, "deviceLocalManage", null);
    }

    private static Host host(String mac) {
        XDevice xDevice = new XDevice();
        xDevice.setMacAddress(mac);
        return new Host(xDevice);
    }

    private static Device device(int id, String name) {
        Device device = new Device();
        device.setDeviceID(id);
        device.setName(name);
        return device;
    }

    @Test
    public void deletedHostsStayDeletedAndTheNextOneBecomesCurrent() {
        HostManage hosts = HostManage.getInstance();
        Host a = host("00000000000A"), b = host("00000000000B"), c = host("00000000000C");
        hosts.addHost(a);
        hosts.addHost(b);
        hosts.addHost(c);
        hosts.setCurrentHost(a);
        hosts.deleteHost(c);   // not the current one
        // Deleting a host also removes the property stored in XTGlobals under its mac.
        assertFalse(XTGlobals.getAllProperty().containsKey("00000000000C"));
        hosts.deleteHost(a);   // the current one
        // With c already deleted, b is the only host left and becomes current.
        assertSame(b, hosts.getCurrentHost());
        assertFalse(XTGlobals.getAllProperty().containsKey("00000000000A"));
    }

    @Test
    public void twoHostsKeepTheirOwnDeviceOfTheSameId() {
        HostManage hosts = HostManage.getInstance();
        DeviceLocalManage devices = DeviceLocalManage.getInstance();
        // DeviceLocalManage files rows under the current mac, so the same id 1 is stored once for
        // each host.
        hosts.setCurrentMac("00000000000A");
        devices.addDevice(device(1, "Front door"));
        hosts.setCurrentMac("00000000000B");
        devices.addDevice(device(1, "Hall"));
        assertEquals("Hall", devices.getDevice(1).getName());
        // The update applies only to host B's row. Switching back to A still shows "Front door".
        devices.updateDevice(device(1, "Garage"));
        assertEquals("Garage", devices.getDevice(1).getName());
        hosts.setCurrentMac("00000000000A");
        assertEquals("Front door", devices.getDevice(1).getName());
    }

    /** A pass-through reply of this type with this payload, as the host sends it. */
    private static void reply(int type, int... payload) {
        // Bytes 0 to 4 stay zero, byte 5 is the reply type and byte 6 the message id, where
        // PacketParse reads them. The payload starts at byte 7.
        byte[] data = new byte[7 + payload.length];
        data[5] = (byte) type;
        data[6] = 1;
        for (int i = 0; i < payload.length; i++) data[7 + i] = (byte) payload[i];
        ReceivePacketManage.getInstance().dispatchPacket(new MessagePackage((byte) 0x03, data).getPackage());
    }

    /** The device-list broadcasts so far. */
    private static List<Intent> listBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(MyApp.getApp()).getBroadcastIntents())
            if (Constant.BROADCAST_DEVICE_GETDLIST.equals(i.getAction())) sent.add(i);
        return sent;
    }

    @Test
    public void theDeviceListIsAnnouncedOnceItsLastDeviceArrives() {
        // A second identical round checks that the list is announced again rather than only the
        // first time.
        for (int round = 1; round <= 2; round++) {
            reply(58, 0, 0, 2, 0, 5, 0, 6);   // online: two devices, 5 and 6
            reply(49, 0, 0, 0, 0, 0x10, 0x0E, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);   // the host's entry
            for (int id = 5; id <= 6; id++) {
                // An entry is 36 bytes, and only its id and type are set. Every other field is
                // zero.
                int[] entry = new int[1 + 5 + 30];
                entry[2] = id;   // id, flag 0, type 1, rights, group, icon, mac, short address, name
                entry[5] = 1;
                reply(49, entry);
                // After device 5 of two has arrived, this round's broadcast has not yet been sent.
                if (id == 5) assertEquals(round - 1, listBroadcasts().size());
            }
            List<Intent> sent = listBroadcasts();
            assertEquals(round, sent.size());
            // Each round adds exactly one broadcast, and it carries device 6, the last id the
            // online reply listed.
            assertEquals(6, ((Device) sent.get(round - 1).getSerializableExtra(Constant.EXTRA_DATA)).getDeviceID());
        }
    }
}
