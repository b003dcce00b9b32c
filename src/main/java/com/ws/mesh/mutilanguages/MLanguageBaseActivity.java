package com.ws.mesh.mutilanguages;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.LanguageManager;

/**
 * Base of the app's screens: each one is shown in the language stored by LanguageManager.
 */
public class MLanguageBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(LanguageManager.getInstance().getLocale());
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }
}
