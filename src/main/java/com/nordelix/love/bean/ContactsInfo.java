/*
 * Serializable contact record that is passed between screens as an intent extra. It holds an id,
 * name, phone, time and a has-number flag. The five-argument constructor fills every field, while
 * setters cover only the id, name and mobile.
 */
package com.nordelix.love.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Acts as its own Comparator, so an instance built with the no-arg constructor can be passed to
 * sort to order contacts by fullname.
 */
public class ContactsInfo implements Comparator<ContactsInfo>, Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String fullname;
    private String time;
    private String phone;
    /**
     * This is stored as an int, not a boolean, and holds whatever the constructor was given; for
     * example, the new-contact screen passes 1.
     */
    private int hasPhNumber; // 是否有电话号码

    public ContactsInfo() {
    }

    public ContactsInfo(String mid, String mname, String mphone, String mtime,
            int numberPhone) {

        // The parameters run id, name, phone, time, flag, but the fields are assigned in a
        // different order. Callers must pass the phone third and the time fourth.
        id = mid;
        fullname = mname;
        time = mtime;
        phone = mphone;
        hasPhNumber = numberPhone;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int hasPhoneNumber() {

        return hasPhNumber;
    }

    public String getName() {

        return fullname;
    }

    public void setName(String name) {
        fullname = name;
    }

    public String getMobile() {
        return phone;
    }

    public void setMobile(String mobile) {
        phone = mobile;
    }

    public String getTime() {
        return time;
    }

    /**
     * Case-sensitive String order. Both fullnames must be non-null, and the no-arg constructor
     * leaves them null.
     */
    @Override
    public int compare(ContactsInfo lhs, ContactsInfo rhs) {

        return lhs.getName().compareTo(rhs.getName());
    }

}
