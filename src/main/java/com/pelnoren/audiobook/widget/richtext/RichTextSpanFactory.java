package com.pelnoren.audiobook.widget.richtext;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelnoren.audiobook.app.base.BaseEmojiTextView;

import java.util.regex.Matcher;

/**
 * Spannable factory of BaseEmojiTextView: every text set on the view passes through it, and web
 * addresses in it become link spans in the link colour (underlined if asked). A tapped link is
 * handed to BaseEmojiTextView.onLinkSpanClick. With links not clickable they are only coloured.
 */
public class RichTextSpanFactory extends Spannable.Factory {

    private int mSpanSize;
    private int mLinkColor = RichTextManager.DEFAULT_LINK_COLOR;
    private boolean mHasLinkUnderLine;
    private boolean mHasLinkClickable = true;
    private boolean mHasFontHighlight;
    private boolean mFontParseSize;

    public RichTextSpanFactory() {
    }

    @Override
    public Spannable newSpannable(CharSequence source) {
        SpannableString spannable = new SpannableString(source);
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Text that already carries a link keeps it.
            if (spannable.getSpans(start, end, ClickableSpan.class).length > 0) {
                continue;
            }
            if (mHasLinkClickable) {
                spannable.setSpan(new LinkSpan(matcher.group(), mLinkColor, mHasLinkUnderLine),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.setSpan(new ForegroundColorSpan(mLinkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** Size in px of emoticon images (text size plus 2dp). */
    public void setSpanSize(int spanSize) {
        mSpanSize = spanSize;
    }

    public int getSpanSize() {
        return mSpanSize;
    }

    public void setLinkColor(int linkColor) {
        mLinkColor = linkColor;
    }

    public void setHasLinkUnderLine(boolean hasLinkUnderLine) {
        mHasLinkUnderLine = hasLinkUnderLine;
    }

    public void setHasLinkClickable(boolean hasLinkClickable) {
        mHasLinkClickable = hasLinkClickable;
    }

    /** Kept for the view's setter; no text of this build carries font markup. */
    public void setHasFontHighlight(boolean hasFontHighlight) {
        mHasFontHighlight = hasFontHighlight;
    }

    /** Kept for the view's setter; no text of this build carries font markup. */
    public void setFontParseSize(boolean fontParseSize) {
        mFontParseSize = fontParseSize;
    }

    private static class LinkSpan extends ClickableSpan {
        private final String mUrl;
        private final int mColor;
        private final boolean mUnderline;

        LinkSpan(String url, int color, boolean underline) {
            mUrl = url;
            mColor = color;
            mUnderline = underline;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (widget instanceof BaseEmojiTextView) {
                ((BaseEmojiTextView) widget).onLinkSpanClick(mUrl);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(mColor);
            ds.setUnderlineText(mUnderline);
        }
    }
}
