package com.example.pc_6.Color_Call;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.pc_6.Color_Call.Service.DailyService;

/**
 * Launcher screen and the daily notification's target: starts the reminder service and opens
 * AdActivity.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, DailyService.class));
        startActivity(new Intent(this, AdActivity.class));
        finish();
    }
}
