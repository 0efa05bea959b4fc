/*
 * Background loader that returns the device contact list by delegating to the singleton
 * TelephonyManager, passing the loader's context.
 */
package com.nordelix.love.contact;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.nordelix.love.bean.ContactsInfo;

import java.util.List;

public class QueryContactsLoader extends AsyncTaskLoader<List<ContactsInfo>> {

    /**
     * The loader id comes from the class object's hash code, so it stays fixed within one process.
     */
    public static int ID = QueryContactsLoader.class.hashCode();

    public QueryContactsLoader(Context _context) {

        super(_context);
    }

    @Override
    public List<ContactsInfo> loadInBackground() {

        return TelephonyManager.getInstance(getContext()).doloadContacts();
    }

}
