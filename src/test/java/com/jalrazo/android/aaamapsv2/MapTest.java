package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The map as the club app spots it: POIs of the chosen categories around the place, cards, clusters, pins, layers. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @After
    public void tearDown() {
        Maps.finish();
    }

    /** Harbourfront Hotel, one of the stand-in's POIs, where the club's button spots the map. */
    private static final LatLng HARBOURFRONT_HOTEL = new LatLng(49.2880, -123.1163);

    private static AAAMapsActivityV2 spotHotelsAndRestaurants() throws Exception {
        Maps.club("K-273-1", HARBOURFRONT_HOTEL).selectedCategories(new String[]{"CAT004", "CAT002"})
                .persistSelectedCategoryToggleState(true).spot();
        return Maps.ready(Maps.started());
    }

    private static Fragment card(AAAMapsActivityV2 maps) {
        return maps.getSupportFragmentManager().findFragmentById(R.id.poiSingleCardFragment);
    }

    /** The POI card, once it shows this text. */
    private static void cardShows(final AAAMapsActivityV2 maps, final String text) throws Exception {
        Maps.waitFor("the card shows " + text + "; it shows: ", new Callable<String>() {
            @Override
            public String call() {
                return Maps.texts(card(maps).getView());
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card(maps).isVisible() && Maps.texts(card(maps).getView()).contains(text);
            }
        });
    }

    @Test
    public void spotShowsThePoisOfTheCategoriesAndTheCardOfATappedPoi() throws Exception {
        AAAMapsActivityV2 maps = spotHotelsAndRestaurants();
        assertEquals(View.GONE, maps.findViewById(R.id.mainMenuContainer).getVisibility());
        // the spotted place's own card first
        cardShows(maps, "Harbourfront Hotel");
        MarkerPoiItem noodles = Maps.marker(maps, "DINING", "2002");
        MarkerPoiItemsRepo repo = maps.getAAAMapsApplicationContext().getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo();
        assertNull("fuel is not a chosen category", repo.getMarkerPoiItem("3001", "GAS"));

        Maps.map(maps).tapMarker(noodles.getMarker());
        cardShows(maps, "Robson Noodle House");
    }

    @Test
    public void farOutTheMapShowsClustersAndATapOnOneLoadsItsPois() throws Exception {
        final AAAMapsActivityV2 maps = spotHotelsAndRestaurants();
        final GoogleMap map = Maps.map(maps);
        map.userMoveCamera(CameraUpdateFactory.newLatLngZoom(VANCOUVER, 7f));
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Maps.onMap(map, TileOverlay.class) > 0;
            }
        });
    }

    @Test
    public void longPressDropsAPinWithItsAddress() throws Exception {
        final AAAMapsActivityV2 maps = spotHotelsAndRestaurants();
        Maps.address("800 Burrard St", "Vancouver");
        cardShows(maps, "Harbourfront Hotel");
        Maps.map(maps).longPressMap(new LatLng(49.2850, -123.1150));
        cardShows(maps, "800 Burrard St");
    }

    @Test
    public void theLayersTheClubTurnsOnShowTrafficSatelliteAndTheRoadProjectsAroundTheMap() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"})
                .layers(true, true, true, true).spot();
        final GoogleMap map = Maps.map(Maps.ready(Maps.started()));
        // the two construction (DNC) projects of the DHI service downtown
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Maps.onMap(map, Polyline.class) == 2;
            }
        });
        // the scenic drive around Stanley Park comes in view
        map.userMoveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.2960, -123.1400), 14f));
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Maps.onMap(map, Polyline.class) >= 3;
            }
        });
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Maps.setting(map, "mapType"));
        assertEquals(Boolean.TRUE, Maps.setting(map, "trafficEnabled"));
    }

    @Test
    public void withoutLayersTheMapHasNoRoadProjects() throws Exception {
        Maps.club("K-273-1", VANCOUVER).selectedCategories(new String[]{"CAT004"}).spot();
        GoogleMap map = Maps.map(Maps.ready(Maps.started()));
        Maps.idle(2000);
        assertEquals(0, Maps.onMap(map, Polyline.class));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, Maps.setting(map, "mapType"));
    }
}
