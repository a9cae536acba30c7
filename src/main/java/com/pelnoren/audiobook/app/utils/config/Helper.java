/*
 * Gives subclasses and same-package code typed access to one private SharedPreferences file named
 * by xmlName. It covers String, int, long, boolean and float reads and writes, plus key removal,
 * clearing, an emptiness check and a presence check. Each protected method fetches the file
 * through the stored context on every call. When that lookup yields null, writes are skipped,
 * reads fall back to the passed default and boolean results come back false. Unlike ConfigWeb, it
 * keeps the context exactly as it was passed in.
 */
package com.pelnoren.audiobook.app.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

class Helper {
    /**
     * Stored as given, not converted to the application context, so an Activity passed here stays
     * referenced for as long as this object lives.
     */
    protected final Context context;
    protected final String xmlName;
    Helper(Context context, String xmlName) {
        // No null check: a null context surfaces as a NullPointerException at the first
        // getSharedPreferences call.
        this.context = context;
        this.xmlName = xmlName;
    }

    protected void setValue(String keyName, String value) {
        // MODE_PRIVATE limits the file to this app; the lookup repeats on every call instead of
        // being held in a field.
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // As in SharedPreferences generally, putting a null String removes the key, so a later
            // getSValue returns its default.
            editor.putString(keyName, value);
            // Returns before the disk write finishes, and no failure is reported to the caller.
            editor.apply();
        }
    }

    protected boolean setValueWithResult(String keyName, String value) {
        // False covers two cases: the lookup gave null, or commit() reported failure.
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(keyName, value);
            editor.apply();
            // commit() runs synchronously on the calling thread after apply() on the same editor,
            // and its boolean becomes the result.
            result = editor.commit();
        }
        return result;
    }

    protected String getSValue(String keyName, String defValue) {
        String result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // getString returns defValue for a missing key and throws ClassCastException if the
            // key holds a non-String value.
            result = sharedPreferences.getString(keyName, defValue);
        }
        return result;
    }

    /**
     * An int literal such as 7 picks this overload, and 7L picks the long one; the stored type
     * decides which getter can read it back.
     */
    protected void setValue(String keyName, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(keyName, value);
            editor.apply();
        }
    }

    protected boolean setValueWithResult(String keyName, int value) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(keyName, value);
            editor.apply();
            result = editor.commit();
        }
        return result;
    }

    protected int getIValue(String keyName, int defValue) {
        int result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // A key written as a long, float, String or boolean is not converted, and getInt
            // throws ClassCastException for it.
            result = sharedPreferences.getInt(keyName, defValue);
        }
        return result;
    }

    protected void setValue(String keyName, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(keyName, value);
            editor.apply();
        }
    }

    protected boolean setValueWithResult(String keyName, long value) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(keyName, value);
            editor.apply();
            result = editor.commit();
        }
        return result;
    }

    protected long getLValue(String keyName, long defValue) {
        long result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // getLong reads only values stored as long; one saved through the int overload throws
            // ClassCastException here.
            result = sharedPreferences.getLong(keyName, defValue);
        }
        return result;
    }

    protected void setValue(String keyName, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(keyName, value);
            editor.apply();
        }
    }

    protected boolean setValueWithResult(String keyName, boolean value) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(keyName, value);
            editor.apply();
            result = editor.commit();
        }
        return result;
    }

    protected boolean getBValue(String keyName, boolean defValue) {
        boolean result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            result = sharedPreferences.getBoolean(keyName, defValue);
        }
        return result;
    }

    /**
     * Only float arguments reach this overload; a double has no setValue variant and is rejected
     * at compile time.
     */
    protected void setValue(String keyName, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(keyName, value);
            editor.apply();
        }
    }

    protected boolean setValueWithResult(String keyName, float value) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(keyName, value);
            editor.apply();
            result = editor.commit();
        }
        return result;
    }

    protected float getFValue(String keyName, float defValue) {
        float result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            result = sharedPreferences.getFloat(keyName, defValue);
        }
        return result;
    }

    protected void remove(String keyName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // When the key is missing, no editor is created and nothing is written.
            if (sharedPreferences.contains(keyName)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(keyName);
                editor.apply();
            }
        }
    }

    protected boolean removeWithResult(String keyName) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            if (sharedPreferences.contains(keyName)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(keyName);
                editor.apply();
                result = editor.commit();
            } else {
                // A key that is already absent is reported as a successful removal, e.g.
                // removeWithResult("x") on a file without "x" returns true.
                result = true;
            }
        }
        return result;
    }

    protected void removeAll() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // clear() empties this one named file, whatever the value types, and leaves other
            // preference files alone.
            editor.clear();
            editor.apply();
        }
    }

    protected boolean removeAllWithResult() {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
            result = editor.commit();
        }
        return result;
    }

    protected boolean isEmpty() {
        // Initialized to false, so a null lookup makes the file look non-empty.
        boolean isEmpty = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            Map<String, ?> map = sharedPreferences.getAll();
            // getAll() covers every stored type, so the file is empty only when it holds no keys
            // at all.
            isEmpty = map.isEmpty();
        }
        return isEmpty;
    }

    protected boolean sync() {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Commits an editor with no pending changes; the only effect the caller sees is
            // commit()'s synchronous true or false.
            result = editor.commit();
        }
        return result;
    }

    protected boolean contains(String key) {
        boolean has = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // Matches a key of any stored type, so it does not tell which typed getter will
            // succeed.
            has = sharedPreferences.contains(key);
        }
        return has;
    }
}
