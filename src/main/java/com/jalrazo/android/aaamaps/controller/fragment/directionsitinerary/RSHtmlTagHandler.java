/*
 * Styles the custom DISTANCE tags in narrative HTML passed to Html.fromHtml: text between an
 * opening and a closing DISTANCE tag gets a CustomTypefaceSpan with the default normal typeface,
 * gray colour and a size argument of 24. Any other tag is ignored.
 */
package com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;

import com.jalrazo.android.aaamaps.util.CustomTypefaceSpan;

import org.xml.sax.XMLReader;

public class RSHtmlTagHandler implements Html.TagHandler {
    
	/**
	 * A new span is built for each DISTANCE tag, opening and closing alike; the opening one serves
	 * only as a marker, and the closing one is what gets applied.
	 */
	CustomTypefaceSpan span;
	Typeface myFont = Typeface.defaultFromStyle(Typeface.NORMAL);
	
	public RSHtmlTagHandler() {}
	
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        
    	if(tag.equalsIgnoreCase("DISTANCE")) {
    		span = new CustomTypefaceSpan(null,myFont,24,Color.GRAY);

            processSpan(opening, output, span);
    	}
    }

    // Opening tag leaves a zero-length marker span; closing tag replaces it with the styled span
    private void processSpan(boolean opening, Editable text,CustomTypefaceSpan customSpan){


        int len = text.length();
        if (opening) {
            text.setSpan(customSpan, len, len,        
                    Spannable.SPAN_MARK_MARK);
        }
        else {
            Object obj = getLast(text, CustomTypefaceSpan.class);
            int where = text.getSpanStart(obj);


            text.removeSpan(obj);

            // An empty DISTANCE element leaves no span behind.
            if (where != len) {
                text.setSpan(customSpan, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
    }

    /**
     * Scans the spans of this kind from last to first and returns the latest one flagged
     * SPAN_MARK_MARK, or null when none exists.
     */
    private Object getLast(Editable text, Class kind){
        Object[] span = text.getSpans(0, text.length(), kind);
    
        if (span.length == 0) {
            return null;
        }
    
        for (int i = span.length; i > 0; i --) {
            if (text.getSpanFlags(span[i-1]) == Spannable.SPAN_MARK_MARK) {
                return span[i - 1];
            }
        }
    
        return null;
    }
}
