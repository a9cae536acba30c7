/*
 * Renders text through a rich-text span factory and splits each touch between clickable spans and
 * the view's own click handling. Construction runs initBefore and then init. init reads the link
 * colour and the dispatch-to-parent flag from XML and installs the factory as the spannable
 * factory, and setText forces a spannable buffer so spans can be queried. onTouchEvent gives
 * touches on plain text to the movement method and, when mDispatchToParent is set, returns false
 * so the parent can handle them. onLinkSpanClick sets isSpanClick, and the next onClick consumes
 * that flag instead of calling the user listener.
 */
package com.pelnoren.audiobook.app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.widget.richtext.RichTextManager;
import com.pelnoren.audiobook.widget.richtext.RichTextSpanFactory;

import java.lang.ref.WeakReference;

import party.analytics.android.sdk.autotrack.Helper;

/**
 * 1、替换表情符和链接文本；
 * 2、能合并textview和layoutview相邻外部点击事件和内部事件
 */
public class BaseEmojiTextView extends BaseTextView implements View.OnClickListener {
    /**
     * User listener. The view registers itself as the real click listener so onClick can filter
     * span clicks before delegating here.
     */
    View.OnClickListener onClickListener;
    RichTextSpanFactory mSpanFactory;
    OnLinkClickListener onLinkClickListener;
    /**
     * Set by onLinkSpanClick and cleared by the next onClick, which then skips onClickListener
     * once.
     */
    private boolean isSpanClick;
    /**
     * True when XML set attribute 0 explicitly. In that case setOnClickListener no longer
     * overrides mDispatchToParent.
     */
    private boolean hasXmlDefinedDispatchToParent = false;
    /**
     * When true, onTouchEvent returns false for touches on plain text after the movement method
     * has seen them, leaving those touches unhandled by this view.
     */
    private boolean mDispatchToParent = true;

    public BaseEmojiTextView(Context context) {
        super(context);
        // initBefore runs before init so subclasses can prepare state that init and
        // createSpanFactory rely on.
        initBefore(context, null);
        init(null);
    }

    public BaseEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBefore(context, attrs);
        init(attrs);
    }

    public BaseEmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBefore(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // In layout preview init stops here, so no factory is set up and neither the link colour
        // nor the dispatch flag is read.
        if (isInEditMode()) {
            return;
        }
        mDispatchToParent = true;
        int linkColor = RichTextManager.DEFAULT_LINK_COLOR;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BaseEmojiTextView);
            // 索引1：链接颜色；索引0：是否把事件交给父布局
            linkColor = a.getColor(1, linkColor);
            hasXmlDefinedDispatchToParent = a.hasValue(0);
            mDispatchToParent = a.getBoolean(0, mDispatchToParent);
            a.recycle();
        }
        // setTextSize or initBefore may already have created a factory, and an existing one is
        // kept rather than replaced.
        if (mSpanFactory == null) {
            mSpanFactory = createSpanFactory();
        }

        // Span size is the text size plus the pixel value DipPxConversion returns for 2dp. For
        // example, if that value is 6px, 42px text gives a span size of 48.
        mSpanFactory.setSpanSize((int) (getTextSize() + DipPxConversion.dip2px(BaseApplication.getContext(), 2.0F)));
        mSpanFactory.setLinkColor(linkColor);
        // With the factory installed, each Spannable that setText builds goes through it.
        setSpannableFactory(mSpanFactory);
        setLongClickable(false);
        // A transparent highlight hides the tint TextView draws behind a pressed link.
        setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    public void setLinkHasUnderline(boolean hasUnderline) {
        mSpanFactory.setHasLinkUnderLine(hasUnderline);
    }

    public void setLinkClickable(boolean clickable) {
        mSpanFactory.setHasLinkClickable(clickable);
    }

    public void setOnLinkClickListener(OnLinkClickListener l) {
        onLinkClickListener = l;
    }

    public BaseEmojiTextView setFontHighlight(boolean highlight) {
        mSpanFactory.setHasFontHighlight(highlight);
        return this;
    }

    public BaseEmojiTextView setFontParseSize(boolean autoParseSize) {
        mSpanFactory.setFontParseSize(autoParseSize);
        return this;
    }

    protected RichTextSpanFactory createSpanFactory() {
        return new RichTextSpanFactory();
    }

    public RichTextSpanFactory getSpanFactory() {
        return mSpanFactory;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested type is ignored and SPANNABLE is always used, so getText() is a Spannable
        // that onTouchEvent and isClickNormalText can query for ClickableSpans.
        super.setText(text, BufferType.SPANNABLE);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Guards against this being called before init has created the factory.
        if (mSpanFactory == null) {
            mSpanFactory = createSpanFactory();
        }
        Context context = getContext();
        if (context != null) {
            mSpanFactory.setSpanSize((int) (getTextSize() + DipPxConversion.dip2px(context, 2.0F)));
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        onClickListener = l;
        // Without an explicit XML value, registering a listener keeps touches on this view, and
        // clearing the listener hands plain-text touches back to the parent.
        if (!hasXmlDefinedDispatchToParent) {
            mDispatchToParent = l == null;
        }
        // The view itself is installed as the listener so onClick can drop a click that follows a
        // span click. A null listener removes it entirely.
        super.setOnClickListener(l == null ? null : this);
    }

    @Override
    public boolean performLongClick() {
        MovementMethod method = getMovementMethod();
        // Drops any pending span press so the link does not also fire on ACTION_UP after a long
        // press.
        if (method instanceof LocalLinkMovementMethod) {
            ((LocalLinkMovementMethod) method).onPerformLongClick(this);
        }
        return super.performLongClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MovementMethod method = this.getMovementMethod();
        CharSequence text = this.getText();
        boolean handled = false;

        if (method != null) {
            try {
                // Only touches outside clickable spans take this path. Touches on a link skip it
                // and reach the movement method through TextView's own onTouchEvent.
                if (text instanceof Spannable && isClickNormalText(event)) {
                    method.onTouchEvent(this, (Spannable) text, event);
                    if (mDispatchToParent) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // If the movement method throws, the framework's normal touch handling is used
                // instead.
                return super.onTouchEvent(event);
            }
        }

        try {
            handled = super.onTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Text click space area will ignore the exception.
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        Helper.trackViewOnClick(v);
        // One click that comes right after a span click is swallowed, so tapping a link does not
        // also trigger the whole-view listener.
        if (isSpanClick) {
            isSpanClick = false;
            return;
        }
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public void onLinkSpanClick(String url) {
        // Set before the link listener runs, so the next onClick is skipped.
        isSpanClick = true;
        if (onLinkClickListener != null) {
            onLinkClickListener.OnLinkClick(url);
        }
    }

    public int getEmojiSpanSize() {
        return mSpanFactory.getSpanSize();
    }

    private boolean isClickNormalText(MotionEvent event) {
        // Only DOWN and UP are tested. Every other action counts as plain text.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll. For example, a touch at x=50 with 16px left padding and no scroll is
                // x=34 in the layout.
                x -= this.getTotalPaddingLeft();
                y -= this.getTotalPaddingTop();
                x += this.getScrollX();
                y += this.getScrollY();
                Layout layout = this.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A touch to the right of the line's drawn width lands on blank space. It counts
                // as plain text even though getOffsetForHorizontal clamps to the last character,
                // which may belong to a link.
                if (x > layout.getLineWidth(line)) {
                    return true;
                }
                if (getText() instanceof Spannable) {
                    ClickableSpan[] link = ((Spannable) this.getText()).getSpans(off, off, ClickableSpan.class);
                    // Plain text means that no ClickableSpan covers the offset.
                    return link == null || link.length == 0;
                }
            } catch (Exception e) {
                // Any failure here, such as a missing layout, is treated as a link touch, so the
                // event goes to the normal handling.
                return false;
            }

        }
        return true;
    }

    @Override
    public boolean hasFocusable() {
        // Reports no focusable content for this view.
        return false;
    }

    protected void initBefore(Context context, AttributeSet attrs) {
        // Do nothing
    }

    public interface OnLinkClickListener {
        void OnLinkClick(String url);
    }

    /**
     * Movement method that records the ClickableSpan under a DOWN or MOVE and fires it on UP. It
     * can select the span's text while pressed; that option comes from the constructor and
     * defaults to true.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        // 向右探测的距离，用于判断触摸点是否已超出该行文字末尾
        private int FIX_LENGTH = 90;

        /**
         * Span pressed by the current gesture, or null when no press is pending.
         */
        private ClickableSpan lastClickSpan;
        private boolean selection = true;

        /**
         * Held weakly so a pending press does not keep old text alive. Only onPerformLongClick
         * reads it.
         */
        private WeakReference<Spannable> lastBufferReference;

        public LocalLinkMovementMethod() {
        }

        public LocalLinkMovementMethod(boolean selection) {
            this.selection = selection;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            boolean needOriginalOnTouch = true;
            int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            if (widget == null || widget.getLayout() == null) {
                return false;
            }
            int touchX = x - widget.getTotalPaddingLeft();
            int touchY = y - widget.getTotalPaddingTop();
            touchX += widget.getScrollX();
            touchY += widget.getScrollY();
            if (action == MotionEvent.ACTION_DOWN) {
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(touchY);
                int off = layout.getOffsetForHorizontal(line, touchX);
                // If this probe lands on the same offset as off, the touch is past the end of the
                // line's text and no span is looked up. For example, on a line ending at offset
                // 20, a touch at its end clamps both probes to 20.
                int leftSide = layout.getOffsetForHorizontal(line, touchX + FIX_LENGTH);
                if (off != leftSide && buffer != null) {
                    ClickableSpan[] clickedSpans = buffer.getSpans(off, off, ClickableSpan.class);
                    if (null != clickedSpans && clickedSpans.length != 0) {
                        ClickableSpan clickedSpan = clickedSpans[0];
                        // A span that has been removed from the buffer reports start -1, which
                        // isSpanValid rejects.
                        if (null != clickedSpan && isSpanValid(buffer, clickedSpan)) {
                            lastClickSpan = clickedSpan;
                            lastBufferReference = new WeakReference<Spannable>(buffer);
                            widget.requestFocus();
                            widget.setPressed(true);
                            widget.invalidate();
                            if (selection) {
                                Selection.setSelection(buffer, buffer.getSpanStart(lastClickSpan), buffer.getSpanEnd(lastClickSpan));
                            }
                            // Consuming DOWN makes the rest of the gesture, including the UP that
                            // fires the span, come back here.
                            return true;
                        }
                    }
                } else {
                    // Blank-area touch. When selection mode is on, the selection is cleared below
                    // and the event is consumed.
                    needOriginalOnTouch = false;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // A drag that starts on plain text can still pick up a span it moves onto, using
                // the same lookup as DOWN.
                if (null == lastClickSpan) {
                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(touchY);
                    int off = layout.getOffsetForHorizontal(line, touchX);
                    int leftSide = layout.getOffsetForHorizontal(line, touchX + FIX_LENGTH);
                    if (off != leftSide && buffer != null) {
                        ClickableSpan[] clickedSpans = buffer.getSpans( off, off, ClickableSpan.class);
                        if (null != clickedSpans && clickedSpans.length != 0) {
                            ClickableSpan clickedSpan = clickedSpans[0];
                            if (null != clickedSpan && isSpanValid(buffer, clickedSpan)) {
                                lastClickSpan = clickedSpan;
                                lastBufferReference = new WeakReference<Spannable>(buffer);
                                widget.requestFocus();
                                widget.setPressed(true);
                                widget.invalidate();
                                if (selection) {
                                    Selection.setSelection(buffer, buffer.getSpanStart(lastClickSpan), buffer.getSpanEnd(lastClickSpan));
                                }
                                return true;
                            }
                        }
                    } else {
                        needOriginalOnTouch = false;
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                if (null != lastClickSpan) {
                    // The span fires on UP wherever the finger lifts.
                    lastClickSpan.onClick(widget);
                    lastClickSpan = null;
                    needOriginalOnTouch = false;
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                if (null != lastClickSpan) {
                    lastClickSpan = null;
                    needOriginalOnTouch = false;
                }
            }
            if (!needOriginalOnTouch && selection) {
                Selection.removeSelection(buffer);
                return true;
            }
            return false;
        }

        private boolean isSpanValid(Spannable buffer, ClickableSpan span) {
            int start = buffer.getSpanStart(span);
            int end = buffer.getSpanEnd(span);
            // The span must be attached and non-empty. For example, start 0 with end 0 fails,
            // while start 3 with end 5 passes.
            if (start >= 0 && end > start) {
                return true;
            }
            return false;
        }

        /**
         * Called from performLongClick so the pending span is dropped and a later UP no longer
         * fires it.
         */
        void onPerformLongClick(TextView widget) {
            if (null != lastClickSpan) {
                Spannable span = lastBufferReference.get();
                if (null != span && selection) {
                    Selection.removeSelection(span);
                }
                lastClickSpan = null;
            }
        }
    }
}
