/*
 * Checks the value behaviour of the bena model classes under Robolectric with a plain Application.
 * After cloning an AlarmNumber, changing the copy's fields must leave the original untouched. Two
 * Hosts built from one XDevice, two HostPasswords with one mac, and two SubscribeUsers with one
 * deviceId must each collapse to a single HashSet entry. Java serialization of SubscribeUsers must
 * reach its ListEntity items without throwing.
 */
package com.nortator.jinan.bena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Clones keep their own numbers, equal objects hash alike, users serialize with their list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BenaCopyAndEqualityTest {

    @Test
    public void aClonesNumbersArePlainCopies() {
        AlarmNumber original = new AlarmNumber();
        original.setNo1("13800138000");
        original.setHostPassword("1234");
        // Each field is changed on the copy only, so the original's getters show whether clone
        // shared any state with it.
        AlarmNumber copy = original.clone();
        copy.setNo1("999");
        copy.setHostPassword("5678");
        assertEquals("13800138000", original.getShowTextNo1());
        assertEquals("1234", original.getShowTextPw());
        assertEquals("999", copy.getShowTextNo1());
        assertEquals("5678", copy.getShowTextPw());
    }

    @Test
    public void equalHostsPasswordsAndUsersAreOneInASet() {
        XDevice xDevice = new XDevice();
        xDevice.setMacAddress("0000055D4A81");
        Set<Object> set = new HashSet<>();
        set.add(new Host(xDevice));
        // A fresh Host is looked up, so this holds only if equals and hashCode both agree for
        // Hosts over the same XDevice.
        assertTrue(set.contains(new Host(xDevice)));

        HostPassword a = new HostPassword(), b = new HostPassword();
        a.setMac("0000055D4A81");
        b.setMac("0000055D4A81");
        set.add(a);
        assertTrue(set.contains(b));

        SubscribeUsers u = new SubscribeUsers(), v = new SubscribeUsers();
        u.deviceId = v.deviceId = 7;
        set.add(u);
        assertTrue(set.contains(v));
        // Three entries: a and b merged, u and v merged, and the host, password and users remained
        // distinct from each other.
        assertEquals(3, set.size());
    }

    @Test
    public void usersSerializeWithTheirUserList() throws Exception {
        SubscribeUsers users = new SubscribeUsers();
        SubscribeUsers.ListEntity user = new SubscribeUsers.ListEntity();
        user.setEmail("user@example.com");
        ArrayList<SubscribeUsers.ListEntity> list = new ArrayList<>();
        list.add(user);
        users.setUserList(list);
        // ObjectOutputStream throws NotSerializableException if any reachable object is not
        // Serializable, so completing without an exception is the check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(users);
    }
}
