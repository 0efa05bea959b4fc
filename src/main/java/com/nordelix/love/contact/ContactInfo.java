package com.nordelix.love.contact;

import java.util.Comparator;

/**
 * Acts as its own Comparator, so an instance built with the no-arg constructor can be passed to
 * sort to order contacts by fullname.
 */
public class ContactInfo implements Comparator<ContactInfo> {
    private String id;
    private String fullname;
    private String time;
    private String phone;
    private int hasPhNumber; // 是否有电话号码

    public ContactInfo() {
    }

    public ContactInfo(String mid, String mname, String mphone, String mtime,
            int numberPhone) {

        id = mid;
        fullname = mname;
        time = mtime;
        phone = mphone;
        hasPhNumber = numberPhone;
    }

    public String getID() {

        return id;
    }

    public int hasPhoneNumber() {

        return hasPhNumber;
    }

    public String getFullname() {

        return fullname;
    }

    public String getNumberPhone() {
        return phone;
    }

    public String getTime() {
        return time;
    }

    /**
     * Case-sensitive String order. Both fullnames must be non-null, and the no-arg constructor
     * leaves them null.
     */
    @Override
    public int compare(ContactInfo lhs, ContactInfo rhs) {

        return lhs.getFullname().compareTo(rhs.getFullname());
    }

}
