package com.example.Ringtone;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Tells Robolectric's media player of the 88 clips, as a device's decoder would: clip n lasts n × 1.5 s. */
final class TestClips {

    static void add() {
        Application app = RuntimeEnvironment.getApplication();
        for (int n = 1; n <= 88; n++) {
            int res = app.getResources().getIdentifier(String.format("tiktok%03d", n), "raw", app.getPackageName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + res),
                    new ShadowMediaPlayer.MediaInfo(n * 1500, 0));
        }
    }
}
