/*
 * Serves a fixed array of strings to a wheel and reports the widest item. Each character at or
 * above 0x80 counts as two columns, and each other character counts as one.
 */
package com.nortator.jinan.ui.adapter;

public class StringsWheelAdapter implements WheelAdapter {
    // items
    String[] data;

    public StringsWheelAdapter(String[] data) {
        this.data = data;
    }

    @Override
    public int getItemsCount() {
        return data.length;
    }

    @Override
    public String getItem(int index) {
        return data[index];
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (int i = 0; i < data.length; i++) {
            max = Math.max(length(data[i]), max);
        }
        return max;
    }

    private static boolean isLetter(char c) {
        int k = 0x80;
        // Dividing by 0x80 gives 0 only for codes below 128, so this is true for 7-bit ASCII only.
        return c / k == 0 ? true : false;
    }

    /**
     * 得到字符串长度，如果含有汉字，则每个汉字长度为2
     * @param s 需要得到长度的字符串
     * @return int 得到的字符长度
     */
    private static int length(String s) {
        if (s == null)
            return 0;
        char[] c = s.toCharArray();
        // For "ab中" the loop gives 1 + 1 + 2 = 4.
        int len = 0;
        for (int i = 0; i < c.length; i++) {
            len++;
            if (!isLetter(c[i])) {
                len++;
            }
        }
        return len;
    }
}
