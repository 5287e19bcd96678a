package com.example.pc_6.Color_Call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.example.pc_6.Color_Call.Utils.Preference;

/**
 * Call-button style and the call settings. Each switch shows and writes the same key and default
 * its readers use. A change that alters the home grid (button style or side) is reported back
 * with RESULT_OK.
 */
public class SettingsActivity extends AppCompatActivity {
    public static final int REQUEST_CALL_BUTTON = 14;
    public Preference preference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preference = new Preference(this);

        findViewById(R.id.loutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.txtCallButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingsActivity.this, SelectButtonActivity.class), REQUEST_CALL_BUTTON);
            }
        });

        // Readers: PreviewSetActivity and MyReceiver (default off).
        bindSwitch(R.id.switchFlash, "flash", false, false);
        // Readers: the home and category grids, CallerService, IncomingDetailFragView (default on).
        bindSwitch(R.id.switchAnswerLeft, "AnswerLeft", true, true);
        // Reader: CallService (default on).
        bindSwitch(R.id.switchPostCall, "PostCallScreen", true, false);
        // Reader: CallService; when on, the ringer mode is not reset to normal after a call.
        bindSwitch(R.id.switchDefaultAudio, "DefaultAudioRingtone", false, false);
    }

    private void bindSwitch(int id, final String key, boolean defValue, final boolean changesGrid) {
        SwitchCompat switchView = findViewById(id);
        switchView.setChecked(preference.getBoolean(key, defValue));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preference.setBoolean(key, isChecked);
                if (changesGrid) {
                    setResult(RESULT_OK);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CALL_BUTTON && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
