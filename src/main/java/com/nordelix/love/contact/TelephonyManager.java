/*
 * Reads the device contacts through the Android contacts provider and returns one entry per
 * contact that has a phone number, sorted with the ContactsInfo comparator. doloadContacts first
 * calls queryAllPhones to build a map from contact id to every phone row. It then walks the
 * contacts table and pairs each contact's display name with the first number found for that id.
 * The singleton keeps the most recent context in a static field, so getInstance must be called
 * before doloadContacts.
 */
package com.nordelix.love.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.nordelix.love.bean.ContactsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelephonyManager {

    private static TelephonyManager mInstance;

    private static Context context;

    /**
     * Creates the instance lazily on the first call and replaces the shared context on every call,
     * so later queries use the most recent caller's context.
     */
    public static TelephonyManager getInstance(Context _context) {

        if (mInstance == null) {
            mInstance = new TelephonyManager();
        }
        context = _context;
        return mInstance;
    }

    private TelephonyManager() {

    }

    public List<ContactsInfo> doloadContacts() {

        ArrayList<ContactsInfo> _return = new ArrayList<ContactsInfo>();

        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;

        ContentResolver contentResolver = context.getContentResolver();

        // 构造一个Map，保存所有的电话号码
        Map<Long, ArrayList<ContactsInfo>> map = queryAllPhones(contentResolver);
        Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null,
                null);

        // A missing or empty cursor yields an empty list; the cursor is closed first when it is
        // present.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return _return;
        }

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                // 获取id
                Long contact_id = cursor.getLong(cursor.getColumnIndex(_ID));
                String fullname = cursor.getString(
                        cursor.getColumnIndex(DISPLAY_NAME));
                fullname = fullname == null ? "" : fullname.trim(); // a contact may have no name
                // HAS_PHONE_NUMBER is read as a string and parsed to an int, and a value of 0
                // skips the contact.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex(HAS_PHONE_NUMBER)));

                // A contact is kept only when it reports a number and has at least one phone row
                // in the map. Only the first row's number is used, so a contact with two numbers
                // gives one entry carrying the first.
                if (hasPhoneNumber > 0 && map.get(contact_id) != null) {
                    ContactsInfo _temp = map.get(contact_id).get(0);
                    _return.add(new ContactsInfo(String.valueOf(contact_id),
                            fullname, _temp.getMobile(), "", hasPhoneNumber));
                }

            }
        }
        cursor.close();
        Collections.sort(_return, new ContactsInfo());// 按姓名排序
        return _return;
    }

    /**
     * 查询出所有电话号码
     * 
     * @param contentResolver
     * @return
     */
    private Map<Long, ArrayList<ContactsInfo>> queryAllPhones(
            ContentResolver contentResolver) {
        HashMap<Long, ArrayList<ContactsInfo>> phoneMap = new HashMap<Long, ArrayList<ContactsInfo>>();
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.DATA1;

        Cursor cursor = contentResolver.query(PhoneCONTENT_URI, null, null,
                null, null);

        while (cursor.moveToNext()) {
            long contactId = cursor.getLong(cursor
                    .getColumnIndex(Phone_CONTACT_ID));
            String number = cursor.getString(cursor.getColumnIndex(NUMBER));

            ContactsInfo temp = new ContactsInfo(String.valueOf(contactId), "",
                    number, "", 1);
            // Groups rows by contact id and appends to any existing list, so a contact with three
            // numbers maps to a three-element list in cursor order.
            if (phoneMap.containsKey(contactId)) {
                phoneMap.get(contactId).add(temp);
            } else {
                ArrayList<ContactsInfo> _temp = new ArrayList<ContactsInfo>();
                _temp.add(temp);
                phoneMap.put(contactId, _temp);
            }
        }
        cursor.close();

        return phoneMap;
    }

}
