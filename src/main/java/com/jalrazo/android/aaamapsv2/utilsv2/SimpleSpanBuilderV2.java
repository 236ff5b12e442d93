/*
 * Builds styled text by appending plain strings and recording where each one given spans starts.
 * build copies the accumulated text into a SpannableStringBuilder and then attaches each recorded
 * span over its section's range.
 */
package com.jalrazo.android.aaamapsv2.utilsv2;

import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.List;

public class SimpleSpanBuilderV2 {

    private StringBuilder stringBuilder;
    private List<SpanSection> spanSections;

    public SimpleSpanBuilderV2() {
        stringBuilder = new StringBuilder();
        spanSections = new ArrayList<>();
    }

    public SimpleSpanBuilderV2 append(String text, ParcelableSpan... parcelableSpans) {

        if(parcelableSpans!=null && parcelableSpans.length>0) {
            // The offset is read before the append, so it is the section's first index;
            // append("ab") then append("cd", bold) records 2 and bolds 2..4.
            spanSections.add(new SpanSection(text, stringBuilder.length(), parcelableSpans));
        }
        stringBuilder.append(text);
        return this;
    }

    public SpannableStringBuilder build() {
        SpannableStringBuilder builder = new SpannableStringBuilder(stringBuilder.toString());
        for (SpanSection span : spanSections) {
            span.apply(builder);
        }
        return builder;
    }

    @Override
    public String toString() {
        return stringBuilder.toString();
    }

    private class SpanSection {

        private final String text;
        private final int startIndex;
        private final ParcelableSpan[] spans;

        public SpanSection(String text, int startIndex, ParcelableSpan... spans) {
            this.spans = spans;
            this.text = text;
            this.startIndex = startIndex;
        }

        public void apply(SpannableStringBuilder builder) {
            if (builder == null){
                return;
            }

            for (ParcelableSpan span : spans) {
                // With INCLUSIVE_EXCLUSIVE, text later inserted at the section's start is styled,
                // but text inserted at its end is not.
                builder.setSpan(span, startIndex, startIndex + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
