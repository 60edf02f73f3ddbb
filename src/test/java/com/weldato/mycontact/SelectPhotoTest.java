/*
 * Robolectric tests of the selectPhoto action. It shows a sheet with take photo and pick from
 * gallery. The chosen image is written as a JPEG under mycontact_photos in external storage,
 * uploaded to a stub UploadServer, and answered as uploadHost, a slash and the file name. Failure
 * answers are checked too: no storage for the camera, a cancelled pick, and an upload that cannot
 * reach the server.
 */
package com.weldato.mycontact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.weldato.mycontact.stubs.UploadServer;
import com.weldato.mycontact.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private UploadServer server;

    @Before
    public void setUp() throws Exception {
        server = new UploadServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.close();
        server.close();
    }

    /** selectPhoto, then item of the action sheet; gives the call. */
    private PluginCall select(int item) throws Exception {
        PluginCall call = PluginCall.exec(activity, "selectPhoto", "[]");
        // The latest alert dialog is the sheet that selectPhoto just showed.
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("拍照", "相册选取"), Arrays.asList(sheet.getItems()));
        sheet.clickOnItem(item);
        return call;
    }

    private static Bitmap photo() {
        // An 8 by 6 solid image is enough to make a real JPEG.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return bitmap;
    }

    private void assertUploaded(PluginCall call) throws Exception {
        // The answer comes only after the upload, so the test polls until a result is set.
        MainLooper.idleUntil(() -> call.result != null);
        // The message doubles as the assertion text, so a failure shows the plugin's error.
        assertTrue(call.message(), call.ok());
        String url = call.result.getStrMessage();
        assertTrue(url, url.matches(HttpUtil.uploadHost + "/MT\\d{17}\\.jpg"));
        // Drops the host and the slash: for uploadHost + /MT12345678901234567.jpg the key is
        // MT12345678901234567.jpg.
        String key = url.substring(HttpUtil.uploadHost.length() + 1);
        File file = new File(Environment.getExternalStorageDirectory() + "/mycontact_photos", key);
        // The bytes kept on disk must equal the bytes the server received, so the same file is
        // saved and uploaded.
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.files.get(key));
    }

    @Test
    public void galleryPhotoIsWrittenAndUploaded() throws Exception {
        PluginCall call = select(1);
        // The gallery pick is started for a result, which the test then answers.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, galleryPhoto());
        assertUploaded(call);
    }

    /** A JPEG in the content provider; gives the gallery's answer naming it. */
    private Intent galleryPhoto() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Opening this uri through the resolver now yields the JPEG bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        return new Intent().setData(uri);
    }

    @Test
    public void cameraPhotoIsWrittenAndUploaded() throws Exception {
        // The camera path checks storage first; a later test sets it unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PluginCall call = select(0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answer carries the bitmap in the data extra.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo()));
        assertUploaded(call);
    }

    @Test
    public void failedUploadAnswersAnErrorAndClosesTheDialog() throws Exception {
        // Closed before any upload, so the upload fails.
        server.close();
        PluginCall call = select(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, galleryPhoto());
        MainLooper.idleUntil(() -> call.result != null);
        assertEquals("\"上传失败\"", call.message());
        // The latest dialog must no longer be showing once the error is answered.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noStorageOrNoResultAnswersAnError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        PluginCall call = select(0);
        // Without storage, the answer comes at once, with no activity result needed.
        assertFalse(call.ok());
        assertEquals("\"没有SD卡\"", call.message());

        call = select(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("\"取消选择\"", call.message());
    }
}
