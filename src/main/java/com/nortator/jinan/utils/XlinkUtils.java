package com.nortator.jinan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.nortator.jinan.MyApp;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public class XlinkUtils {
    private static int msgId = 0;

    /**
     * Message id of the next pass-through frame, 1 to 127 and round again.
     */
    public static synchronized int getMsgId() {
        msgId = msgId % 127 + 1;
        return msgId;
    }

    /**
     * The host key: its mac, the decimal mid as 12 uppercase hex digits ("" when mid is not a
     * number). The host's QR code carries it as "midhex", which AddHostActivity turns back into
     * mid. pid is not part of it.
     */
    public static String getMac(String mid, String pid) {
        try {
            return String.format("%012X", Long.parseLong(mid));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * Unsigned, high byte first: {0xFF, 0xFE} at 0 gives 65534.
     */
    public static int byte2Short(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public static byte[] subBytes(byte[] data, int start, int len) {
        return Arrays.copyOfRange(data, start, start + len);
    }

    /**
     * One character per byte, up to the first zero byte (names are zero padded).
     */
    public static String byteToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (b == 0) {
                break;
            }
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Uppercase hex bytes separated by spaces, e.g. "AA 00 09".
     */
    public static String getHexBinString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(i == 0 ? "" : " ").append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Uppercase hex bytes without separators, e.g. "AA0009".
     */
    public static String getHexBinString2(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * "0123" gives "123"; an all-zero string gives "0".
     */
    public static String trimLeadingZeros(String str) {
        String s = str.replaceFirst("^0+", "");
        return s.length() == 0 ? "0" : s;
    }

    /**
     * Hex digits to bytes, two digits a byte: "0A57" gives {0x0A, 0x57}.
     */
    public static byte[] stringToByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * High byte first.
     */
    public static long byteArrayToLong(byte[] data) {
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static boolean readFlagsBit(byte flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    public static byte setByteBit(int bit, byte flags, boolean on) {
        return (byte) (on ? flags | (1 << bit) : flags & ~(1 << bit));
    }

    /**
     * Bit 0 is Monday up to bit 6 Sunday, as in WeekSelectAdapter; the set days' short names.
     */
    public static String weekToString(byte week) {
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (readFlagsBit(week, i)) {
                // Calendar numbers Sunday 1, Monday 2 .. Saturday 7
                sb.append(sb.length() == 0 ? "" : " ").append(names[(i + 1) % 7 + 1]);
            }
        }
        return sb.toString();
    }

    /**
     * View holder kept in the row's tag: the child with this id, looked up once per row.
     */
    @SuppressWarnings("unchecked")
    public static View getAdapterView(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View view = holder.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            holder.put(id, view);
        }
        return view;
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void shortTips(String tips) {
        Toast.makeText(MyApp.getApp(), tips, Toast.LENGTH_SHORT).show();
    }

    public static boolean checkEmail(String email) {
        return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static float applyDimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, MyApp.getApp().getResources().getDisplayMetrics());
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, for a list inside a scroll view.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
