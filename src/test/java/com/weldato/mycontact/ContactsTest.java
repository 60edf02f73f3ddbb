/*
 * Robolectric tests of saving and reading contacts against a stub ContactsProvider. The first test
 * saves a card through the plugin's savePhoneCard action twice: the first call stores the name and
 * number, and the second is refused because the number already exists. The second test writes two
 * contacts, gives the second an extra number, and checks that ReadContactsTask reports each
 * contact once with its first number, toasting before and after.
 */
package com.weldato.mycontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.weldato.mycontact.stubs.ContactsProvider;
import com.weldato.mycontact.task.ReadContactsTask;
import com.weldato.mycontact.util.ContactUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registered before every test, so the resolver calls in each test reach a fresh stub.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void savePhoneCardSavesANewPhoneOnce() throws Exception {
        String card = "[{\"name\": \"张三\", \"phone\": \"13800000001\"}]";
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            PluginCall call = PluginCall.exec(controller.get(), "savePhoneCard", card);
            // The message is JSON text, so a string answer keeps its quotes.
            assertEquals("\"保存成功\"", call.message());
            assertTrue(ContactUtil.isContactExists(app, "13800000001"));
            try (Cursor saved = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
                assertTrue(saved.moveToFirst());
                assertEquals("张三", saved.getString(saved.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
            }

            // The same phone again; the refusal shows that the check goes by number.
            call = PluginCall.exec(controller.get(), "savePhoneCard", card);
            assertFalse(call.ok());
            assertEquals("\"联系人已存在\"", call.message());
        }
    }

    @Test
    public void readContactsTaskGivesEachContactsFirstPhone() throws Exception {
        ContactUtil.insertContact(app, new JSONObject("{\"name\": \"张三\", \"phone\": \"13800000001\"}"));
        ContactUtil.insertContact(app, new JSONObject("{\"name\": \"李四\", \"phone\": \"13800000002\"}"));
        // 李四's second number: a phone row for the same raw contact
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, 2);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13900000009");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);

        final List<JSONArray> loaded = new ArrayList<>();
        // The task answers on the main looper, so the test polls it there until the callback has
        // added the array.
        new ReadContactsTask(app, loaded::add).execute();
        assertEquals("正在读取联系人", ShadowToast.getTextOfLatestToast());
        MainLooper.idleUntil(() -> !loaded.isEmpty());
        // 13900000009 must not appear, and the contacts come in insertion order.
        assertEquals("[{\"name\":\"张三\",\"phone\":\"13800000001\"},{\"name\":\"李四\",\"phone\":\"13800000002\"}]",
                loaded.get(0).toString());
        // The count is of contacts, not phone rows: three rows give 2.
        assertEquals("成功读取2位联系人", ShadowToast.getTextOfLatestToast());
    }
}
