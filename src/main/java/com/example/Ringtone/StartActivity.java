/*
 * Shows the start layout and opens the ringtone list from its one button; this screen is not
 * finished, so Back from the list returns to it.
 */
package com.example.Ringtone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/** The start screen after the splash: one button opens the ringtone list. */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, since the list builds its rows without any.
                startActivity(new Intent(StartActivity.this, MainActivity.class));
            }
        });
    }
}
