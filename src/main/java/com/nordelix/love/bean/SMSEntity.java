/*
 * Holds one message's id, date, text and received flag. The id and date can only be set, while
 * text and come are the fields read back.
 */
package com.nordelix.love.bean;

/**
 * 一条短信；come 为 true 表示收到的短信。
 */
public class SMSEntity {
    private long id;
    private String date;
    private String text;
    private boolean come;

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isCome() {
        return come;
    }

    public void setCome(boolean come) {
        this.come = come;
    }
}
