package com.lanvorio.www;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text piece by piece.
 */
public class StyleBuilder {
	private final SpannableStringBuilder mBuilder;

	public StyleBuilder(String text) {
		mBuilder = new SpannableStringBuilder(text);
	}

	public void append(String text) {
		mBuilder.append(text);
	}

	public void appendBold(String text) {
		appendWithSpans(text, new StyleSpan(Typeface.BOLD));
	}

	public void appendItalic(String text) {
		appendWithSpans(text, new StyleSpan(Typeface.ITALIC));
	}

	public void appendWithStyle(StyleSpan style, int color, String text) {
		appendWithSpans(text, style, new ForegroundColorSpan(color));
	}

	private void appendWithSpans(String text, Object... spans) {
		int start = mBuilder.length();
		mBuilder.append(text);
		for (Object span : spans) {
			mBuilder.setSpan(span, start, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	public void clear() {
		mBuilder.clear();
		mBuilder.clearSpans();
	}

	public SpannableStringBuilder getSpannableStringBuilder() {
		return mBuilder;
	}
}
