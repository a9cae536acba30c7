/*
 * Builds analytics event records and passes them to BookData for upload. Callers get the shared
 * instance from init, then call eventAdd or detail with a type string and an extra JSON payload.
 * getJson wraps that payload in an envelope holding a random ID, the time from
 * TimeFormat.getServerTimeByLocal and the current user ID. commit puts the envelope into a
 * one-element JSON array, turns it into text and hands it to BookData.event together with the
 * stored context.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSubmit {

    /**
     * The string values, not the constant names, are what gets sent, so changing a value changes
     * the recorded data while renaming a constant does not.
     */
    public static final String DAILY_RECOMMEND = "dailyRecommend";
    public static final String NOVEL_RECOMMEND = "novelRecommend";
    public static final String NOVEL_RANK = "novelRank";
    public static final String BOOK_SHELF = "bookshelf";
    public static final String HISTORY = "history";
    public static final String BOY_CHANNEL = "boyChannel";
    public static final String GIRL_CHANNEL = "girlChannel";
    public static final String AUDIO_CHANNEL = "audioChannel";
    public static final String ME = "me";
    public static final String SELECT_CHANNEL = "selectChannel";
    public static final String SYSTEM_START = "systemStart";
    public static final String BANNER = "banner";
    public static final String WEB_PAGE = "webpage";
    public static final String SEARCH = "search";
    public static final String FLOAT_WINDOW = "floatWindow";
    public static final String SYSTEM_NOTICE = "systemNotice";
    public static final String PUSH_NOTICE = "pushNotice";
    public static final String USER_NOTICE = "userNotice";
    public static final String NOVEL_DETAIL = "novelDetail";
    public static final String NOVEL_DETAIL_FIRST_READ = "novelDetailFirstRead";
    public static final String NOVEL_DETAIL_CONTINUE = "novelDetailContinue";
    public static final String NOVEL_DETAIL_CHANGE_RECOMMEND = "novelDetailChangeRecommend";
    public static final String NOVEL_CATALOGUE = "novelCatalogue";
    public static final String NOVEL_INTRODUCE = "novelIntroduce";
    public static final String NOVEL_CONTENT = "novelContent";
    public static final String NOVEL_CONTENT_MORE = "novelContentMore";
    public static final String NOVEL_CONTENT_CHAPTER_PAY = "novelContentChapterPay";
    public static final String NOVEL_CONTENT_BACK_TRACK = "novelContentBacktrack";
    public static final String NOVEL_CONTENT_VIP_SUBSCRIPTION = "novelContentVIPSubscription";
    public static final String PAGE_LOCATION = "pageLocation";
    public static final String SOURCE = "source";
    public static final String VIP_SOURCE = "VIP:source";
    public static final String DOWNLOAD_NOVEL = "downloadNovel";
    public static final String NOVEL_EPILOGUE = "novelEpilogue";
    public static final String BUY_CHAPTER = "buyChapter";
    public static final String ADVERT_EXPOSURE = "advert:exposure";
    public static final String ADVERT_ACTIVATE = "advert:activate";

    /**
     * Colon-separated names, used in the same way as the camel-case names above.
     */
    public static final String NOVEL_DETAILS = "novel:detail";
    public static final String NOVEL_DETAIL_ACTION = "novel:detail:action";
    public static final String NOVEL_FAVORITES = "novel:favorites";
    public static final String NOVEL_READER = "novel:reader";


    /**
     * The field is volatile so that a thread which sees a non-null reference in init's unlocked
     * first check also sees a fully constructed instance.
     */
    private static volatile EventSubmit eventSubmit;
    private final Context mContext;

    private BookData mBookData;

    /**
     * Uses double-checked locking. The outer check skips the class lock once the instance exists,
     * and the inner check stops two threads that both saw null from creating two instances. The
     * shared instance always uses BaseApplication's context.
     */
    public static EventSubmit init(){
        if(eventSubmit == null){
            synchronized (EventSubmit.class){
                if(eventSubmit == null){
                    eventSubmit = new EventSubmit(BaseApplication.getContext());
                }
            }
        }
        return eventSubmit;
    }

    /**
     * The constructor is public, so callers can also build separate instances with their own
     * context. Each instance creates its own BookData.
     */
    public EventSubmit(Context context){
        mContext = context;
        if(mBookData == null){
            mBookData = new BookData();
        }
    }


    /**
     * The method is synchronized on the instance, so concurrent calls on the shared instance build
     * and hand over their events one at a time.
     */
    public synchronized void eventAdd(String eventType,JSONObject data){
        JSONObject eventJson = getJson(eventType,data);
        commit(eventJson);
    }

    /**
     * Builds the same envelope as eventAdd, with novelId written into the eventType field.
     */
    public void detail(String novelId,JSONObject data) {
        JSONObject eventJson = getJson(novelId,data);
        commit(eventJson);
    }

    public JSONObject getJson(String eventType,JSONObject data){
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("eventID", UUID.randomUUID().toString());
            eventJson.put("eventTime",TimeFormat.getServerTimeByLocal());
            eventJson.put("eventType",eventType);
            // Integer.parseInt throws NumberFormatException for an id that is not a whole number.
            // Only JSONException is caught below, so such an id reaches the caller.
            eventJson.put("userID", Integer.parseInt(BaseConfig.user().getUserId()));
            eventJson.put("extra",data);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return eventJson;
    }

    public void commit(JSONObject eventJson){
        if(eventJson != null){
            // The payload sent is always an array, here with exactly one element, for example
            // [{"eventID":"…","eventType":"search",…}].
            JSONArray jsonArray = new JSONArray().put(eventJson);
            if(jsonArray != null) {
                String events = jsonArray.toString();
                if (!TextUtils.isEmpty(events)) {
                    mBookData.event(mContext, events);
                }
            }
        }
    }
}
