package com.jalrazo.android.aaamapsv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.searchv2.SearchFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test helper for the routes and trips screens: choices in the SDK's dialogs. */
public final class Trips {

    private Trips() {
    }

    /** Taps the item of a list dialog that shows this text. */
    public static void choose(Dialog dialog, String text) throws Exception {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View item = find(root, text);
        if (item == null) {
            throw new AssertionError("no \"" + text + "\" in " + Maps.texts(root));
        }
        while (!item.isClickable() && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        item.performClick();
        Maps.idle(0);
    }

    /** The device reports a location fix here (the map screens listen for fixes once they are up). */
    public static void fix(LatLng at) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at.latitude);
        location.setLongitude(at.longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        Maps.idle(100);
    }

    /** Lays a view out on a phone-sized screen, so that lists make their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row of a list at this position, laid out. */
    public static View row(RecyclerView list, int position) {
        layout(list.getRootView());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        }
        return holder.itemView;
    }

    /** In the search screen that opened, types the text and picks the first place it suggests. */
    public static void search(AAAMapsActivityV2 maps, String text) throws Exception {
        final SearchFragmentV2 search = Maps.screen(maps, SearchFragmentV2.class);
        ((EditText) search.getView().getRootView().findViewById(R.id.locationSearchBox)).setText(text);
        final ListView suggestions = (ListView) search.getView().findViewById(R.id.searchSuggestionsLocations);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions.getAdapter().getCount() > 0;
            }
        });
        layout(suggestions.getRootView());
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !search.isAdded();
            }
        });
        Maps.idle(200);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
