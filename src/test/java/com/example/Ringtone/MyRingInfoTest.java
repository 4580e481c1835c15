/*
 * Drives the detail screen for the third clip under Robolectric: preview playback with its timer
 * and seek bar, setting the clip as ringtone, notification or alarm sound, the write-settings and
 * storage permission steps that guard those actions, and assigning the clip to a picked contact.
 * DeviceProvider is registered for both the media and contacts authorities, so the tests read back
 * real rows. Each set action copies the clip to one fixed file, keeps a single media row for it
 * and points the system default at that row.
 */
package com.example.Ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.Ringtone.stubs.DeviceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyRingInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the file that every set action writes: the clip's name plus .mp3 in a fixed folder
     * on external storage.
     */
    private final File copy = new File(Environment.getExternalStorageDirectory(), "system/picx/Tone 003.mp3");
    private MyRingInfo info;

    @Before
    public void setUp() {
        TestClips.add();
        // Each authority gets its own in-memory provider, so media and contact rows stay apart and
        // start empty.
        Robolectric.setupContentProvider(DeviceProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 2 is the third clip. Opening it through the list's own item click gives the
        // detail screen the intent the app builds.
        list.listView.performItemClick(null, 2, 0);
        info = Robolectric.buildActivity(MyRingInfo.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private String text(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private Uri media() {
        // MediaStore picks the internal or the external audio table from the path, and the clip's
        // row is looked up in that table.
        return MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath());
    }

    private Cursor mediaRows() {
        return app.getContentResolver().query(media(), null, null, null, null);
    }

    /** Checks the one media row that the clip has, its flag and the system default of type that points at it. */
    private void assertSet(String flag, int type, int toast) throws Exception {
        try (InputStream clip = app.getResources().openRawResource(R.raw.tiktok003)) {
            assertArrayEquals(clip.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        try (Cursor rows = mediaRows()) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(copy.getAbsolutePath(), rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            assertEquals(1, rows.getInt(rows.getColumnIndexOrThrow(flag)));
            // The expected default is the table URI plus the row's first column. That column is
            // _id, because a null projection returns all of DeviceProvider's columns in their
            // declared order.
            assertEquals(Uri.withAppendedPath(media(), rows.getString(0)), RingtoneManager.getActualDefaultRingtoneUri(app, type));
        }
        assertEquals("Tone 003" + app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsClipAndPlaysIt() {
        assertEquals("Tone 003", text(R.id.myring_info_name));
        // 3/88 is the clicked position plus one over the clip count; 00:04 is clip 3's 4500 ms
        // from TestClips, cut to whole seconds.
        assertEquals("3/88", text(R.id.myring_info_time));
        assertEquals("00:04", text(R.id.t2));

        ImageView play = info.findViewById(R.id.myring_info_play);
        play.performClick();
        assertTrue(info.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // After 2.1 s of main-looper time, the screen has updated the elapsed text and the seek
        // bar, whose progress counts milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", text(R.id.t1));
        assertTrue(((SeekBar) info.findViewById(R.id.seekBar)).getProgress() >= 2000);

        // A second tap pauses rather than releases: the player remains and reports that it is not
        // playing.
        play.performClick();
        assertFalse(info.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        info.findViewById(R.id.myring_info_goback).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void setsRingtoneAndReusesItsRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted and the write-settings op at Robolectric's default, the click sets
        // the ringtone at once. Tapping again must not add a second media row, because assertSet
        // requires exactly one.
        info.findViewById(R.id.ring_info_phone).performClick();
        assertSet(MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE, R.string.ringi_info_setringtoast);
        info.findViewById(R.id.ring_info_phone).performClick();
        assertSet(MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE, R.string.ringi_info_setringtoast);
    }

    @Test
    public void setsNotificationSound() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.ring_info_notifill).performClick();
        assertSet(MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION, R.string.ringi_info_setnotifitoast);
    }

    @Test
    public void setsAlarmSound() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.ring_info_alerm).performClick();
        assertSet(MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM, R.string.ringi_info_setalarmtoast);
    }

    @Test
    public void asksForWriteSettingsAndStorageThenGoesOn() throws Exception {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With the write-settings op errored, the click opens the system write-settings screen for
        // a result and sets nothing yet.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        info.findViewById(R.id.ring_info_alerm).performClick();
        Intent settings = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Returning with the ALARM request code resumes the alarm action, which then asks for
        // storage; granting storage completes the set. The request code carries the chosen action
        // through both steps.
        info.onActivityResult(MyRingInfo.ALARM, 0, null);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        info.onRequestPermissionsResult(MyRingInfo.ALARM, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSet(MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM, R.string.ringi_info_setalarmtoast);
    }

    @Test
    public void deniedStorageSetsNothing() {
        // Storage isn't granted here, so the click asks for it; a denial ends with a toast and
        // leaves no file and no default.
        info.findViewById(R.id.ring_info_phone).performClick();
        info.onRequestPermissionsResult(MyRingInfo.RINGTONE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        assertFalse(copy.exists());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void assignsClipToPickedContact() {
        ContentValues ada = new ContentValues();
        ada.put(ContactsContract.Contacts.DISPLAY_NAME, "Ada");
        // The returned URI ends in the new row's id, which DeviceProvider turns into a condition
        // on _id.
        Uri contact = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, ada);

        info.findViewById(R.id.ring_info_contactr).performClick();
        String[] read = {Manifest.permission.READ_CONTACTS};
        assertEquals(read[0], shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        // Only after READ_CONTACTS is granted does the screen open the system contact picker.
        info.onRequestPermissionsResult(MyRingInfo.contacts, read, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());

        // -1 is Activity.RESULT_OK. The picked contact's custom_ringtone becomes the string form
        // of the clip's media row URI, and the toast names both the clip and the contact.
        info.onActivityResult(MyRingInfo.contacts, -1, new Intent().setData(contact));
        try (Cursor rows = mediaRows(); Cursor picked = app.getContentResolver().query(contact, null, null, null, null)) {
            rows.moveToFirst();
            picked.moveToFirst();
            assertEquals(Uri.withAppendedPath(media(), rows.getString(0)).toString(),
                    picked.getString(picked.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE)));
        }
        assertEquals("successful assinged ringtone Tone 003 to Ada", ShadowToast.getTextOfLatestToast());
    }
}
