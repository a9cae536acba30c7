/*
 * Wraps one private SharedPreferences file, named by xmlName, with typed reads and writes for
 * String, int, long, boolean and float values, plus key removal, clearing, an emptiness check and
 * a presence check. Every method looks the file up again through the stored context. If that
 * lookup gives null, writes do nothing, reads return the caller's default and boolean results are
 * false. Plain writers end with apply(), which updates memory at once and writes to disk in the
 * background. The WithResult variants call commit() on the same editor after apply() and return
 * its boolean.
 */
package com.pelnoren.audiobook.app.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class ConfigWeb {
    /**
     * Held as the application context rather than the caller's, so a long-lived instance does not
     * keep an Activity or Service reachable.
     */
    protected final Context context;
    /**
     * Name of the only preferences file this instance reads or writes.
     */
    protected final String xmlName;
    ConfigWeb(Context context, String xmlName) {
        // Calling getApplicationContext() on a null context throws NullPointerException, so
        // construction needs a non-null context.
        this.context = context.getApplicationContext();
        this.xmlName = xmlName;
    }

    public void setValue(String keyName, String value) {
        // Fetched on every call instead of cached in a field; MODE_PRIVATE keeps the file to this
        // app.
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // In SharedPreferences a null value is treated like remove(keyName), so after
            // setValue(key, (String) null) getSValue returns defValue and contains returns false.
            editor.putString(keyName, value);
            // apply() does not wait for the disk write and reports no failure; callers that need
            // to know use setValueWithResult.
            editor.apply();
        }
    }

    public boolean setValueWithResult(String keyName, String value) {
        // Stays false when the lookup returns null, so false means either no preferences object or
        // a failed commit.
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(keyName, value);
            editor.apply();
            // commit() writes synchronously on the calling thread, and its return value is what
            // this method reports.
            result = editor.commit();
        }
        return result;
    }

    /**
     * A missing key gives defValue; a key stored with another type makes getString throw
     * ClassCastException.
     */
    public String getSValue(String keyName, String defValue) {
        String result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            result = sharedPreferences.getString(keyName, defValue);
        }
        return result;
    }

    public void setValue(String keyName, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(keyName, value);
            editor.apply();
        }
    }

    public boolean setValueWithResult(String keyName, int value) {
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

    /**
     * getInt does not convert: a value saved with setValue(key, 5L) is a long, so reading it here
     * throws ClassCastException.
     */
    public int getIValue(String keyName, int defValue) {
        int result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            result = sharedPreferences.getInt(keyName, defValue);
        }
        return result;
    }

    /**
     * The overload is picked by the argument's static type: setValue(key, 5) stores an int and
     * setValue(key, 5L) stores a long, and each must be read with the matching getter.
     */
    public void setValue(String keyName, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(keyName, value);
            editor.apply();
        }
    }

    public boolean setValueWithResult(String keyName, long value) {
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

    public long getLValue(String keyName, long defValue) {
        long result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            result = sharedPreferences.getLong(keyName, defValue);
        }
        return result;
    }

    public void setValue(String keyName, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(keyName, value);
            editor.apply();
        }
    }

    public boolean setValueWithResult(String keyName, boolean value) {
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

    public boolean getBValue(String keyName, boolean defValue) {
        boolean result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            result = sharedPreferences.getBoolean(keyName, defValue);
        }
        return result;
    }

    /**
     * setValue(key, 1.5f) lands here, while a double such as 1.5 matches no overload and does not
     * compile.
     */
    public void setValue(String keyName, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(keyName, value);
            editor.apply();
        }
    }

    public boolean setValueWithResult(String keyName, float value) {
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

    /**
     * A stored int is not widened to float; getFloat throws ClassCastException for it.
     */
    public float getFValue(String keyName, float defValue) {
        float result = defValue;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            result = sharedPreferences.getFloat(keyName, defValue);
        }
        return result;
    }

    public void remove(String keyName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // The contains check skips creating and applying an editor when the key is already
            // absent.
            if (sharedPreferences.contains(keyName)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(keyName);
                editor.apply();
            }
        }
    }

    public boolean removeWithResult(String keyName) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            if (sharedPreferences.contains(keyName)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove(keyName);
                editor.apply();
                result = editor.commit();
            } else {
                // An absent key counts as success: removeWithResult on a key that was never set
                // returns true and writes nothing.
                result = true;
            }
        }
        return result;
    }

    public void removeAll() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // clear() removes every key of every type in this file only; other preference files
            // are untouched.
            editor.clear();
            editor.apply();
        }
    }

    public boolean removeAllWithResult() {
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

    public boolean isEmpty() {
        // Starts false, so a null lookup reports the file as not empty.
        boolean isEmpty = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            Map<String, ?> map = sharedPreferences.getAll();
            // The map is empty only when no key of any type is stored.
            isEmpty = map.isEmpty();
        }
        return isEmpty;
    }

    public boolean sync() {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // The editor carries no changes, and it is committed only for commit()'s synchronous
            // boolean result.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            result = editor.commit();
        }
        return result;
    }

    public boolean contains(String key) {
        boolean has = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            // True whatever type the stored value has, so a true result does not say which typed
            // getter will succeed.
            has = sharedPreferences.contains(key);
        }
        return has;
    }
}
