package com.pelnoren.audiobook.widget.richtext;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelnoren.audiobook.app.base.BaseEmojiTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spannable factory of BaseEmojiTextView: every text set on the view passes through it. An anchor
 * {@code <a href="DATA">label</a>} becomes its label as a link to DATA (a message's WebIntent
 * data), and web addresses become links to themselves; links show in the link colour (underlined
 * if asked). A tapped link is handed to BaseEmojiTextView.onLinkSpanClick. With links not
 * clickable they are only coloured.
 */
public class RichTextSpanFactory extends Spannable.Factory {

    private static final Pattern ANCHOR = Pattern.compile("<a\\s+href=[\"']([^\"']*)[\"']\\s*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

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
        SpannableStringBuilder spannable = new SpannableStringBuilder(source);
        Matcher anchor = ANCHOR.matcher(spannable);
        while (anchor.find()) {
            String label = anchor.group(2);
            int start = anchor.start();
            String data = anchor.group(1);
            spannable.replace(start, anchor.end(), label);
            link(spannable, data, start, start + label.length());
            anchor = ANCHOR.matcher(spannable);
            anchor.region(start + label.length(), spannable.length());
        }
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            // Text that already carries a link keeps it.
            if (spannable.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length == 0) {
                link(spannable, matcher.group(), matcher.start(), matcher.end());
            }
        }
        return new SpannableString(spannable);
    }

    private void link(Spannable spannable, String data, int start, int end) {
        if (mHasLinkClickable) {
            spannable.setSpan(new LinkSpan(data, mLinkColor, mHasLinkUnderLine), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(mLinkColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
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
