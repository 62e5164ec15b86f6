/*
 * Inflates activity_main and gives its start button a StartClickListener, whose click starts
 * ClapActivity through an explicit Intent; the button reference is the only state kept.
 */
package com.mideza.clapapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The launcher screen. Its one button opens ClapActivity, whose home arrow comes back here.
 */
public class MainActivity extends AppCompatActivity {

    public Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The cast assumes R.id.start is a Button in activity_main, and the lookup must come after
        // setContentView or it finds nothing.
        start = (Button) findViewById(R.id.start);
        start.setOnClickListener(new StartClickListener());
    }

    class StartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, ClapActivity.class));
        }
    }
}
