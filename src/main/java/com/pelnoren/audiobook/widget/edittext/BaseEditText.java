package com.pelnoren.audiobook.widget.edittext;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Common base of the app's edit texts (BaseEmojiEditText, AtEditText).
 */
public class BaseEditText extends AppCompatEditText {

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Result of an activity started for this field (e.g. picking a user to mention); the owning
     * activity passes it on. Nothing to do here; subclasses override it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
