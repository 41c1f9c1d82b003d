/*
 * Keeps three 10-byte digit fields (no1, no2, no3) and a 3-byte hostPassword as packed decimal
 * digits, two per byte, right-aligned with 0xFF filling unused bytes, plus a ring time and a
 * ring-enable flag. The String setters strip non-digits and pack through String2Bytes into the
 * existing arrays, and the getShowText methods unpack that layout back into digit strings.
 * clearStatus returns every field except ringEnable to the constructor's all-0xFF state. clone
 * copies all four arrays so a copy can be edited without touching the original.
 */
package com.nortator.jinan.bena;

public class AlarmNumber extends Device implements Cloneable{
    private byte[] no1 = new byte[10];
    private byte[] no2 = new byte[10];
    private byte[] no3 = new byte[10];
    private byte[] hostPassword = new byte[3];
    /**
     * The -1 is always overwritten by the constructor with 0x00FF, the value getRingTime treats as
     * unset.
     */
    private int ringTime = -1;
    private boolean ringEnable;

    public AlarmNumber() {
        super();
        for (int i = 0; i < no1.length; i++) {
            no1[i] = (byte) 0xff;
            no2[i] = (byte) 0xff;
            no3[i] = (byte) 0xff;
        }
        for (int i = 0; i < hostPassword.length; i++) {
            hostPassword[i] = (byte) 0xff;
        }
        ringTime = 0x00ff;
    }

    public int getRingTime() {
        // Only 0x00FF counts as unset (the constructor and clearStatus set it); it is replaced by 3
        // and stored back. Any other value is returned unchanged.
        if (ringTime == 0x00ff) ringTime = 0x0003;
        return ringTime;
    }

    public void setRingTime(int ringTime) {
        this.ringTime = ringTime;
    }

    public boolean isRingEnable() {
        return ringEnable;
    }

    public void setRingEnable(boolean ringEnable) {
        this.ringEnable = ringEnable;
    }

    public byte[] getNo1() {
        return no1;
    }

    /**
     * Skips 0xFF filler bytes. A byte above 0x99, such as the 0xF1 that String2Bytes writes for an
     * odd leading digit, yields only its low nibble. Any other byte yields two hex digits, so
     * FF..FF F1 23 45 reads back as "12345", and an all-0xFF array gives "".
     */
    public String getShowTextNo1() {
        StringBuilder number1 = new StringBuilder();
        for (int i = 0; i < no1.length; i++) {
            int bcd = no1[i] & 0xff;
            if (bcd == 0xff) {
                continue;
            }
            if (bcd > 0x99) {
                number1.append(Integer.toHexString(bcd & 0x0f));
            } else {
                number1.append(String.format("%02X", bcd));
            }
        }
        if (number1.length() == 0) return "";
        return "" + number1.toString();
    }

    public void setNo1(byte[] no1) {
        this.no1 = no1;
    }

    /**
     * Writes into the current no1 array in place, so an array handed out by getNo1 changes too; a
     * clone has arrays of its own.
     */
    public void setNo1(String no1) {
        byte[] data = no1.length() > 20 ? new byte[10] : new byte[(int) Math.ceil(no1.length() / 2.0)];
        this.no1 = String2Bytes(no1, data.length, this.no1);
    }

    public String getShowTextNo2() {
        StringBuilder number2 = new StringBuilder();
        for (int i = 0; i < no2.length; i++) {
            int bcd = no2[i] & 0xff;
            if (bcd == 0xff) {
                continue;
            }
            if (bcd > 0x99) {
                number2.append(Integer.toHexString(bcd & 0x0f));
            } else {
                number2.append(String.format("%02X", bcd));
            }
        }
        if (number2.length() == 0) return "";
        return "" + number2.toString();
    }

    public byte[] getNo2() {
        return no2;
    }

    public void setNo2(byte[] no2) {
        this.no2 = no2;
    }

    /**
     * As with setNo1(String), the digits go into the current no2 array in place. More than 20
     * digits keep only the last 20.
     */
    public void setNo2(String no2) {
        byte[] data = no2.length() > 20 ? new byte[10] : new byte[(int) Math.ceil(no2.length() / 2.0)];
        this.no2 = String2Bytes(no2, data.length, this.no2);
    }

    public String getShowTextNo3() {
        StringBuilder number3 = new StringBuilder();
        for (int i = 0; i < no3.length; i++) {
            int bcd = no3[i] & 0xff;
            if (bcd == 0xff) {
                continue;
            }
            if (bcd > 0x99) {
                number3.append(Integer.toHexString(bcd & 0x0f));
            } else {
                number3.append(String.format("%02X", bcd));
            }
        }
        if (number3.length() == 0) return "";
        return "" + number3.toString();
    }

    public byte[] getNo3() {
        return no3;
    }

    public void setNo3(byte[] no3) {
        this.no3 = no3;
    }

    public void setNo3(String no3) {
        byte[] data = no3.length() > 20 ? new byte[10] : new byte[(int) Math.ceil(no3.length() / 2.0)];
        this.no3 = String2Bytes(no3, data.length, this.no3);
    }

    /**
     * Decodes like the number fields, so the default 3-byte array gives back at most six digits.
     */
    public String getShowTextPw() {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < hostPassword.length; i++) {
            int bcd = hostPassword[i] & 0xff;
            if (bcd == 0xff) {
                continue;
            }
            if (bcd > 0x99) {
                password.append(Integer.toHexString(bcd & 0x0f));
            } else {
                password.append(String.format("%02X", bcd));
            }
        }
        if (password.length() == 0) return "";
        return "" + password.toString();
    }

    public byte[] getHostPassword() {
        return hostPassword;
    }

    public void setHostPassword(byte[] hostPassword) {
        this.hostPassword = hostPassword;
    }

    /**
     * With the default 3-byte array at most six digits fit: "1234567" packs to 0x23 0x45 0x67,
     * dropping the leading 1.
     */
    public void setHostPassword(String password) {
        byte[] data = password.length() > 6 ? new byte[3] : new byte[(int) Math.ceil(password.length() / 2.0)];
        this.hostPassword = String2Bytes(password, data.length, this.hostPassword);
    }

    // Packs the digits right-aligned into target as BCD, padding with 0xFF
    private byte[] String2Bytes(String string, int length, byte[] target) {
        // Non-digits go first, so "12-34" packs like "1234". Input left with no digits resets the
        // whole target to 0xFF.
        string = string.replaceAll("\\D", "");
        if (string.length() == 0) {
            for (int i = 0; i < target.length; i++) {
                target[i] = (byte) 0xff;
            }
        } else {
            // Groups are cut from the right. With an odd count the first group is one digit, so
            // "12345" splits into "1", "23", "45". With an even count every group is a pair.
            String strings[] = new String[(int) Math.ceil(string.length() / 2.0)];
            for (int i = 0; i < strings.length; i++) {
                if (string.length() % 2 == 0) {
                    strings[i] = string.substring(i * 2, i * 2 + 2);
                } else {
                    if (i == 0) {
                        strings[i] = string.substring(0, 1);
                    } else {
                        strings[i] = string.substring(i * 2 - 1, i * 2 + 1);
                    }
                }
            }
            // With "12345" and a 10-byte target, offset is 7: bytes 0 to 6 get 0xFF, byte 7 gets
            // 0xF1, then 0x23 and 0x45. If there are more pairs than target bytes, offset is
            // negative and only the trailing pairs are kept.
            final int offset = target.length - strings.length;
            for (int i = 0; i < target.length; i++) {
                if (i >= offset) {
                    // The first group gets an "F" prefix. A single digit "1" becomes 0xF1, while a
                    // pair "12" becomes 0xF12, whose byteValue keeps only the low 8 bits, 0x12.
                    // Only digits reach here, so every group parses as hex.
                    if (i == offset) {
                        target[i] = Integer.valueOf(("F" + strings[i - offset]), 16).byteValue();
                    } else {
                        target[i] = Integer.valueOf(strings[i - offset], 16).byteValue();
                    }
                } else {
                    target[i] = (byte) 0xff;
                }

            }
        }
        return target;
    }

    public void clearStatus() {
        // ringTime becomes 0x00FF as in the constructor, so getRingTime gives the default again.
        ringTime = 0x00ff;
        // Arrays are overwritten in place, so arrays obtained from getters or passed to byte[]
        // setters see the reset. The loop indexes no2 and no3 by no1's length, so they must be at
        // least as long.
        for (int i = 0; i < no1.length; i++) {
            no1[i] = (byte) 0xff;
            no2[i] = (byte) 0xff;
            no3[i] = (byte) 0xff;
        }
        for (int i = 0; i < hostPassword.length; i++) {
            hostPassword[i] = (byte) 0xff;
        }
    }
    @Override
    public AlarmNumber clone() {
        // super.clone is Device's shallow copy, so the arrays are replaced with copies here;
        // otherwise clone and original would share digit storage.
        AlarmNumber o = (AlarmNumber) super.clone();
        o.no1 = no1.clone();
        o.no2 = no2.clone();
        o.no3 = no3.clone();
        o.hostPassword = hostPassword.clone();
        return o;
    }
}
