package com.example.Ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SpashActivity extends AppCompatActivity{
    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2500;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spash);

        // Starts loading the interstitial now so it is ready by the time later screens show it.
        AdmobGeneral.getInstance().loadAdmobIntertialads(this);// load interstitial
        handler.postDelayed(new Runnable() {

            // Using handler with postDelayed called runnable run method

            @Override
            public void run() {
                Intent intent = new Intent(SpashActivity.this, StartActivity.class);
                startActivity(intent);
                // Finishing here keeps Back from returning to the splash screen.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    // Closing the splash during the delay, as Back does, cancels the start of the next screen.
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
