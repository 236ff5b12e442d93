package com.jalrazo.android.aaamapsv2;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.searchv2.SearchFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIn;

/** Test helper for the routes and trips screens: choices in the SDK's dialogs. */
public final class Trips {

    /** A request to the saved routes back end fails as a dropped connection can: an IOException without a message. */
    private static final Interceptor ROUTES_DOWN = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            throw new IOException();
        }
    };

    private Trips() {
    }

    /** Whether the saved routes back end (RouteManagerAPIV2's requests) can be reached from now on. */
    public static void routesReachable(boolean reachable) throws Exception {
        Field client = RouteManagerAPIV2.class.getDeclaredField("client");
        client.setAccessible(true);
        List<Interceptor> interceptors = ((OkHttpClient) client.get(null)).interceptors();
        interceptors.remove(ROUTES_DOWN);
        if (!reachable) {
            interceptors.add(ROUTES_DOWN);
        }
    }

    /** The dialog screen with this tag, once it shows its error section (the text and the retry button). */
    public static Fragment errorShown(final FragmentActivity maps, final String tag) throws Exception {
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment dialog = maps.getSupportFragmentManager().findFragmentByTag(tag);
                return dialog != null && dialog.getView() != null
                        && dialog.getView().findViewById(R.id.errorSectionLayout).getVisibility() == View.VISIBLE;
            }
        });
        return maps.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the item of a list dialog that shows this text. */
    public static void choose(Dialog dialog, String text) throws Exception {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View item = find(root, text);
        if (item == null) {
            throw new AssertionError("no \"" + text + "\" in " + StandIn.texts(root));
        }
        while (!item.isClickable() && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        item.performClick();
        Maps.idle(0);
    }

    /**
     * No route, itinerary or other SDK file is left from an earlier test: the app's files stay between the tests of
     * one run, and the SDK reopens the current route and itinerary from them.
     */
    public static void freshFiles() {
        delete(new File(RuntimeEnvironment.getApplication().getFilesDir(), "aaamaps"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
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
