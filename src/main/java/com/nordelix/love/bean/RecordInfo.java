/*
 * Call-log entry holding an id, phone, date and type, plus name and select for the screen. The
 * full constructor sets every field at once. The no-argument one leaves the strings null, the
 * numbers zero and select false until setters run.
 */
package com.nordelix.love.bean;

/**
 * 通话记录（tb_record 的一行）；name 和 select 只在界面上使用，不存库。
 */
public class RecordInfo {
    private int id;
    private String phone;
    private String name;
    private String date;
    private int type;
    /**
     * Selection state for the list. It defaults to false and changes only through setSelect or the
     * constructor.
     */
    private boolean select;

    public RecordInfo() {
    }

    public RecordInfo(int id, String phone, String name, String date, int type, boolean select) {
        this.id = id;
        this.phone = phone;
        this.name = name;
        this.date = date;
        this.type = type;
        this.select = select;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
