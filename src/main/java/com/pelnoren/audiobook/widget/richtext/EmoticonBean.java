package com.pelnoren.audiobook.widget.richtext;

/**
 * One key of the emoticon panel: the text it inserts, or the backspace key.
 */
public class EmoticonBean {

    public enum TYPE {
        BACK_SAPCE
    }

    /** Text inserted by this key. */
    public String string;
    /** BACK_SAPCE for the delete key; null for a key that inserts string. */
    public TYPE type;
}
