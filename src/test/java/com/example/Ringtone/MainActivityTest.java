/*
 * Exercises the ringtone list under Robolectric: row contents, one-at-a-time preview playback with
 * its icon swaps, release of the player on pause, and sharing, which copies a clip out and offers
 * it through a chooser.
 */
package com.example.Ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tearDown can restore the JVM-wide default zone that setUp replaces; otherwise later
     * tests would run in the changed zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // A zone half an hour off GMT shows whether durations are formatted in the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        TestClips.add();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private View row(int pos) {
        // Passing null as the recycled view makes the adapter inflate a new row, so each call
        // shows the clip's current playing flag.
        return activity.listView.getAdapter().getView(pos, null, activity.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Returns the resource id the play button's drawable was loaded from, which tells the play
        // icon from the pause icon.
        return shadowOf(((ImageView) row.findViewById(R.id.myring_list_play)).getDrawable()).getCreatedFromResId();
    }

    private void tapPlay(int pos) {
        row(pos).findViewById(R.id.myring_list_play).performClick();
    }

    @Test
    public void listShowsEveryClipWithNameAndDuration() {
        // 88 rows, one per bundled clip. Durations follow TestClips: clip 1 lasts 1500 ms (00:01),
        // clip 38 lasts 57000 ms (00:57), and clip 88 lasts 132000 ms, or 2 min 12 s (02:12).
        assertEquals(88, activity.listView.getAdapter().getCount());
        assertEquals("Tone 001", text(row(0), R.id.myring_list_name));
        assertEquals("00:01", text(row(0), R.id.myring_list_time));
        // The list follows MainActivity.id, where tiktok038 comes before tiktok037.
        assertEquals("Tone 038", text(row(36), R.id.myring_list_name));
        assertEquals("00:57", text(row(36), R.id.myring_list_time));
        assertEquals("Tone 088", text(row(87), R.id.myring_list_name));
        assertEquals("02:12", text(row(87), R.id.myring_list_time));
    }

    @Test
    public void playPreviewsOneClipAtATime() {
        tapPlay(0);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.ic_pause, icon(row(0)));

        // Starting a second row stops the first: row 0 falls back to the play icon, and the id
        // check confirms that row 1 plays the second raw clip.
        tapPlay(1);
        assertEquals(R.mipmap.ic_play, icon(row(0)));
        assertEquals(R.mipmap.ic_pause, icon(row(1)));
        assertEquals(R.raw.tiktok002, activity.list.get(1).getId());

        // Tapping the playing row again stops it and sets the player reference to null.
        tapPlay(1);
        assertNull(activity.mediaPlayer);
        assertEquals(R.mipmap.ic_play, icon(row(1)));

        tapPlay(2);
        // Pausing the activity during playback releases the player and clears the clip's playing
        // flag, so a rebuilt row shows the play icon.
        controller.pause();
        assertNull(activity.mediaPlayer);
        assertFalse(activity.list.get(2).isPlaying());
        assertEquals(R.mipmap.ic_play, icon(row(2)));
    }

    @Test
    public void shareCopiesClipAndOffersItsFile() throws Exception {
        row(0).findViewById(R.id.share).performClick();

        // The share click shows the loader dialog, whose root view is a CardView, and the dialog
        // is dismissed again by the time the click returns.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(((ViewGroup) loader.findViewById(android.R.id.content)).getChildAt(0) instanceof CardView);
        assertFalse(loader.isShowing());

        // The copy is named after the clip and must match the raw resource byte for byte.
        File copy = new File(Environment.getExternalStorageDirectory(), "TikTokRingtine/Ringtone/Tone 001.mp3");
        try (InputStream clip = activity.getResources().openRawResource(R.raw.tiktok001)) {
            assertArrayEquals(clip.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a content URI under the app's provider authority, with the space in the
        // file name percent-encoded.
        assertEquals(Uri.parse("content://com.example.Ringtone.provider/ringtones/Tone%20001.mp3"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
