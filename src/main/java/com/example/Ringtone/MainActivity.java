/*
 * Lists the bundled raw audio clips in a ListView, with each clip's length measured once at
 * startup by briefly creating a MediaPlayer for it. A single shared mediaPlayer plays at most one
 * clip at a time. Each row's play button starts or stops looped playback, and its share button
 * shows an interstitial ad, then copies the clip to external storage and opens a share chooser.
 * Tapping a row stops playback and opens MyRingInfo with that ring. Every playing flag in list
 * must be kept in step with mediaPlayer, because getView draws the play or pause icon from those
 * flags.
 */
package com.example.Ringtone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.example.Ringtone.model.MyRing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

    /**
     * Scratch reference that onCreate, the row click, getView and the play button all reassign, so
     * it only means "the ring last touched".
     */
    MyRing myRing;

    ListView listView;

    /**
     * The only player the activity holds; every path releases it before creating another, so at
     * most one clip sounds at once.
     */
    MediaPlayer mediaPlayer;
    /**
     * Formats millisecond durations as minutes and seconds, for example 75000 ms gives "01:15".
     */
    DateFormat formatter;

    Context context;

    ListAdapter adapter;

    /**
     * Filled in onCreate and read by index in the share callback. It needs at least as many
     * entries as id, since onCreate reads name[i] for every i.
     */
    public static String[] name;
    Intent intent;

    /**
     * Key under which the selected MyRing is put into the intent extras for MyRingInfo.
     */
    public static String ringKey = "MyRing";

    List<MyRing> list = new ArrayList<MyRing>();

    ImageButton btn_back;

    /**
     * Clip resources in display order; onCreate pairs id[i] with name[i] by position.
     */
    int[] id = {R.raw.tiktok001,R.raw.tiktok002,R.raw.tiktok003,R.raw.tiktok004,R.raw.tiktok005,R.raw.tiktok006,R.raw.tiktok007,
            R.raw.tiktok008,R.raw.tiktok009,R.raw.tiktok010,R.raw.tiktok011,R.raw.tiktok012,R.raw.tiktok013,R.raw.tiktok014,R.raw.tiktok015,R.raw.tiktok016
            ,R.raw.tiktok017,R.raw.tiktok018,R.raw.tiktok019,R.raw.tiktok020,R.raw.tiktok021,R.raw.tiktok022,
            R.raw.tiktok023,R.raw.tiktok024,R.raw.tiktok025,R.raw.tiktok026,R.raw.tiktok027,R.raw.tiktok028,R.raw.tiktok029,R.raw.tiktok030,
            R.raw.tiktok031,R.raw.tiktok032,R.raw.tiktok033,R.raw.tiktok034,R.raw.tiktok035,R.raw.tiktok036,R.raw.tiktok038,R.raw.tiktok037,
            R.raw.tiktok039,R.raw.tiktok040,R.raw.tiktok041,R.raw.tiktok042,R.raw.tiktok043,R.raw.tiktok044,R.raw.tiktok045,R.raw.tiktok046,
            R.raw.tiktok047,R.raw.tiktok048,R.raw.tiktok049,R.raw.tiktok050,R.raw.tiktok051,
            R.raw.tiktok052,R.raw.tiktok053,R.raw.tiktok054,R.raw.tiktok055,R.raw.tiktok056,
            R.raw.tiktok057,R.raw.tiktok058,R.raw.tiktok059,R.raw.tiktok060,
            R.raw.tiktok061,R.raw.tiktok062,R.raw.tiktok063,R.raw.tiktok064,
            R.raw.tiktok065,R.raw.tiktok066,R.raw.tiktok067,R.raw.tiktok068,R.raw.tiktok069,R.raw.tiktok070,R.raw.tiktok071,R.raw.tiktok072,
            R.raw.tiktok073,R.raw.tiktok074,R.raw.tiktok075,R.raw.tiktok076,R.raw.tiktok077,R.raw.tiktok078,R.raw.tiktok079,R.raw.tiktok080,R.raw.tiktok081
            ,R.raw.tiktok082,R.raw.tiktok083,R.raw.tiktok084,R.raw.tiktok085,R.raw.tiktok086,R.raw.tiktok087,R.raw.tiktok088};

    /**
     * Copies raw resource mId to TikTokRingtine/Ringtone/<sName>.mp3 under external storage,
     * replacing any existing file, then offers that file to other apps through a share chooser.
     */
    public void setRingtone(String sName,int mId) {

        File ringtoneDir = new File(Environment.getExternalStorageDirectory(), "/TikTokRingtine/Ringtone/");
        // The directory must exist before the FileOutputStream opens, otherwise opening it throws
        // FileNotFoundException and nothing is shared.
        if (!ringtoneDir.exists()){ ringtoneDir.mkdirs(); }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+
                "/TikTokRingtine/Ringtone/";
        File sound_file = new File(path + "/", sName + ".mp3");
        // Removes an earlier copy so the new stream starts from an empty file.
        if (sound_file.exists()) { sound_file.delete(); }
        byte[] buffer = null;
        InputStream fIn = getResources().openRawResource(mId);
        int size = 0;

        FileOutputStream save = null;
        try {
            save = new FileOutputStream(sound_file);
            buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte clip is written as
            // 1024, 1024 and 452 bytes.
            while ((size = fIn.read(buffer, 0, 1024)) != -1) {
                save.write(buffer, 0, size);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Skips sharing when the copy failed; the finally block still closes both streams
            // before returning.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (save != null) {
                try {
                    save.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        try {

            // The authority is the package name plus ".provider". FileProvider throws if no
            // provider with that authority covers this path, and the catch below absorbs that.
            Uri soundUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", sound_file);

            Intent shareSoundIntent = new Intent(Intent.ACTION_SEND);
            shareSoundIntent.setType("audio/*");
            shareSoundIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
            startActivity(Intent.createChooser(shareSoundIntent, "Share Sound File"));

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout linearLayoutBanner = findViewById(R.id.admobBanner);
        // Loads a banner ad into the admobBanner layout.
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this, linearLayoutBanner);

        listView = findViewById(R.id.listView);
        name = getResources().getStringArray(R.array.ring_names);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        formatter = new SimpleDateFormat("mm:ss");
        // GMT keeps a time zone offset, such as a half-hour one, from shifting the minutes shown.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        // Creates a player per clip only to read its duration, releasing the previous one first,
        // so only one is held. The last one created stays in mediaPlayer without playing.
        for(int i=0;i<id.length;i++){

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = MediaPlayer.create(getApplicationContext(), id[i]);

            // MediaPlayer.create returns null when a clip can't be prepared, and that clip is then
            // left out of list.
            if (mediaPlayer != null) {
                // The ".mp3" suffix added here is cut off again by getView for display.
                myRing = new MyRing(name[i]+".mp3", id[i], formatter.format(mediaPlayer.getDuration()));
                list.add(myRing);
            }
        }

        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                // Stops any playing clip and clears every flag so no row shows a pause icon after
                // returning from the detail screen.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setPlaying(false);
                }

                myRing = list.get(pos);
                adapter.notifyDataSetChanged();

                intent = new Intent();
                intent.setClass(getApplicationContext(), MyRingInfo.class);
                intent.putExtra("pos", pos);
                Bundle bundle = new Bundle();
                // The ring travels under the key ringKey, and its list position travels as "pos".
                bundle.putSerializable(ringKey, myRing);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });
    }
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    public void onPause(){
        super.onPause();

        // Leaving the screen resets all icons to play.
        for(int i=0;i<list.size();i++){
            list.get(i).setPlaying(false);
        }

        // Only a player that is currently playing is released here; onDestroy releases any that
        // remain.
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        adapter.notifyDataSetChanged();
    }
    public void onStop() {
        super.onStop();
    }
    public void onDestroy(){
        super.onDestroy();
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Builds one row per MyRing in list. getItem and getItemId return placeholders, so callers
     * index list directly by position.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            Log.e("TAG", "getCount: "+list.size() );
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder holder = null;
            // Inflates and caches the row's subviews only for a new view; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ring_tab1_list_item, null);
                holder.Name = view.findViewById(R.id.myring_list_name);
                holder.Time = view.findViewById(R.id.myring_list_time);
                holder.share = view.findViewById(R.id.share);
                holder.play = view.findViewById(R.id.myring_list_play);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            myRing = list.get(position);

            // Drops the last four characters, the ".mp3" added in onCreate, so "abc.mp3" shows as
            // "abc".
            holder.Name.setText(myRing.getName().substring(0, myRing.getName().length() - 4));
            holder.Name.setLinkTextColor(Color.WHITE);
            holder.Time.setText(myRing.getTime());
            // The icon follows the ring's playing flag, which the play button keeps current.
            if (myRing.isPlaying()) {
                holder.play.setImageResource(R.mipmap.ic_pause);
            } else {
                holder.play.setImageResource(R.mipmap.ic_play);
            }
            holder.share.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onClick(View v) {

                    // The copy and share run only from the ad helper's callback, so they happen
                    // after the interstitial step.
                    AdmobGeneral.getInstance().displayAdmobInterstitial(MainActivity.this, new AdmobGeneral.AdmobCallback() {
                        @Override
                        public void callbackCall() {
                            setRingtone(name[position],list.get(position).getId());
                        }
                    });

                }
            });
            holder.play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles playback. A playing ring is stopped and released; otherwise any
                    // other player is released and this clip starts looping.
                    myRing = list.get(position);
                    if (myRing != null) {
                        if (myRing.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            list.get(position).setPlaying(false);
                            System.out.println("1" + myRing.isPlaying());
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = MediaPlayer.create(getApplicationContext(), myRing.getId());
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                            list.get(position).setPlaying(true);
                        }
                    }

                    // Clears all flags and then marks only the tapped row, and only if its player
                    // is actually playing. This leaves at most one row with a pause icon.
                    for (int i=0;i<list.size();i++) {
                        list.get(i).setPlaying(false);
                    }

                    if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                        list.get(position).setPlaying(true);
                    }
                    // Redraws the visible rows so their icons match the updated flags.
                    adapter.notifyDataSetChanged();
                }
            });
            return view;
        }
    }
    /**
     * Holds a row's four subviews so getView doesn't look them up again for recycled rows.
     */
    private class ViewHolder {
        TextView Name;
        TextView Time;
        ImageView share;
        ImageView play;
    }
}
