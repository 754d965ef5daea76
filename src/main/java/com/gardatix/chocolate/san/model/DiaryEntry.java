package com.gardatix.chocolate.san.model;

/**
 * Holder for one diary row: the text, a timestamp in epoch milliseconds, and an int type code.
 */
public class DiaryEntry  {
    private long timestamp;
    private String text;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }



    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }




    public long getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }
}
