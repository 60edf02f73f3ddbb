/*
 * Reads every contact on a background thread, builds one JSON object per contact holding its
 * display name and first phone number, and passes the finished array to the listener. onPreExecute
 * and onPostExecute run on the UI thread and show toasts before and after the work. doInBackground
 * queries the contacts table, then runs a second query on the phone data for each contact id.
 */
package com.weldato.mycontact.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取联系人异步任务。
 */
public class ReadContactsTask extends AsyncTask<String, JSONObject, JSONArray> {

	/**
	 * 上下文。
	 */
	private Context context;

	/**
	 * 联系人加载执行完毕监听。
	 */
	private OnContactsLoadedListener listener;

	/**
	 * @param context
	 *            上下文。
	 * @param listener
	 *            联系人加载执行完毕监听。
	 */
	public ReadContactsTask(Context context, OnContactsLoadedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Toast.makeText(this.context, "正在读取联系人", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected JSONArray doInBackground(String... params) {
		// Created before the try so that an array, possibly empty, is always returned even when
		// the query fails or yields no cursor.
		JSONArray list = new JSONArray();
		try {
			Cursor contactsCursor = this.context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);

			if (null != contactsCursor) {

				// 通过contactsCursor获取联系人id列索引
				int idIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts._ID);
				int nameIndex = contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

				// 遍历查询结果，获取所有联系人
				while (contactsCursor.moveToNext()) {

					JSONObject json = new JSONObject();

					String contactID = contactsCursor.getString(idIndex);
					String name = contactsCursor.getString(nameIndex);
					try {
						json.put("name", name);
						// 拼接 where 语句，查询指定联系人信息
						String selection = "contact_id=" + contactID;
						// 查询电话类型数据操作
						Cursor phones = this.context.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, null, null);

						if (null != phones) {

							// Stays 0 when the phone cursor is empty, but the loop below then
							// never runs, so this default is never read.
							int phoneIndex = 0;
							if (phones.getCount() > 0) {
								// 通过Cursor获取联系人电话号码列的索引
								phoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							}

							while (phones.moveToNext()) {
								String phoneNumber = phones.getString(phoneIndex);
								// Keeps only the first number returned, so a contact with two
								// numbers still gets a single "phone" value.
								if (!json.has("phone")) {
									json.put("phone", phoneNumber);
								}
							}

							phones.close();
						}
					} catch (JSONException e) {
						Log.e("ReadContactsTaskTAG", "读取联系人", e);
					}

					list.put(json);

					// 发布进度，会触发UI线程执行onProgressUpdate
					this.publishProgress(json);

				}

				contactsCursor.close();
			}
		} catch (NullPointerException e) {
			// Rows added before the exception remain in the returned list.
			Log.e("ReadContactsTaskTAG", "读取联系人", e);
		}
		return list;
	}

	@Override
	protected void onPostExecute(JSONArray list) {
		super.onPostExecute(list);
		Toast.makeText(this.context, "成功读取" + list.length() + "位联系人", Toast.LENGTH_SHORT).show();
		// Runs after the toast, and receives the same array that was built in doInBackground.
		this.listener.onLoaded(list);
	}

	/**
	 * 联系人加载执行完毕监听。
	 */
	public interface OnContactsLoadedListener {

		/**
		 * 联系人加载完毕。
		 * 
		 * @param allContacts
		 *            所有联系人。
		 */
		void onLoaded(JSONArray allContacts);
	}
}
