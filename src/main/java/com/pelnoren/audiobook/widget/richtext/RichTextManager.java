package com.pelnoren.audiobook.widget.richtext;

import android.content.Context;
import android.text.Editable;

/**
 * Rich text settings shared by the app's text views and edit texts.
 */
public class RichTextManager {

    /** Colour of link text when the layout sets none. */
    public static final int DEFAULT_LINK_COLOR = 0xFF3F8BF0;

    private static final RichTextManager INSTANCE = new RichTextManager();

    private RichTextManager() {
    }

    public static RichTextManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces emoticon codes in editable with image spans, in place. This build ships no
     * emoticon images, so no code is known and the text is left as it is.
     */
    public void replace(Context context, Editable editable, String text) {
    }
}
