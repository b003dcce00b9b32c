/*
 * Passes its context and inflated XML attributes straight to AppCompatImageView and adds no
 * behaviour of its own.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The icon of a device tile.
 */
public class CustomClickImageView extends AppCompatImageView {
    public CustomClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
