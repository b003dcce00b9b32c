/*
 * Base for the app's screens. It adds one reusable custom dialog, lays content out behind the
 * system bars, and posts toasts through the shared AppContext.handler. showDialog creates the
 * dialog on first use, and dismiss closes it only while it is showing, so the two can be called in
 * any order. onDestroy empties that same handler, which showToast and other screens also post to.
 */
package com.braralor.meshlamp.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ws.mesh.europole.R;
import com.ws.mesh.mutilanguages.MLanguageBaseActivity;

import unnamed.AppContext;

/**
 * 自定义Activity
 */

@SuppressLint("Registered")
public class BaseActivity extends MLanguageBaseActivity {
    /**
     * Null until the first showDialog call; later calls reuse the same instance.
     */
    private AlertDialog mDialog;

    public void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback and message on the shared handler, including
        // toasts from showToast that have not run yet.
        AppContext.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            // These are layout flags only. Content is drawn under the status and navigation bars,
            // which stay visible because no hide flag is set; the flags are reapplied on each
            // resume.
            int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showDialog() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this).create();
        }

        if (!mDialog.isShowing())
            mDialog.show();

        // The layout is set on every call, even when the dialog was already open, and only after
        // show() has created the window.
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.login_network_custom_dialog_view);
            // A BitmapDrawable with no bitmap draws nothing, so only the custom layout is visible.
            window.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * 显示一个Toast
     */
    public void showToast(final String str, final boolean isLong) {
        AppContext.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.context, str, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示一个Toast
     */
    public void showToast(final String str) {
        AppContext.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.context, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
