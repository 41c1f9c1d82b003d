/*
 * Converts between identifiers held as one value from 0 to 15 per byte and strings of uppercase
 * hexadecimal digits. It uses two lookup tables that the static block fills once.
 */
package com.nortator.jinan.iotnetty.util;

import java.util.HashMap;

public class MacUtil {
    /**
     * Maps each value to its digit, and macmap below maps each digit back. Both cover only 0–9 and
     * uppercase A–F.
     */
    private static HashMap<Integer,String> map = new HashMap<>();
    private static HashMap<String,Integer> macmap = new HashMap<>();
    static
    {
        map.put(0,"0");
        map.put(1,"1");
        map.put(2,"2");
        map.put(3,"3");
        map.put(4,"4");
        map.put(5,"5");
        map.put(6,"6");
        map.put(7,"7");
        map.put(8,"8");
        map.put(9,"9");
        map.put(10,"A");
        map.put(11,"B");
        map.put(12,"C");
        map.put(13,"D");
        map.put(14,"E");
        map.put(15,"F");
        macmap.put("0",0);
        macmap.put("1",1);
        macmap.put("2",2);
        macmap.put("3",3);
        macmap.put("4",4);
        macmap.put("5",5);
        macmap.put("6",6);
        macmap.put("7",7);
        macmap.put("8",8);
        macmap.put("9",9);
        macmap.put("A",10);
        macmap.put("B",11);
        macmap.put("C",12);
        macmap.put("D",13);
        macmap.put("E",14);
        macmap.put("F",15);
    }
    /**
     * Each byte becomes one character, so {1, 10, 15} gives "1AF". A byte outside 0–15 adds
     * nothing, so the text can be shorter than the input.
     */
    public static String getMac(byte[] data)
    {
        String mac = "";
        for (byte da : data) {
            mac += getString(da);
        }
        return mac;
    }
    /**
     * Expects at most twelve characters, each 0–9 or uppercase A–F. The result is always 12 bytes,
     * zero after a shorter input, so "1AF" gives {1, 10, 15, 0, …}.
     */
    public static byte[] getMacBytes(String mac)
    {
        byte[] bytes = new byte[12];
        for(int i=0;i<mac.length();i++)
        {
            bytes[i] = (byte)macmap.get(String.valueOf(mac.charAt(i))).intValue();
        }
        return bytes;
    }

    private static String getString(byte data)
    {
        return data >= 0 && data <=  0x0f ? map.get((int)data) : "";
    }
}
