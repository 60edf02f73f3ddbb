/*
 * Checks and writes the device address book through the contacts content provider. isContactExists
 * counts the phone rows whose number equals the given text exactly. insertContact adds one raw
 * contact with a display-name row and a mobile-number row, all in a single batch.
 */
package com.weldato.mycontact.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 联系人工具类。
 */
public class ContactUtil {

	/**
	 * @return 通讯录中是否已有此电话号码。
	 */
	public static boolean isContactExists(Context context, String phone) {
		// The match is plain text equality, so 13800000001 and 138 0000 0001 count as different
		// numbers.
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.NUMBER + "=?",
				new String[] { phone }, null);
		// A null cursor is treated as no match.
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存名片为联系人：姓名与手机号码。
	 */
	public static void insertContact(Context context, JSONObject card) throws JSONException {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// Back reference 0 fills RAW_CONTACT_ID with the id made by the first operation of this
		// batch, so all the rows join one contact.
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, card.getString("name")).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, card.getString("phone"))
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		// Nothing is written before this call, so a missing name or phone key throws JSONException
		// and leaves the book untouched; a failing batch is only logged, and the caller sees no
		// error.
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (RemoteException | OperationApplicationException e) {
			Log.e("ContactUtil", "保存联系人", e);
		}
	}
}
