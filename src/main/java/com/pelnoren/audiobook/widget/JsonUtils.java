/*
 * Reads typed values out of org.json objects and arrays without throwing, and maps JSON onto plain
 * Java objects by reflection. The getters return a supplied default, or null, when the container
 * is null, the key is empty or missing, or the text will not parse. The int, long, float, double
 * and boolean getters fetch the value as text through getString and then parse that text, so the
 * number 42 and the string "42" read the same. The object mappers create an instance of the target
 * class and copy keys into its declared fields of the same name. The build and put helpers go the
 * other way, writing values into a JSONObject and returning it.
 */
package com.pelnoren.audiobook.widget;

import android.text.TextUtils;

import com.pelnoren.audiobook.app.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns null, not an empty list, when jsonObject is null or the key is missing or not an
     * array. Elements that cannot be read as a string are skipped, so the list can be shorter than
     * the array.
     */
    public static List<String> getStringList(JSONObject jsonObject, String key) {
        List<String> stringList = null;
        if (jsonObject != null) {
            JSONArray jsonArray;
            try {
                jsonArray = jsonObject.getJSONArray(key);
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    stringList = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        try {
                            stringList.add(jsonArray.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringList;
    }

    public static String getString(Object object, String key) {
        return JsonUtils.getString(object, key, null);

    }

    public static String getString(JSONArray jsonArray) {
        return jsonArray != null ? jsonArray.toString() : null;
    }

    /**
     * The getter overloads taking Object return the default (getObject returns null) whenever the
     * argument is not a JSONObject, including null, so an untyped value can be passed straight in.
     */
    public static String getString(Object object, String key, String defaultValue) {
        if (object instanceof JSONObject)
            return getString((JSONObject) object, key, defaultValue);
        else
            return defaultValue;
    }

    public static String getString(JSONObject jsonObject, String key) {
        return JsonUtils.getString(jsonObject, key, null);
    }

    /**
     * Malformed json prints the parse exception and yields null; a missing key yields null
     * silently.
     */
    public static String getString(String json, String key) {
        String value = null;
        try {
            value = getString(new JSONObject(json), key, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    public static String getString(JSONObject jsonObject, String key, String value) {
        return getString(jsonObject, key, value, true);
    }

    /**
     * Core lookup behind the int, long, double, float and boolean getters. org.json's getString
     * turns non-string values into text, so a stored 42 comes back as "42". A missing key throws
     * JSONException, which leaves the caller's default in value.
     */
    private static String getString(JSONObject jsonObject, String key, String value, boolean isShowLog) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                // 返回默认值
            }
        }
        return value;
    }

    public static int getInt(Object object, String key) {
        return getInt(object, key, 0);
    }

    public static int getInt(Object object, String key, int value) {
        if (object instanceof JSONObject)
            return getInt((JSONObject) object, key, value);
        else
            return value;
    }

    public static int getInt(JSONObject jsonObject, String key) {
        return getInt(jsonObject, key, 0);
    }

    /**
     * Parses the text from getString, so both 7 and "7" give 7. A fractional value such as 7.5
     * arrives as "7.5", fails Integer.parseInt, is logged, and the default is returned. A missing
     * key returns the default without logging, because getString returns null.
     */
    public static int getInt(JSONObject jsonObject, String key, int value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            String intString = getString(jsonObject, key);
            if (intString != null) {
                try {
                    value = Integer.parseInt(intString);
                } catch (NumberFormatException e) {
                    // 返回默认值
                    errorLogOfResolve("getInt", key, intString);
                } catch (Exception e) {
                    errorLogOfResolve("getInt", key, intString);
                }
            }
        }
        return value;
    }

    public static long getLong(Object object, String key) {
        return getLong(object, key, 0);
    }

    public static long getLong(Object object, String key, long value) {
        if (object instanceof JSONObject)
            return getLong((JSONObject) object, key, value);
        else
            return value;
    }

    public static long getLong(JSONObject jsonObject, String key) {
        return getLong(jsonObject, key, 0);
    }

    public static long getLong(JSONObject jsonObject, String key, long value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            String longString = getString(jsonObject, key);
            // Unlike getInt, an empty string is treated as missing here and returns the default
            // without a log entry; getInt would pass "" to the parser, fail and log.
            if (!TextUtils.isEmpty(longString)) {
                try {
                    value = Long.parseLong(longString);
                } catch (NumberFormatException e) {
                    errorLogOfResolve("getLong", key, longString);
                    // 返回默认值
                } catch (Exception e) {
                    errorLogOfResolve("getLong", key, longString);
                }
            }
        }
        return value;
    }

    public static double getDouble(Object object, String key) {
        return getDouble(object, key, 0);
    }

    public static double getDouble(Object object, String key, double value) {
        if (object instanceof JSONObject)
            return getDouble((JSONObject) object, key, value);
        else
            return value;
    }

    public static double getDouble(JSONObject jsonObject, String key) {
        return getDouble(jsonObject, key, 0);
    }

    /**
     * Same flow as getInt with Double.parseDouble, so "3", "3.5" and "1e3" all parse.
     */
    public static double getDouble(JSONObject jsonObject, String key, double value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            String longString = getString(jsonObject, key);
            if (longString != null) {
                try {
                    value = Double.parseDouble(longString);
                } catch (NumberFormatException e) {
                    // 返回默认值
                    errorLogOfResolve("getDouble", key, longString);
                } catch (Exception e) {
                    errorLogOfResolve("getDouble", key, longString);
                }
            }
        }
        return value;
    }

    public static float getFloat(Object object, String key) {
        return getFloat(object, key, 0);
    }

    public static float getFloat(Object object, String key, float value) {
        if (object instanceof JSONObject)
            return getFloat((JSONObject) object, key, value);
        else
            return value;
    }

    public static float getFloat(JSONObject jsonObject, String key) {
        return getFloat(jsonObject, key, 0);
    }

    public static float getFloat(JSONObject jsonObject, String key, float value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            String longString = getString(jsonObject, key);
            if (longString != null) {
                try {
                    value = Float.parseFloat(longString);
                } catch (NumberFormatException e) {
                    // 返回默认值
                    errorLogOfResolve("getFloat", key, longString);
                } catch (Exception e) {
                    errorLogOfResolve("getFloat", key, longString);
                }
            }
        }
        return value;
    }

    /**
     * Parses exactly as getFloat does but never logs a failure.
     */
    public static float optFloat(JSONObject jsonObject, String key, float value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            String longString = getString(jsonObject, key);
            if (longString != null) {
                try {
                    value = Float.parseFloat(longString);
                } catch (Exception e) {
                    // 返回默认值
                }
            }
        }
        return value;
    }

    public static boolean getBoolean(Object object, String key) {
        return getBoolean(object, key, false);
    }

    public static boolean getBoolean(Object object, String key, boolean value) {
        if (object instanceof JSONObject)
            return getBoolean((JSONObject) object, key, value);
        else
            return value;
    }

    public static boolean getBoolean(JSONObject jsonObject, String key) {
        return getBoolean(jsonObject, key, false);
    }

    /**
     * Only true, false, 1 and 0 are accepted, compared after lower-casing, so "TRUE" and a JSON
     * true both give true. Any other text, such as "yes", is logged and the default is kept.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key, boolean value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            String longString = getString(jsonObject, key);
            if (longString != null) {
                try {
                    longString = longString.toLowerCase(Locale.getDefault());
                    if ("true".equals(longString) || "1".equals(longString)) {
                        value = true;
                    } else if ("false".equals(longString) || "0".equals(longString)) {
                        value = false;
                    } else {
                        errorLogOfResolve("getBoolean", key, longString);
                    }
                } catch (Exception e) {
                    // 返回默认值
                }
            }
        }
        return value;
    }

    /**
     * Null, empty or malformed text gives null, so callers can test the result instead of catching
     * JSONException.
     */
    public static JSONObject getJSONObject(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                // 返回默认值
            }
        }
        return null;
    }

    public static JSONObject getJSONObject(Object object, String key) {
        return getJSONObject(object, key, null);
    }

    public static JSONObject getJSONObject(Object object, String key, JSONObject value) {
        if (object instanceof JSONObject) {
            return getJSONObject((JSONObject) object, key, value);
        } else {
            return value;
        }
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        return getJSONObject(jsonObject, key, null);
    }

    /**
     * The default comes back when the key is missing or holds something other than an object, such
     * as a string or an array.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            try {
                value = jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                // 返回默认值
            }
        }
        return value;
    }

    public static JSONArray getJSONArray(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONArray(jsonString);
            } catch (JSONException e) {
                // 返回默认值
            }
        }
        return null;
    }

    public static JSONArray getJSONArray(Object object, String key) {
        return getJSONArray(object, key, null);
    }

    public static JSONArray getJSONArray(Object object, String key, JSONArray value) {
        if (object instanceof JSONObject) {
            return getJSONArray((JSONObject) object, key, value);
        } else {
            return value;
        }
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        return getJSONArray(jsonObject, key, null);
    }

    /**
     * The default comes back when the key is missing or holds something other than an array.
     */
    public static JSONArray getJSONArray(JSONObject jsonObject, String key, JSONArray value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            try {
                value = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                // 返回默认值
            }
        }
        return value;
    }

    /**
     * Logs under the JsonResolveError tag. It reports the key when one is given and otherwise only
     * the function name. The value argument does not appear in the message.
     */
    private static void errorLogOfResolve(String funName, String key, String value) {
        if (!TextUtils.isEmpty(funName)) {
            if (TextUtils.isEmpty(key)) {
                LogUtil.e("JsonResolveError", "Fun:" + funName);
            } else {
                LogUtil.e("JsonResolveError", "Key " + key + " Not Exist ");
            }
        }
    }

    //==========================将json转换为相应的对象集合（通用）================================

    public static <T> List<T> getObjectList(String jsonString, Class<T> classInfo) {
        // Starts as an empty list, so empty text, a null class or unparsable text all give an
        // empty list rather than null. Unparsable text reaches the array overload as null, which
        // also returns an empty list.
        List<T> resultList = new ArrayList<T>();
        if (!TextUtils.isEmpty(jsonString) && classInfo != null) {
            resultList = getObjectList(JsonUtils.getJSONArray(jsonString), classInfo);
        }
        return resultList;
    }

    /**
     * Maps each array element to a new instance, in array order, reading only the fields declared
     * on classInfo itself and not inherited ones. The list can stop early. If an instance cannot
     * be created the loop breaks. If an element is not a JSONObject, getJSONObject throws and the
     * outer catch ends the loop. In both cases the items built so far are returned.
     */
    public static <T> List<T> getObjectList(JSONArray array, Class<T> classInfo) {
        List<T> resultList = new ArrayList<T>();
        if (array != null && classInfo != null) {
            try {
                JSONObject jsonObject = null;

                // Taken once, outside the loop, for the lower-case key fallback below.
                Locale locale = Locale.getDefault();
                for (int i = 0; i < array.length(); i++) {
                    T classObject = createClassObject(classInfo);
                    if (classObject == null) {
                        break;
                    }
                    jsonObject = array.getJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    Field[] fields = classInfo.getDeclaredFields();

                    for (Field field : fields) {
                        if (field == null) {
                            continue;
                        }
                        String fieldName = field.getName();
                        // Enum constants, CREATOR and serialVersionUID are not per-instance data,
                        // so they are never filled from JSON.
                        if (field.isEnumConstant() || TextUtils.equals(fieldName, "CREATOR")
                                || TextUtils.equals(fieldName, "serialVersionUID")) {
                            continue;
                        }
                        try {
                            field.setAccessible(true);
                            Object value = null;
                            Class<?> type = field.getType();
                            // A String field gets null when its key is missing, and null falls
                            // through to the fallback below. An int field always gets a boxed
                            // value (0 when the key is missing or unparsable), so it is set here
                            // and never reaches the fallback.
                            if (type == String.class) {
                                value = JsonUtils.getString(jsonObject, fieldName);
                            } else if (type == Integer.class || type == int.class
                                    || "int".equals(field.getGenericType().toString())) {
                                value = JsonUtils.getInt(jsonObject, fieldName);
                            }
                            if (value != null) {
                                field.set(classObject, value);
                                continue;
                            }
                            // 原字段名不存在时，改用小写字段名取值
                            if (!jsonObject.has(fieldName)) {
                                fieldName = fieldName.toLowerCase(locale);
                            }
                            // Example: for a field userName with JSON key username, the exact
                            // lookup above gave null and has("userName") was false, so this reads
                            // "username" and the field is set from it.
                            String keyValue = JsonUtils.getString(jsonObject, fieldName);
                            if (keyValue == null) {
                                continue;
                            }
                            // Only a String is stored here. For a long, boolean or other field
                            // type that cannot hold a String, set throws IllegalArgumentException,
                            // which is caught, and the field keeps whatever its constructor gave
                            // it.
                            field.set(classObject, keyValue);
                        } catch (IllegalArgumentException e) {
                        } catch (IllegalAccessException e) {
                        }
                    }
                    // The instance is added even when no field matched, so an element {} still
                    // yields one default object.
                    resultList.add(classObject);
                }
            } catch (JSONException e) {
            }
        }
        return resultList;
    }

    /**
     * Returns an empty list when the key is missing or does not hold an array.
     */
    public static <T> List<T> getObjectList(JSONObject jsonObject, Class<T> classInfo, String key) {
        List<T> resultList = new ArrayList<T>();
        if (jsonObject != null && classInfo != null) {
            JSONArray array = JsonUtils.getJSONArray(jsonObject, key);
            if (array != null) {
                resultList = getObjectList(array, classInfo);
            }
        }
        return resultList;
    }

    //=====================================将json转换为相应的对象（通用）==========================================

    public static <T> T getObject(String jsonObjectStr, Class<T> classInfo) {
        // Null comes back when the text is empty or not a JSON object, or when classInfo is null.
        T classObject = null;
        JSONObject jsonObject = JsonUtils.getJSONObject(jsonObjectStr);
        if (jsonObject != null && classInfo != null) {
            classObject = getObject(jsonObject, classInfo);
        }
        return classObject;
    }

    public static <T> T getObject(Object object, Class<T> classInfo, String key) {
        if (object instanceof JSONObject) {
            return getObject((JSONObject) object, classInfo, key);
        } else {
            return null;
        }
    }

    /**
     * Unlike getObjectList, this also fills long, float and double fields and has no lower-case
     * fallback. A missing key is still written: String fields become null and numeric fields 0,
     * overwriting any constructor value. Fields of other types, such as boolean or nested objects,
     * are left untouched.
     */
    public static <T> T getObject(JSONObject jsonObject, Class<T> classInfo) {
        T classObject = null;
        if (jsonObject != null && classInfo != null) {
            classObject = createClassObject(classInfo);
            if (classObject != null) {
                Field[] fields = classInfo.getDeclaredFields();
                for (Field field : fields) {
                    if (field == null) {
                        continue;
                    }
                    String fieldName = field.getName();
                    if (field.isEnumConstant() || TextUtils.equals(fieldName, "CREATOR")
                            || TextUtils.equals(fieldName, "serialVersionUID")) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Class<?> type = field.getType();

                        if (type == String.class) {
                            field.set(classObject, JsonUtils.getString(jsonObject, fieldName));
                        } else if (type == Integer.class || type == int.class
                                || "int".equals(field.getGenericType().toString())) {
                            field.set(classObject, JsonUtils.getInt(jsonObject, fieldName));
                        } else if (type == Long.class || type == long.class) {
                            field.set(classObject, JsonUtils.getLong(jsonObject, fieldName));
                        } else if (type == Float.class || type == float.class) {
                            field.set(classObject, JsonUtils.getFloat(jsonObject, fieldName));
                        } else if (type == Double.class || type == double.class) {
                            field.set(classObject, JsonUtils.getDouble(jsonObject, fieldName));
                        }
                    } catch (IllegalArgumentException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
            }
        }
        return classObject;
    }

    public static <T> T getObject(JSONObject jsonObject, Class<T> classInfo, String key) {
        T classObject = null;
        if (jsonObject != null && classInfo != null) {
            // A missing or non-object child gives null here, and getObject then returns null.
            JSONObject childObject = JsonUtils.getJSONObject(jsonObject, key);
            classObject = getObject(childObject, classInfo);
        }
        return classObject;
    }

    /**
     * Elements that are not JSON objects are skipped after printing the exception, so positions in
     * the result may not match the array.
     */
    public static ArrayList<JSONObject> getJsonObjectList(JSONArray jsonArray) {
        ArrayList<JSONObject> jsonObjects = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonObjects.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObjects;
    }

    /**
     * Needs an accessible no-argument constructor. Without one, the exception is printed and null
     * is returned, which callers treat as failure. Exceptions thrown inside the constructor itself
     * are not caught here.
     */
    private static <T> T createClassObject(Class<T> classInfo) {
        T classObject = null;
        try {
            classObject = classInfo.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return classObject;
    }

    /**
     * 在设置KEY的情况下，将object对象组装成jsonObject对象<br>
     * 支持单一对象组装
     *
     * @param key    jsonObject中的key是不能为空的
     * @param object 为null时返回null
     * @return 组装失败时返回null
     */
    public static JSONObject buildJsonObject(String key, Object object) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(key) && object != null) {
            JSONObject newObject = new JSONObject();
            try {
                // org.json rejects a NaN or infinite Double with JSONException, which leaves the
                // result null.
                newObject.put(key, object);
                jsonObject = newObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 在设置KEY和VALUE的情况下，将key和value对象组装到jsonObject对象中并返回<br>
     * 支持单一对象组装
     *
     * @param jsonObject 为null时新建一个
     * @param key        jsonObject中的key是不能为空的
     * @param value      为null时按空字符串处理
     * @return 如果key为空或组装失败，会返回null
     */
    public static JSONObject buildJsonObject(JSONObject jsonObject, String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            // value is replaced by "" before the null-object branch, so buildJsonObject(key,
            // value) never receives a null value and cannot return null for that reason.
            if (value == null) {
                value = "";
            }
            if (jsonObject == null) {
                return buildJsonObject(key, value);
            }
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
        } else {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * 将JSONObject & key & value封装为JSONObject.如果JSONObject为null，则通过buildJsonObject(key, value)新建并返回
     */
    public static JSONObject addJsonObject(JSONObject jsonObject, String key, Object value) {
        // Unlike buildJsonObject(JSONObject, String, Object), a null value is not turned into "".
        // With a null jsonObject the result is then null, and with an existing object org.json's
        // put removes the key.
        if (jsonObject == null) {
            jsonObject = buildJsonObject(key, value);
        } else {
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 将map转换为JSONObject
     *
     * @return 转换失败时返回null
     */
    public static JSONObject buildJsonObject(Map map) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(map);
        } catch (Exception e) {
            // 捕捉任何异常，失败时返回null
        }

        return jsonObject;
    }

    /**
     * 判断jsonObject是否包含key
     */
    public static boolean has(JSONObject json, String key) {
        if (json != null && !TextUtils.isEmpty(key)) {
            return json.has(key);
        }
        return false;
    }

    /**
     * The putOpt overloads ignore a null json and return it unchanged, so they can be chained on a
     * result that may be null. A failed put prints the exception and returns the object without
     * the key.
     */
    public static JSONObject putOpt(JSONObject json, String key, String value) {
        if (json != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static JSONObject putOpt(JSONObject json, String key, boolean value) {
        if (json != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public static JSONObject putOpt(JSONObject json, String key, int value) {
        if (json != null) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

}
