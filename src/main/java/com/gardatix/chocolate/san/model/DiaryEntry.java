package com.gardatix.chocolate.san.model;

/**
 * Holder for one diary row: its row id, the text, a timestamp in epoch milliseconds, and an int
 * type code.
 */
public class DiaryEntry  {
    private int id;
    private long timestamp;
    private String text;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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
