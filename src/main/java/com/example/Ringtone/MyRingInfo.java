/*
 * Shows one bundled ringtone, plays it on a loop with a live seek bar and clock, and lets the user
 * make it the phone ringtone, notification sound, alarm sound or a picked contact's ringtone. Each
 * assign button waits for an interstitial ad callback, then walks a permission chain: on Android
 * 6.0 and later the system write-settings screen, then the external-storage runtime permission;
 * for contacts, the read-contacts permission and a contact picker. The type constants double as
 * request codes, so onActivityResult and onRequestPermissionsResult know which action to resume.
 * setRing copies the raw resource to external storage, and setUserCustomVoice registers that file
 * in MediaStore and applies it.
 */
package com.example.Ringtone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.example.Ringtone.model.MyRing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Expects a serialized MyRing under MainActivity.ringKey and optionally an int "pos" in the
 * launching intent.
 */
public class MyRingInfo extends Activity {

	LinearLayout alerm, phone, notifill,contanct;
	SeekBar seekBar;
	TextView name, time,currentTime,totalTime;
	MyRing myRing;
	private static final  int STEP_VALUE= 4000;
	/**
	 * pos is the zero-based index from the extras; cPos is its one-based form for display.
	 */
	int pos,width,height,cPos;
	ImageView play, bg,goBack,more, next, back;
	RelativeLayout ring_info_title;

	String TAG = "MyRingInfo";
	/**
	 * Created in onCreate and released and set to null in onDestroy; the null is what ends the
	 * progress polling loop.
	 */
	MediaPlayer mediaPlayer;
	boolean isAlarmOpen;
	DateFormat formatter ;
	public static String bgAsset = "bg1.png";
	
	/**
	 * These values are passed as request codes as well as ring types; contacts is 100, outside the
	 * 1, 2 and 4 used for types, so setUserCustomVoice can tell a contact assignment apart.
	 */
	public final static int RINGTONE = 1;
	public final static int NOTIFICATION = 2;
	public final static int contacts = 100;
    
	public final static int ALARM = 4;
	/**
	 * Built once by requestWriteSettings and reused for every later request.
	 */
	Intent intent;
	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, otherwise the framework throws because the window
		// content already exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myring_info1);
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        Bundle b = getIntent().getExtras();
        if(b != null){
        	// Without extras pos stays 0, so the counter shows the first position.
        	pos = b.getInt("pos");
        }
        //show admob banner
        LinearLayout admob_banner = findViewById(R.id.admobBanner);
        AdmobGeneral.getInstance().loadAdmobbannerWithLoader(this, admob_banner);
        
    	width = dm.widthPixels;
		height = dm.heightPixels;
		bg = findViewById(R.id.ring_info_bg);
		// A missing extra leaves myRing null, and the getId call below then throws.
		myRing = (MyRing) getIntent().getSerializableExtra(MainActivity.ringKey);
		play = findViewById(R.id.myring_info_play);
		ring_info_title = findViewById(R.id.ring_info_title);
	
		name = findViewById(R.id.myring_info_name);
		time = findViewById(R.id.myring_info_time);
		notifill = findViewById(R.id.ring_info_notifill);
		contanct = findViewById(R.id.ring_info_contactr);
		alerm = findViewById(R.id.ring_info_alerm);
		phone = findViewById(R.id.ring_info_phone);
		goBack = findViewById(R.id.myring_info_goback);
		more = findViewById(R.id.myring_info_more);
		
		formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		currentTime = findViewById(R.id.t1);
		totalTime = findViewById(R.id.t2);
				
		// getId is a raw resource id; setRing opens the same id to copy the audio out, so both
		// must stay in step.
		mediaPlayer = MediaPlayer.create(this, myRing.getId());
		mediaPlayer.setLooping(true);
		seekBar = findViewById(R.id.seekBar);
		// Seek bar units are milliseconds: a 30-second clip gives a max of 30000 and progress
		// tracks getCurrentPosition directly.
		seekBar.setMax(mediaPlayer.getDuration()); 
		
		seekBar.setProgress(0);
		totalTime.setText(millisToMinutes(mediaPlayer.getDuration()));
		
		final Handler mHandler = new Handler();
		// Refreshes the bar and elapsed time every 100 ms by reposting itself.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Once onDestroy nulls the player, the runnable stops reposting and the loop ends.
				if(mediaPlayer != null) {
					seekBar.setProgress(mediaPlayer.getCurrentPosition()); 
		            currentTime.setText(millisToMinutes(mediaPlayer.getCurrentPosition()));
					mHandler.postDelayed(this, 100);
				}
			}
		}, 100);
		cPos = pos + 1;
		// pos 0 shows as "1/88".
		time.setText(cPos+"/"+"88");
		// Drops the last four characters, so "bell.mp3" shows as "bell"; a name shorter than four
		// characters throws. The toasts in setUserCustomVoice trim the same way.
		name.setText(myRing.getName().substring(0, myRing.getName().length()-4));
		// Loads the background from the app's assets folder; any failure is swallowed and the view
		// keeps its default.
		try {
    		Glide.with(this).load("file:///android_asset/"+myRing.getBg()).into(bg);
    	} catch (Exception e) {
    	}
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows the action the next tap will perform: play while paused, pause
				// while playing.
				if(mediaPlayer.isPlaying()){
					play.setImageResource(R.mipmap.ic_play);
					mediaPlayer.pause();
				}else{
					play.setImageResource(R.mipmap.ic_pause);
					mediaPlayer.start();
				}
			}
		});
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRingInfo.this.finish();
			}
		});
		phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action runs only in the ad callback. Below Android 6.0 it writes
				// immediately; otherwise a missing write-settings grant opens the settings screen
				// with RINGTONE as request code, and a missing storage permission triggers a
				// runtime request with the same code, both resumed in the result callbacks.
				AdmobGeneral.getInstance().displayAdmobInterstitial(MyRingInfo.this, new AdmobGeneral.AdmobCallback() {
					@Override
					public void callbackCall() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
							setRing(myRing.getName(), RINGTONE, null, null);
						}else {
							if (!Settings.System.canWrite(MyRingInfo.this)) {
								requestWriteSettings(RINGTONE);
							} else {
								if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RINGTONE);
								} else
									setRing(myRing.getName(), RINGTONE, null, null);
							}
						}
					}
				});
			}
		});
		notifill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same chain as the phone button, with NOTIFICATION as both type and request code.
				AdmobGeneral.getInstance().displayAdmobInterstitial(MyRingInfo.this, new AdmobGeneral.AdmobCallback() {
					@Override
					public void callbackCall() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
							setRing(myRing.getName(), NOTIFICATION, null, null);
						}else {
							if (!Settings.System.canWrite(MyRingInfo.this)) {
								requestWriteSettings(NOTIFICATION);
							} else {
								if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, NOTIFICATION);
								} else {
									setRing(myRing.getName(), NOTIFICATION, null, null);
								}
							}
						}
					}
				});
			}
		});
		alerm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same chain again, with ALARM as both type and request code.
				AdmobGeneral.getInstance().displayAdmobInterstitial(MyRingInfo.this, new AdmobGeneral.AdmobCallback() {
					@Override
					public void callbackCall() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
							setRing(myRing.getName(), ALARM, null, null);
						}else{
							if (!Settings.System.canWrite(MyRingInfo.this)) {
								requestWriteSettings(ALARM);
							}else {
								if(ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
									requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ALARM);}
								else
									setRing(myRing.getName(), ALARM, null, null);
							}
						}
					}
				});
			}
		});

		contanct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This branch checks only READ_CONTACTS, not write settings or storage; the picker
				// result arrives in onActivityResult under request code contacts.
				AdmobGeneral.getInstance().displayAdmobInterstitial(MyRingInfo.this, new AdmobGeneral.AdmobCallback() {
					@Override
					public void callbackCall() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
							Intent contact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							startActivityForResult(contact, contacts);
						}else {
							if(ContextCompat.checkSelfPermission(MyRingInfo.this,Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED) {
								requestPermission(Manifest.permission.READ_CONTACTS,contacts);}
							else {
								Intent contact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
								startActivityForResult(contact, contacts);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * Example: 125000 ms gives 125 s, then 2 min and 5 s, returned as "02:05"; hours fold into
	 * minutes.
	 */
	private String millisToMinutes(int milliseconds) {
		int seconds = milliseconds/1000;
		int minutes = seconds/60;
		seconds = seconds % 60;
		
		String secondString = String.valueOf(seconds);
        String minutString = String.valueOf(minutes);

        // Pads single digits to two; minutes of 100 or more keep all their digits.
        if(secondString.length() == 1)
                secondString = "0" + secondString;
        if(minutString.length() == 1)
                minutString = "0" + minutString;
        return minutString + ":" + secondString;
	}

	//set ringtone, message, etc.
	public void setRing(String name, int type, String contactId, String contactName) {
		// Target folder is system/picx under the external storage root, created if absent.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/system/";
		File systemDir = new File(path);

		if (!systemDir.exists()) {
			systemDir.mkdirs();
		}
		File picxDir = new File(path+"/picx");

		if (!picxDir.exists()) {
			picxDir.mkdirs();
		}
		File ringFile = new File(path+"/picx",name);
		// Copies only when the file is missing, so an existing file with this name is reused
		// as-is.
		if(!ringFile.exists()){
			try {
				InputStream is = getResources().openRawResource(myRing.getId());
				FileOutputStream fos = new FileOutputStream(ringFile);
				byte[] buff = new byte[1024];
				int len = 0;
				// read returns -1 at end of stream, which ends the loop; 0 would also stop it.
				while((len=is.read(buff)) > 0){
					fos.write(buff, 0, len);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {

				// A failed copy is only logged; registration below still runs with whatever file
				// is on disk.
				e.printStackTrace();
			}
		}
			setUserCustomVoice(ringFile.getAbsolutePath(),type,contactId,contactName);
	}
	/**
	 * Upserts a MediaStore row keyed by file path, then either assigns it to a contact (type
	 * contacts) or makes it the system default for the type.
	 */
	private void setUserCustomVoice(String filePath,int type,String contactId,String contactName) {
		File file = new File(filePath);
		final ContentValues cv = new ContentValues();
		// The absolute path is the key used to find an existing MediaStore row for this file.
		cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		cv.put(MediaStore.MediaColumns.TITLE, file.getName());
		cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

		// The case labels are RingtoneManager constants, which match ALARM, RINGTONE and
		// NOTIFICATION. Any other type, including contacts, is flagged as a ringtone.
		switch (type){
			case ALARM:
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				Toast.makeText(getApplicationContext(), myRing.getName().substring(0, myRing.getName().length()-4)+getText(R.string.ringi_info_setalarmtoast),Toast.LENGTH_SHORT).show();
				break;
			case RingtoneManager.TYPE_RINGTONE:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				Toast.makeText(getApplicationContext(),myRing.getName().substring(0, myRing.getName().length() - 4)+getText(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				Toast.makeText(getApplicationContext(),myRing.getName().substring(0, myRing.getName().length()-4) +getText(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
				break;
			default:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				Toast.makeText(getApplicationContext(),myRing.getName().substring(0, myRing.getName().length() - 4)+getText(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
		}

		// Picks the audio collection (internal or external) that matches the file's path.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		if(this.getContentResolver() != null){
		try{
			Cursor cursor = this.getContentResolver().query(uri, null,MediaStore.MediaColumns.DATA + "=?",new String[]{file.getAbsolutePath()}, null);
			Uri newUri = null;
			if(cursor != null){

				// An existing row is updated with the new flags and reused; otherwise a fresh row
				// is inserted.
				if(cursor.getCount() > 0){
					cursor.moveToFirst();
					// The first column of the row is parsed as a long id; a non-numeric value
					// throws and is swallowed by the outer catch.
					String _id = cursor.getString(0);
					try {
						this.getContentResolver().update(uri, cv,MediaStore.MediaColumns.DATA + "=?",new String[]{file.getAbsolutePath()});
					}catch (Exception e){

					}
					newUri = ContentUris.withAppendedId (uri, Long.valueOf (_id));
				}else{
					newUri = this.getContentResolver().insert(uri, cv);
				}
				cursor.close();
			}
			// newUri is null when the query returned no cursor or the insert failed; nothing is
			// applied then, though the toast above has already shown.
			if(newUri == null){
				return;
			}
			// For contacts, contactId is the contact _ID the media URI is written to; the system
			// defaults are left alone.
			if(type == contacts) {
				// The same ContentValues, now also holding CUSTOM_RINGTONE, is written to the
				// contact row whose _ID matches.
				cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
				try {
					getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, cv, ContactsContract.Contacts._ID + " = ?", new String[]{contactId});
				}catch (Exception e){
				}
				Toast.makeText(getApplicationContext(), "successful assinged ringtone "+ myRing.getName().substring(0, myRing.getName().length() - 4)
						+ " to " +contactName , Toast.LENGTH_LONG).show();
				return;
			}

			// type is 1, 2 or 4 here, which RingtoneManager reads as ringtone, notification or
			// alarm.
			RingtoneManager.setActualDefaultRingtoneUri(this,type,
					newUri);
		}catch (Exception ignored){}
		}
	}
				
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the contact picker; a cancelled pick has no data and does nothing.
		if(requestCode == contacts) {
			if(data != null && data.getData() != null) {
				// The projection order makes column 0 the contact id and column 1 its display
				// name, as setRing expects.
				Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
				if(cursor != null) {
					if(cursor.moveToFirst()) {
						setRing(myRing.getName(), contacts, cursor.getString(0), cursor.getString(1));
					}
					cursor.close();
				}
			}
		} else if (requestCode == RINGTONE) {
			// Return from the write-settings screen: resultCode is ignored and canWrite is checked
			// again; if still denied nothing happens and the user must tap the button again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.System.canWrite(this)) {
					if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, RINGTONE);
					}
					else
						setRing(myRing.getName(), RINGTONE, null, null);
				}
			}
		}else if (requestCode == NOTIFICATION) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.System.canWrite(this)) {
					if (Settings.System.canWrite(this)) {
						if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, NOTIFICATION);
						}
						else
							setRing(myRing.getName(), NOTIFICATION, null, null);
					}
				}
			}
		}else if (requestCode == ALARM) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.System.canWrite(this)) {
					if (ContextCompat.checkSelfPermission(MyRingInfo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, ALARM);
					}
					else
						setRing(myRing.getName(), ALARM, null, null);
				}
			}
		}
	}
	/**
	 * Requests one permission; requestcode carries the pending action into
	 * onRequestPermissionsResult.
	 */
	public void requestPermission(String permission,int requestcode) {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				permission)) {
			ActivityCompat.requestPermissions(this,
					new String[]{permission},
					requestcode);
		} else {
			ActivityCompat.requestPermissions(this,
					new String[]{permission},
					requestcode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is read because each request asks for a single permission.
		if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
		{
			if(requestCode==RINGTONE)
			{
				// For the three type codes write settings was already confirmed before the storage
				// request, so the write can proceed directly.
				setRing(myRing.getName(), RINGTONE, null, null);
			}
			else if(requestCode==NOTIFICATION)
			{
				setRing(myRing.getName(), NOTIFICATION, null, null);
			} else if(requestCode==ALARM)
            {
                setRing(myRing.getName(), ALARM, null, null);

            } else if(requestCode==contacts)
            {
				Intent contact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contact, contacts);
            }
		}else
		{
			// Any denial, for any request code, ends with this toast and no further action.
			Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT).show();
		}
	}

	public void requestWriteSettings(int requestCode){
		// The intent is created once per activity instance; only the request code differs between
		// types.
		if(intent==null){
			intent=new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
			intent.setData(Uri.parse("package:"+getPackageName()));
		}
		startActivityForResult(intent, requestCode);
	}
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling here is what stops the progress runnable from reposting.
			mediaPlayer = null;
		}
	}
	@Override  
	public void onResume() {
		super.onResume();
	}
	@Override  
	public void onPause() {
		super.onPause();
		// Unless isAlarmOpen is set, leaving the screen pauses playback and resets the icon so the
		// toggle matches the player state on return.
		if(!isAlarmOpen) {
			if(mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				play.setImageResource(R.mipmap.ic_play);
			}
		}
	}
}
