package com.ixvoro.iweather.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrafen.lib.tools.ToolUtils;

/**
 * Lays its content out full screen, under a transparent status bar.
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so a subclass gets it by calling super.onCreate first.
        ToolUtils.transparentStatusBar(this);
    }
}
