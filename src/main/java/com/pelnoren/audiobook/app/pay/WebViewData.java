/*
 * Sends a request named by the page through OwnRequest and hands the JSON reply, as a string, to a
 * listener. The JSON parameters are flattened into a string map, and the method text is matched to
 * an HttpMethodEnum. The request shows no toast and no loading indicator.
 */
package com.pelnoren.audiobook.app.pay;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.http.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class WebViewData {
	private final Context mContext;

	public WebViewData(Context context) {
		mContext = context;
	}

	/**
	 * The listener may be null, in which case the outcome is dropped.
	 */
	public void webViewRequest(String method, String urlName, JSONObject jsonObject, IWebViewRequestListener listener){
		new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<JSONObject>() {
			@Override
			protected JSONObject onParseData(JSONObject jsonObject) {
				return jsonObject;
			}

			@Override
			protected void onRequestSuccess(JSONObject jsonObject) {
				if (listener != null) {
					listener.onCallBackSuccess(jsonObject.toString());
				}
			}
			@Override
			protected void onRequestFailed(int code, String message) {
				if (listener != null) {
					listener.onCallBackFail(code,message);
				}
			}
		}).interfaceName(urlName).param(jsonToMap(jsonObject)).isShowToast(false).httpMethodEnum(checkMethod(method)).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
	}


	/**
	 * Returns null for null input. Each value is read with optString, so {"page":2,"tags":["a"]}
	 * becomes page→"2" and tags→["a"] as text.
	 */
	private HashMap<String, String> jsonToMap(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<>(20);
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (key != null) {
				String value = jsonObject.optString(key);
				map.put(key, value != null ? value : "");
			}
		}
		return map;
	}

	/**
	 * Compares the text, ignoring case, with each constant's getName(); empty text or no match
	 * returns null, which is passed as-is to the builder.
	 */
	private HttpMethodEnum checkMethod(String method) {
		if (!TextUtils.isEmpty(method)) {
			HttpMethodEnum[] hmes = HttpMethodEnum.values();
			if (hmes != null && hmes.length > 0) {
				for (HttpMethodEnum hme : hmes) {
					if (hme != null && method.equalsIgnoreCase(hme.getName())) {
						return hme;
					}
				}
			}
		}
		return null;
	}
	public interface IWebViewRequestListener{
		void onCallBackSuccess(String data);
		void onCallBackFail(int code,String msg);
	}
}
