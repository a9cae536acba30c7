/*
 * Provides an EditText that registers itself as its own text watcher and editor-action listener.
 * While interception is on, it keeps one caller-supplied watcher and one caller-supplied action
 * listener aside and forwards events to them from its own callbacks. After each non-empty change
 * it passes the text to RichTextManager and puts the caret back. Emoticons enter through input,
 * which first checks the mMaxChar budget in canInput and then inserts the text, replaces the
 * selection or sends a delete key.
 */
package com.pelnoren.audiobook.widget.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelnoren.audiobook.widget.richtext.EmoticonBean;
import com.pelnoren.audiobook.widget.richtext.RichTextManager;

public class BaseEmojiEditText extends BaseEditText implements TextView.OnEditorActionListener, TextWatcher {
    /**
     * Character budget checked by canInput for emoticon input only; default 100, changed through
     * setMaxChars.
     */
    protected int mMaxChar = 100;

    private OnEditorActionListener mUserEditorActionListener;
    private TextWatcher mUserTextWatcher;
    /**
     * Already true when init runs from each constructor, so the view's self-registration there
     * reaches super instead of being stored as a caller listener.
     */
    private boolean isInterceptionEditorAction = true;

    public BaseEmojiEditText(Context context) {
        super(context);
        init();
    }

    public BaseEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Both calls land in the overrides below; because this view is passed, they register with
        // the platform rather than being stored.
        addTextChangedListener(this);
        setOnEditorActionListener(this);
    }

    /**
     * 设置是否由本控件拦截编辑器动作及文本监听
     */
    public void setOnEditorActionable(boolean onEditorActionable) {
        this.isInterceptionEditorAction = onEditorActionable;
        // Only the editor-action listener is switched here; text watchers registered earlier stay
        // as they are.
        if (!isInterceptionEditorAction) {
            super.setOnEditorActionListener(null);
        } else {
            super.setOnEditorActionListener(this);
        }
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (isInterceptionEditorAction) {
            // Only this view is registered with the platform; any other watcher replaces the
            // single stored one, so a second caller watcher drops the first.
            if (watcher == this) {
                super.addTextChangedListener(watcher);
            } else {
                mUserTextWatcher = watcher;
            }
        } else {
            super.addTextChangedListener(watcher);
        }

    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // The stored watcher was never registered with super, so it is cleared here; the super
        // call still covers watchers registered there directly.
        if (watcher != null && watcher == mUserTextWatcher) {
            mUserTextWatcher = null;
        }
        super.removeTextChangedListener(watcher);
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener onEditorActionListener) {
        if (isInterceptionEditorAction) {
            // Caller listeners are kept and called from onEditorAction, so this view stays the one
            // registered with the platform.
            if (onEditorActionListener != this) {
                mUserEditorActionListener = onEditorActionListener;
            } else {
                super.setOnEditorActionListener(onEditorActionListener);
            }
        } else {
            super.setOnEditorActionListener(onEditorActionListener);
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mUserTextWatcher != null) {
            mUserTextWatcher.afterTextChanged(s);
        }
        // Runs after the caller's watcher has seen the text; the caret captured before the
        // RichTextManager call is restored afterwards so it ends where the user left it.
        if (s.length() > 0) {
            int selectionStart = getSelectionStart();
            RichTextManager.getInstance().replace(getContext(), s, s.toString());
            setSelection(selectionStart);
        }
    }

    public void input(EmoticonBean bean) {
        if (bean == null) {
            return;
        }
        if (!canInput(bean)) {
            return;
        }
        // Backspace is sent as a real DEL key down/up pair, so the platform's own delete handling
        // applies, including deletion of a selected range.
        if(bean.type == EmoticonBean.TYPE.BACK_SAPCE){
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            dispatchKeyEvent(down);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
            dispatchKeyEvent(up);
        }else{
            int cursor = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            int length = getText().length();
            try {
                // A negative start means no selection and is treated like a caret at the end: the
                // text is appended. E.g. length 5 and a 4-char string leaves the caret at 9.
                if(cursor < 0 || cursor == length){
                    getEditableText().append(bean.string);
                    setSelection(length + bean.string.length());
                }else{
                    // Without a range the string is inserted at the caret; with one it replaces
                    // the range. Either way the caret goes right after the new text.
                    if(selectionEnd == cursor){
                        getEditableText().insert(cursor, bean.string);
                    }else{
                        getEditableText().replace(cursor, selectionEnd, bean.string);
                    }
                    setSelection(cursor + bean.string.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查是否可以输入表情
     */
    private boolean canInput(EmoticonBean bean) {
        // Backspace is always allowed; other input is measured by the length after the edit. E.g.
        // limit 100, length 98, 3-char string: with no selection 101 is rejected; replacing a
        // 2-char selection gives 99, allowed.
        if (bean.type != EmoticonBean.TYPE.BACK_SAPCE) {
            boolean canInput = true;
            final int cursor = getSelectionStart();
            final int selectionEnd = getSelectionEnd();
            final int curLength = getText().length();
            if (selectionEnd == cursor) {
                if ((curLength + bean.string.length()) > mMaxChar) {
                    canInput = false;
                }
            } else {
                if (((curLength + bean.string.length()) - (selectionEnd - cursor))  > mMaxChar) {
                    canInput = false;
                }
            }
            return canInput;
        }
        return true;
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Always returns true, reporting the action as handled whatever the caller's listener
        // returns.
        if (mUserEditorActionListener != null) {
            mUserEditorActionListener.onEditorAction(v, actionId, event);
        }
        return true;
    }

    public void setMaxChars(int maxChars) {
        this.mMaxChar = maxChars;
    }

    public int getMaxChars() {
        return mMaxChar;
    }
}
