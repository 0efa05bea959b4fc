/*
 * Groups the messages for one phone number with a display name and a read flag. addSms appends
 * messages in call order. getSmsList returns the live list rather than a copy, so changes a caller
 * makes to it show here.
 */
package com.nordelix.love.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一号码的短信会话；read 为 1 表示有未读的收到短信。
 */
public class SmsInfo {
    private String name;
    private String phoneNumber;
    private int read;
    private List<SMSEntity> smsList = new ArrayList<SMSEntity>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void addSms(SMSEntity sms) {
        smsList.add(sms);
    }

    public List<SMSEntity> getSmsList() {
        return smsList;
    }
}
