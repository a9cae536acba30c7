/*
 * EditText that turns inserted "@user" and "#topic#" tokens into coloured spans and keeps a Been
 * record for each. Tokens are added through insertBeen, which respects the character limit and
 * replaces a just-typed trigger. After that, onTextChanged shifts the records and re-applies their
 * spans, onSelectionChanged keeps the cursor out of tokens, and onKeyDown deletes a token whole.
 * getDraft and setTextDraft store and restore the text plus its tokens as JSON, and getAtInfosJson
 * exports the mentioned users.
 */
package com.pelnoren.audiobook.widget.edittext;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 有@的 EditText
 */
public class AtEditText extends BaseEmojiEditText {
    /**
     * One record per live token span. Entries are dropped when their span is removed, and all are
     * cleared when the text becomes empty. The list is null while the superclass constructor runs,
     * hence the null checks in the text and selection callbacks.
     */
    private ArrayList<Been> mBeens;
    /**
     * The text after the previous afterTextChanged, used to tell a newly typed trigger from one
     * reached by deleting back to it.
     */
    private String mOld;
    /**
     * Set during insertBeen so that the closing '#' of an inserted topic does not start a new
     * topic.
     */
    private boolean isInserting;

    /**
     * The text seen by the previous onTextChanged; when the text is unchanged, record shifting is
     * skipped.
     */
    String mOldText = "";
    /**
     * 选中后的文字颜色
     */
    private static int AT_CLOLR;
    /**
     * Bit set of enabled triggers; init turns both on.
     */
    private byte flag;

    private final static byte FLAG_AT_USER = 1;
    private final static byte FLAG_TOPIC = 1 << 1;

    public AtEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AtEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AtEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Static colour resolved once from the first context; 0 means it is not yet resolved.
        if (AT_CLOLR == 0) {
            if (context != null) {
                AT_CLOLR = ContextCompat.getColor(context, R.color.blue);
            }
        }
        mBeens = new ArrayList<>();
        flag |= FLAG_AT_USER | FLAG_TOPIC;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // mMaxChar comes from the base class; excess text is cut before any trigger check.
        if (s.length() > mMaxChar) {
            s.delete(mMaxChar, s.length());
        }
        super.afterTextChanged(s);
        if (isInEditMode()) {
            return;
        }
        int position = getSelectionStart();
        if (s != null && s.length() > 0 && position > 0) {
            CharSequence currentSeq = s.subSequence(position
                    - 1, position);
            if (TextUtils.equals(currentSeq, "@")) {
                // Example: typing '@' after "ab" gives the prefix "ab@", which the old text "ab"
                // does not start with, so the picker starts. Deleting "c" from "ab@c" leaves an
                // old text that starts with "ab@", so it does not.
                if (mOld == null || !mOld.startsWith(s.subSequence(0, position).toString())) {
                    startAtUser();
                }
            } else if (TextUtils.equals(currentSeq, "#")) {
                // Also skipped while insertBeen runs, because a topic it inserts ends with '#'.
                if ((mOld == null || !mOld.startsWith(s.subSequence(0, position).toString()))
                        && !isInserting) {
                    startTopic();
                }
            }
        }
        if (s.length() == 0) {
            mBeens.clear();
        }
        mOld = s.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            // Any exception from the base handling is swallowed, and the event is then reported as
            // unhandled.
            result = super.onTouchEvent(event);
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * 设置 "@"的启用标识，默认是启用的
     */
    public void setAtUserEnable(boolean open) {
        if (open) {
            flag |= FLAG_AT_USER;
        } else {
            flag &= ~(FLAG_AT_USER);
        }
    }

    /**
     * "@"标识是否启用
     */
    public boolean isAtUserEnable() {
        return FLAG_AT_USER == (flag & FLAG_AT_USER);
    }

    /**
     * "#选中话题"标识是否启用
     */
    public boolean isTopicEnable() {
        return FLAG_TOPIC == (flag & FLAG_TOPIC);
    }

    /**
     *  设置 # 话题的启用标识，默认是启用的
     */
    public void setTopicEnable(boolean open) {
        if (open) {
            flag |= FLAG_TOPIC;
        } else {
            flag &= ~FLAG_TOPIC;
        }
    }

    /** 处理如果想主动开启话题的话,这里需要手动调用该方法,系统自带功能只在用户输入"#"时开启*/
    public void startTopic() {
        if (!isTopicEnable()) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 处理如果想主动开启@用户的话,这里需要手动调用该方法,系统自带功能只在用户输入"@"时开启*/
    public void startAtUser() {
    }

    private void insertTopic(int topId, String topicName) {
        // Topic tokens take the form "#name#".
        insertBeen('#' + topicName + '#', topId, Been.TYPE.topic);
    }

    private void atUser(String nick, int id) {
        // User tokens take the form "@nick " with a trailing space, and the space is part of the
        // span.
        insertBeen('@' + nick + " ", id, Been.TYPE.user);
    }

    private Been insertBeen(String name, int id , Been.TYPE type) {
        isInserting = true;
        int selectionS = getSelectionStart(), selectionE = getSelectionEnd();
        Been been = null;
        Editable editable = getEditableText();
        // The limit check adds the whole token to the current length, including any text the token
        // will replace.
        if (canInsert(selectionS, selectionE, name)) {
            if ((selectionS) == selectionE) {
                // Example: text "hi @" with the cursor at 4 and name "@Ann " replaces the '@' at
                // 3, giving "hi @Ann " with the span on 3..8.
                if (isLastReplace(editable, selectionS)) {
                    // 替换掉刚输入的"@"或"#"
                    selectionS--;
                    editable.replace(selectionS, selectionE, name);
                } else {
                    editable.insert(selectionS, name);
                }
            } else {
                // Spans lying wholly inside the selection are detached, and their records dropped,
                // before the selection is replaced.
                for (int i = 0; i < mBeens.size(); i++) {
                    Been b = mBeens.get(i);
                    if (editable.getSpanStart(b.span) >= selectionS
                            && editable.getSpanEnd(b.span) <= selectionE) {
                        editable.removeSpan(b.span);
                        mBeens.remove(i--);
                    }
                }
                editable.replace(selectionS, selectionE, name);
            }
            // selectionS was moved back one when a trigger was replaced, so the span starts where
            // the token now starts.
            int end = name.length() + selectionS;
            been = new Been(name, id, selectionS, end , new ForegroundColorSpan(AT_CLOLR), type);
            // INCLUSIVE_EXCLUSIVE means text typed right after the token stays outside the span.
            editable.setSpan(been.span, selectionS, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mBeens.add(been);
        }
        isInserting = false;
        // Returns null when the character limit blocked the insertion.
        return been;
    }

    private boolean isLastReplace(Editable editable, int selectionS) {
        boolean result = false;
        if (editable.length() > 0 &&
                selectionS > 0) {
            // An '@' before the cursor always counts as just typed; a '#' counts only when it is
            // not the closing '#' of an existing topic span ending at the cursor.
            if (editable.subSequence(selectionS - 1
                    , selectionS).toString().equals("@")) {
                result = true;
            } else if (editable.subSequence(selectionS - 1
                    , selectionS).toString().equals("#")) {
                int size = mBeens.size();
                result = true;
                for (int i = size - 1; i >= 0; i--) {
                    if (selectionS == editable.getSpanEnd(mBeens.get(i).span)) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * @return whether the new text can insert to show, maybe because it was out of max chars
     */
    private boolean canInsert(int selectionS, int selectionE, String string) {
        // When this is false, a hint toast is shown and insertBeen inserts nothing.
        boolean result = (getEditableText().length() + string.length()) <= mMaxChar;
        if (!result) {
            //show hint
            ToastUtils.showText(R.string.input_view_out_of_chars_hint);
        }
        return result;
    }

    public boolean isOutOfChars() {
        return getEditableText().length() > mMaxChar;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Editable editable = getEditableText();
            if (editable.length() > 0) {
                int start = getSelectionStart(), end = getSelectionEnd();
                // With a collapsed cursor at a token's end, one delete removes the whole token and
                // consumes the key; otherwise the key goes to the default handling.
                if (start == end) {
                    for (int i = 0; i < mBeens.size(); i++) {
                        Been b = mBeens.get(i);
                        int as = editable.getSpanStart(b.span);
                        int ae = editable.getSpanEnd(b.span);
                        if (end == ae) {
                            mBeens.remove(b);
                            editable.removeSpan(b.span);
                            editable.replace(as, ae, "");
                            setSelection(as);
                            return true;
                        }
                    }
                } else {
                    // For a range delete, records of tokens lying wholly inside the range are
                    // dropped before the default delete removes the text; partly covered tokens
                    // keep their records.
                    for (int j = 0; j < mBeens.size(); j++) {
                        Been b = mBeens.get(j);
                        if (editable.getSpanStart(b.span) >= start
                                && editable.getSpanEnd(b.span) <= end) {
                            editable.removeSpan(b.span);
                            mBeens.remove(j--);
                        }
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Records at or after the edit start are shifted by the length change, and their spans are
        // re-set to exactly the token length, which undoes growth from text typed at a token's
        // start. Example: inserting 2 characters at 0 moves a token recorded at 5 to 7. A shifted
        // start that no longer fits the text leaves the span where it is.
        if (text != null && !text.toString().equals(mOldText)) {
            if (mBeens != null) {
                for (Been been : mBeens) {
                    if (been != null && getEditableText().getSpanStart(been.span) >= start) {
                        been.start = been.start + (lengthAfter - lengthBefore);
                        if (been.start >= 0 && been.start + been.name.length() <= getEditableText().length()) {
                            getEditableText().removeSpan(been.span);
                            getEditableText().setSpan(been.span, been.start, been.start + been.name.length()
                                    , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        mOldText = !TextUtils.isEmpty(text) ? text.toString() : "";
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        if (mBeens != null) {
            int start, end;
            Editable editable = getEditableText();
            start = selStart;
            end = selEnd;
            for (Been b : mBeens) {
                // inRange is strict, so a caret on a token's boundary stays where it is, while one
                // strictly inside is moved. Example: with a token on 3..8, a tap at 5 moves the
                // caret to 8.
                if (b.inRange(selStart, editable)) {
                    start = editable.getSpanStart(b.span);
                }
                if (b.inRange(selEnd, editable)) {
                    end = editable.getSpanEnd(b.span);
                }
            }
            if (start != selStart || end != selEnd) {
                // Collapses the selection to the adjusted end; the call this triggers sees a
                // boundary position and falls through to the base handling.
                setSelection(end);
            } else {
                super.onSelectionChanged(selStart, selEnd);
            }
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    /**
     * 获取发送消息的片段
     */
    public List<Been> getAtInfos() {
        return getBeens(Been.TYPE.user);
    }

    /**
     * 获取@用户信息的 JSON 数组
     *
     * @return JSON 字符串，出错时为 "[]"
     */
    public String getAtInfosJson() {
        List<Been> atUser = getAtInfos();
        JSONStringer jz;
        String result;
        try {
            jz = new JSONStringer().array();
            for (Been b : atUser) {
                // The nickname is the token text trimmed, so "@Ann " becomes "@Ann"; the '@' is
                // kept.
                jz.object().key("userId").value(b.id).key("nickname").value(b.name.trim()).endObject();
            }
            jz.endArray();
            result = jz.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = "[]";
        }
        return result;
    }

    public List<Been> getTopics() {
        return getBeens(Been.TYPE.topic);
    }

    /**
     * 获取草稿
     * @return 获取当前格式化后的内容,可以set到当前输入框中
     */
    public String getDraft() {
        if (isInEditMode()) {
            return "";
        }
        JSONStringer stringer = new JSONStringer();
        Editable string = getText();
        if (string != null) {
            try {
                stringer.object();
                stringer.key("text").value(string.toString());
                // Each token is stored as its own JSON string inside the array, not as a nested
                // object; setTextDraft parses the entries back the same way.
                stringer.key("beens").array();
                for (Been b : mBeens) {
                    stringer.value(b.getDraft(string));
                }
                stringer.endArray();
                stringer.endObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return stringer.toString();
    }

    /**
     * 用草稿 set 发微的 editText<br>
     * 只支持通过 getDraft 获取的 string
     */
    public void setTextDraft(String draft) {
        if (isInEditMode()) {
            return;
        }
        if (!TextUtils.isEmpty(draft)) {
            try {
                JSONObject jb = new JSONObject(draft);
                String text = jb.optString("text");
                setText(text);
                // Cleared after setText so that records from the old text do not survive; spans
                // are then rebuilt from each stored start and the name length.
                mBeens.clear();
                Editable eText = getText();
                JSONArray array = jb.optJSONArray("beens");
                if (array != null) {
                    for (int i = 0 ; i < array.length();i++) {
                        String item = array.optString(i);
                        Been been = new Been(item, eText);
                        // A record is kept only if its span was attached; a bad entry leaves the
                        // span null, or leaves it unattached with a start of -1.
                        if (been.span != null && eText.getSpanStart(been.span) >= 0) {
                            mBeens.add(been);
                        }
                    }
                }
                setSelection(text.length());
            } catch (Exception ex) {
                ex.printStackTrace();
                // A draft that is not valid draft JSON is shown as plain text.
                setText(draft);
                setSelection(draft.length());
            }
        }
    }

    /**
     * 根据草稿获取文本内容
     */
    public static String getTextFromDraft(String draft) {
        if (!TextUtils.isEmpty(draft)) {
            try {
                JSONObject jb = new JSONObject(draft);
                return jb.optString("text");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Empty input, or text that is not a JSON object, is returned unchanged.
        return draft;
    }

    private List<Been> getBeens(Been.TYPE type) {
        List<Been> bList = new ArrayList<>();
        for (Been b :mBeens) {
            if (b.type == type) {
                bList.add(b);
            }
        }
        return bList;
    }

    /**
     * 对应的一部分的信息<br>
     * 比如：@1、@22、#333#<br>
     */
    public static class Been {
        /**
         * The token text including its '@' or '#' markers; its length fixes the span length.
         */
        String name;
        public int id;
        /**
         * An offset kept in step by onTextChanged; drafts read the span's start instead.
         */
        int start;
        // 记录着被span的对象(目前只有这一个span，如果有多个span，将其抽象出一个类，提供各自的设置接口)
        ForegroundColorSpan span;
        TYPE type;
        public enum TYPE {
            user(1),
            topic(2);
            /**
             * The code stored under "type" in drafts: 1 for a user, 2 for a topic.
             */
            int type;

            TYPE(int type) {
                this.type = type;
            }

            public int getType() {
                return type;
            }
        }

        /**
         * 样式对象 span 必须创建一个新的出来<br>
         * 否则一个span对象被多个实例对象持有
         * @param name 设置内容 比如："@哈哈哈"、"#你好2333#"
         * @param id 话题的ID(#xxx#)或者 用户关注中["userId"]
         * @param span 样式对象
         * @param type 1 为 "@";2 为 "#"
         */
        public Been(String name, int id, int start, int end, ForegroundColorSpan span, TYPE type) {
            this.name = name;
            this.id = id;
            this.span = span;
            this.type = type;
            this.start = start;
        }

        protected Been(String draft, Editable editable) {
            try {
                JSONObject json = new JSONObject(draft);
                this.name = json.optString("name");
                this.id = json.optInt("id");
                // The key "st" holds the span start written by getDraft.
                int start = json.optInt("st");
                this.start = start;
                // Any other code leaves type null.
                int type = json.optInt("type");
                if (type == TYPE.user.type) {
                    this.type = TYPE.user;
                } else if (type == TYPE.topic.type) {
                    this.type = TYPE.topic;
                }
                // If the stored range falls outside the text, setSpan throws and the span stays
                // unattached, which setTextDraft then detects.
                this.span = new ForegroundColorSpan(AT_CLOLR);
                editable.setSpan(span, start, start + name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /***
         * 获取草稿信息
         */
         String getDraft(Editable editable) {
            JSONStringer jz = new JSONStringer();
            try {
                jz.object();
                jz.key("name").value(this.name);
                jz.key("id").value(this.id);
                // Uses the live span start, not the start field.
                jz.key("st").value(editable.getSpanStart(span));
                jz.key("type").value(this.type.type);
                jz.endObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return jz.toString();
        }

        boolean inRange(int postion, Editable editable) {
            // Strict on both ends, so the positions just before and just after the token count as
            // outside it.
            return postion > editable.getSpanStart(this.span) && postion < editable.getSpanEnd(this.span);
        }
    }
}
