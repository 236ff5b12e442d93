/*
 * Exercises the travel guides screen that is reached from the map's home menu. The guide page in
 * the WebView is driven into a tab, the tab's POIs are shown as a list, and the tests check that
 * list, the guide's own map activity, saving a POI and routing to one. mustDo is the shared path:
 * it opens the guides section, has Pages.openTravelGuide open guide TG-VAN on its Must-Do tab, and
 * switches to the list once the list button shows. setUp clears the SDK's stored files and
 * tearDown finishes the maps activity.
 */
package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.directionsitineraryv2.DirectionsItineraryFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.travelguidesv2.TravelGuidesFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAATravelGuidesMapActivityV2;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Pages;
import standin.StandIn;

/** Travel guides from the SDK's home menu: a guide's tab of POIs, the guide on its map, saving and routing to a POI. */
@RunWith(RobolectricTestRunner.class)
public class TravelGuidesTest {

    @Before
    public void setUp() {
        Trips.freshFiles();
    }

    @After
    public void tearDown() {
        Maps.finish();
    }

    /** The Vancouver guide's Must-Do tab, shown as a list. */
    private static TravelGuidesFragmentV2 mustDo(AAAMapsActivityV2 maps) throws Exception {
        // The guides fragment must be on screen before its WebView is looked up and handed to
        // Pages.openTravelGuide.
        maps.findViewById(R.id.travelGuidesSection).performClick();
        final TravelGuidesFragmentV2 guides = Maps.screen(maps, TravelGuidesFragmentV2.class);
        Maps.idle(100);
        Pages.openTravelGuide((WebView) guides.getView().findViewById(R.id.travelGuidesWebView), "TG-VAN", "Must-Do");
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown is true only when the button and all of its parents are visible, so the
                // tap below acts on a button the member could see.
                return guides.getView().findViewById(R.id.poiShowListBtn).isShown();
            }
        });
        guides.getView().findViewById(R.id.poiShowListBtn).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Laying out the window on each poll is what makes the RecyclerView create rows
                // whose text can be read; the wait ends once "Science World" is listed.
                Trips.layout(guides.getView().getRootView());
                return StandIn.texts(list(guides)).contains("Science World");
            }
        });
        return guides;
    }

    private static RecyclerView list(TravelGuidesFragmentV2 guides) {
        return (RecyclerView) guides.getView().findViewById(R.id.travelGuidesPoiList);
    }

    @Test
    public void aGuidesTabListsItsPoisAndTheGuideOpensOnItsMap() throws Exception {
        // Member K-273-1 opens the map at VANCOUVER; this member's saved place has to reach the
        // map before the guide is opened.
        Maps.club("K-273-1", VANCOUVER).open();
        final AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        // the member's saved place (Science World) is on the main map once My Places are in
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait looks up marker item 7002 of type ATTRACTION in the base map's
                // repository and requires its POI to be a MyPlace, so the guide list can later
                // mark that place as saved.
                MarkerPoiItem saved = maps.getAAAMapsApplicationContext().getBaseMapMarkerPoiItemsManager()
                        .getMarkerPoiItemsRepo().getMarkerPoiItem("7002", "ATTRACTION");
                return saved != null && saved.getPoi() instanceof MyPlace;
            }
        });
        final TravelGuidesFragmentV2 guides = mustDo(maps);
        String listed = StandIn.texts(list(guides));
        assertTrue(listed, listed.contains("Vancouver Aquarium") && listed.contains("Harbourfront Hotel"));
        // The guide's POIs show it as saved, and its map is opened after that.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Trips.layout(guides.getView().getRootView());
                // An "Unsave" label in the list shows that a guide POI was matched to the member's
                // saved place.
                return StandIn.texts(list(guides)).contains("Unsave");
            }
        });
        Maps.idle(600);
        assertTrue(StandIn.texts(guides.getView().getRootView()).contains("Vancouver"));

        Toolbar toolbar = (Toolbar) guides.getView().findViewById(R.id.toolbarHeader);
        // The toolbar's right menu action starts the guide map for a result, and Robolectric only
        // records the started intent, so the test builds AAATravelGuidesMapActivityV2 from that
        // same intent and waits for at least 3 markers on its map.
        toolbar.getMenu().performIdentifierAction(R.id.rightMenuButton1, 0);
        Intent guideMap = shadowOf(maps).getNextStartedActivityForResult().intent;
        assertEquals(AAATravelGuidesMapActivityV2.class.getName(), guideMap.getComponent().getClassName());
        final AAATravelGuidesMapActivityV2 map = Robolectric.buildActivity(AAATravelGuidesMapActivityV2.class, guideMap).setup().get();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Maps.onMap(Maps.map(map), Marker.class) >= 3;
            }
        });
        // This activity was built by the test itself, so the test also finishes it.
        map.finish();
    }

    @Test
    public void theGuidesPageIsLoadedOverHttps() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        maps.findViewById(R.id.travelGuidesSection).performClick();
        TravelGuidesFragmentV2 guides = Maps.screen(maps, TravelGuidesFragmentV2.class);
        // getLastLoadedUrl reports what the WebView was told to load, so this checks the first
        // page's scheme without opening any tab.
        String page = shadowOf((WebView) guides.getView().findViewById(R.id.travelGuidesWebView)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://gis.travelclub.example/"));
    }

    @Test
    public void aGuidesPoiIsSavedToMyPlaces() throws Exception {
        // No other test here uses K-273-5, so the places list read afterward holds no entry with
        // id 1001 from an earlier save.
        Maps.club("K-273-5", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        TravelGuidesFragmentV2 guides = mustDo(maps);
        // Tapping Save on row 0 is checked on the back end: the wait fetches the member's places
        // list and passes once any entry has id "1001".
        Trips.row(list(guides), 0).findViewById(R.id.btnSave).performClick();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JsonArray saved = JsonParser.parseString(Pages.get("http://maps-gateway.example/servlet/tptserver.Engine?reqType=TPT"
                        + "&command=GETMYPLACESLIST&userKey=K-273-5")).getAsJsonObject().getAsJsonArray("myPlaces");
                for (JsonElement place : saved) {
                    if ("1001".equals(place.getAsJsonObject().get("id").getAsString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void theMemberIsRoutedToAGuidesPoi() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        // A location at VANCOUVER is set before the Directions tap; that tap shows a list dialog,
        // and Trips.choose finds its "Route" item by text and taps it.
        Maps.fix(VANCOUVER);
        TravelGuidesFragmentV2 guides = mustDo(maps);
        Trips.row(list(guides), 0).findViewById(R.id.btnDirections).performClick();
        Trips.choose(Maps.dialog(), "Route");
        final DirectionsItineraryFragmentV2 directions = Maps.screen(maps, DirectionsItineraryFragmentV2.class);
        // The directions screen has to compute a route to the POI for the wait to end.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return directions.hasRoute();
            }
        });
    }
}
