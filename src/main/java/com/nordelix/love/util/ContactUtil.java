/*
 * Reads and writes the system contacts through ContentResolver. Lookups go through queryPhone,
 * which matches phone rows by exact number and optionally by display name, and through count,
 * which closes the cursor after counting. addContact creates a raw contact, then attaches a name
 * row and a mobile number row to it. updateContact and deleteContact select rows by the contact id
 * held in ContactsInfo.
 */
package com.nordelix.love.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.nordelix.love.bean.ContactsInfo;

/**
 * 系统通讯录的读写，全部经由ContentResolver
 */
public class ContactUtil
{
	/**
	 * 号码对应的联系人姓名，没有时返回""
	 */
	public String getName(Context context, String phone)
	{
		String name = "";
		Cursor cursor = queryPhone(context, phone, null);
		if (cursor != null)
		{
			// Takes the first match, so when several contacts share a number, the name is
			// whichever row the provider returns first.
			if (cursor.moveToFirst())
			{
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * 号码是否在通讯录中
	 */
	public static boolean isInContact(Context context, String phone)
	{
		// The number must equal the stored text exactly, so a formatting difference such as spaces
		// makes it count as absent.
		return count(queryPhone(context, phone, null)) > 0;
	}

	/**
	 * 通讯录中是否已有该姓名和号码的联系人
	 */
	public boolean isInContact(Context context, String mobile, String name)
	{
		return count(queryPhone(context, mobile, name)) > 0;
	}

	public void addContact(Context context, ContactsInfo info)
	{
		ContentResolver resolver = context.getContentResolver();
		Uri rawUri = resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
		// The new raw contact's id links the two data rows below to it, so they can only be
		// inserted after this one.
		long rawId = ContentUris.parseId(rawUri);

		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, info.getName());
		resolver.insert(Data.CONTENT_URI, values);

		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, info.getMobile());
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(Data.CONTENT_URI, values);
	}

	public void updateContact(Context context, ContactsInfo info)
	{
		ContentResolver resolver = context.getContentResolver();
		// Matching on contact id plus mimetype keeps the name update and the number update each to
		// their own kind of row. If a contact has several numbers, every one of them gets the new
		// number.
		String where = Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";

		ContentValues values = new ContentValues();
		values.put(StructuredName.DISPLAY_NAME, info.getName());
		resolver.update(Data.CONTENT_URI, values, where,
				new String[] { info.getId(), StructuredName.CONTENT_ITEM_TYPE });

		values = new ContentValues();
		values.put(Phone.NUMBER, info.getMobile());
		resolver.update(Data.CONTENT_URI, values, where,
				new String[] { info.getId(), Phone.CONTENT_ITEM_TYPE });
	}

	public void deleteContact(Context context, String id)
	{
		// Deletes every raw contact that belongs to this contact id.
		context.getContentResolver().delete(RawContacts.CONTENT_URI,
				RawContacts.CONTACT_ID + "=?", new String[] { id });
	}

	/**
	 * 按号码（及姓名）查电话行，第0列为联系人姓名
	 */
	private static Cursor queryPhone(Context context, String phone, String name)
	{
		// A null number gives no cursor, which count treats as zero matches and getName as no
		// name.
		if (phone == null)
		{
			return null;
		}
		String where = Phone.NUMBER + "=?";
		String[] args = new String[] { phone };
		if (name != null)
		{
			where += " AND " + Phone.DISPLAY_NAME + "=?";
			args = new String[] { phone, name };
		}
		return context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME }, where, args, null);
	}

	private static int count(Cursor cursor)
	{
		if (cursor == null)
		{
			return 0;
		}
		int n = cursor.getCount();
		cursor.close();
		return n;
	}
}
