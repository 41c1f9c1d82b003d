package com.nortator.jinan.bena;

import java.util.Calendar;

/**
 * One history entry: title (the mac or an empty string), content (Chinese), encontent (English),
 * time in epoch milliseconds.
 */
public class HistoryInfo {
    private String title;
    private String content;
    private String encontent;
    private long time;

    public HistoryInfo() {
    }

    public HistoryInfo(String title, String content, String encontent, long time) {
        this.title = title;
        this.content = content;
        this.encontent = encontent;
        this.time = time;
    }

    /**
     * time is the host's record as format_date_by_count prints it: year, month, day, hour and
     * minute, in that order, with any separators.
     */
    public HistoryInfo(String title, String content, String encontent, String time) {
        this(title, content, encontent, 0L);
        String[] fields = time.replaceFirst("^\\D+", "").split("\\D+");
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]) - 1, Integer.parseInt(fields[2]),
                Integer.parseInt(fields[3]), Integer.parseInt(fields[4]));
        this.time = calendar.getTimeInMillis();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEncontent() {
        return encontent;
    }

    public void setEncontent(String encontent) {
        this.encontent = encontent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
