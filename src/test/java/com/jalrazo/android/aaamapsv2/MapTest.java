package com.jalrazo.android.aaamapsv2;

import static com.jalrazo.android.aaamapsv2.Maps.VANCOUVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.maplayersv2.MapLayerFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAADriveTripsMapActivityV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.mylocationv2.MyLocationRepoV2;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIn;

/** The map as the club app spots it: POIs of the chosen categories around the place, cards, clusters, pins; map layers on a trip's map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Destroys every map screen started() built during the test, so none carries its listeners or
     * state into the next one.
     */
    @After
    public void tearDown() {
        Maps.finish();
    }

    /** Harbourfront Hotel, one of the stand-in's POIs, where the club's button spots the map. */
    private static final LatLng HARBOURFRONT_HOTEL = new LatLng(49.2880, -123.1163);

    /**
     * A signed-in member spots the hotel with two categories chosen; the categories and toggle
     * state go on the manager before spot(), which starts the screen that started() then builds.
     */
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
        // The first callable only builds the time-out message; the second is the condition, polled
        // for up to 15 s.
        Maps.waitFor("the card shows " + text + "; it shows: ", new Callable<String>() {
            @Override
            public String call() {
                return StandIn.texts(card(maps).getView());
            }
        }, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the text alone would also match a card that is hidden.
                return card(maps).isVisible() && StandIn.texts(card(maps).getView()).contains(text);
            }
        });
    }

    @Test
    public void spotShowsThePoisOfTheCategoriesAndTheCardOfATappedPoi() throws Exception {
        AAAMapsActivityV2 maps = spotHotelsAndRestaurants();
        // Spotting leaves the main menu GONE, not merely invisible.
        assertEquals(View.GONE, maps.findViewById(R.id.mainMenuContainer).getVisibility());
        // the spotted place's own card first
        cardShows(maps, "Harbourfront Hotel");
        MarkerPoiItem noodles = Maps.marker(maps, "DINING", "2002");
        MarkerPoiItemsRepo repo = maps.getAAAMapsApplicationContext().getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo();
        // Asked only after the DINING marker has arrived, so null here means fuel was left out,
        // not that the answer is still pending.
        assertNull("fuel is not a chosen category", repo.getMarkerPoiItem("3001", "GAS"));

        // The tap needs the marker object itself, which is why marker() waited for it.
        Maps.map(maps).tapMarker(noodles.getMarker());
        cardShows(maps, "Robson Noodle House");
    }

    @Test
    public void farOutTheMapShowsClustersAndATapOnOneLoadsItsPois() throws Exception {
        // a new user: a member's saved place downtown (a marker at every zoom) would take the tap
        Maps.club(null, HARBOURFRONT_HOTEL).selectedCategories(new String[]{"CAT004", "CAT002"}).spot();
        final AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        final GoogleMap map = Maps.map(maps);
        map.userMoveCamera(CameraUpdateFactory.newLatLngZoom(VANCOUVER, 8f));
        // the map settles and asks for the new view's clusters; the loader goes once they are drawn
        Maps.idle(1000);
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tapping before the clusters are drawn and the loader is gone would tap a map
                // without them.
                return Maps.onMap(map, TileOverlay.class) > 0 && maps.findViewById(R.id.loadingIndicator).getVisibility() == View.GONE;
            }
        });
        // the downtown cluster, in the middle of the map
        map.tapMap(VANCOUVER);
        cardShows(maps, "Robson Noodle House");
        // marker() times out unless the tapped cluster put DINING 2002 on the map, so this line is
        // the test's last check.
        Maps.marker(maps, "DINING", "2002");
    }

    @Test
    public void longPressDropsAPinWithItsAddress() throws Exception {
        final AAAMapsActivityV2 maps = spotHotelsAndRestaurants();
        // The long press comes only after the spot has shown its own card.
        cardShows(maps, "Harbourfront Hotel");
        // beside 1055 W Georgia St, the nearest of the places the device's geocoder knows (stubs/server/data/google.json)
        Maps.map(maps).longPressMap(new LatLng(49.2858, -123.1220));
        cardShows(maps, "1055 W Georgia St, Vancouver, BC V6E 3P3");
    }

    /** Two of the stand-in server's DHI projects (stubs/server/data/maps.json): a construction and a scenic byway. */
    private static final List<LatLng> BURRARD_STREET_WORK = Arrays.asList(new LatLng(49.278, -123.133), new LatLng(49.284, -123.124));
    /**
     * Matched with List.contains, so each line must equal the server's points exactly and in the
     * same order; LatLng equality has no tolerance.
     */
    private static final List<LatLng> STANLEY_PARK_DRIVE = Arrays.asList(new LatLng(49.295, -123.137), new LatLng(49.304, -123.145),
            new LatLng(49.301, -123.154), new LatLng(49.295, -123.146));

    @Test
    public void layersTurnedOnFromATripsMapShowSatelliteTrafficAndTheRoadProjects() throws Exception {
        Trips.freshFiles();
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        final AAADriveTripsMapActivityV2 trip = DriveTripsTest.childMap(maps, DriveTripsTest.harbourLoop(maps));
        final GoogleMap map = Maps.map(trip);
        View childMap = trip.getSupportFragmentManager().findFragmentById(R.id.aaaMapsChildFragment).getView();
        ((Toolbar) childMap.findViewById(R.id.toolbarHeader)).getMenu().performIdentifierAction(R.id.rightMenuButton1, 0);
        Trips.choose(Maps.dialog(), "Map layers");
        View layers = Maps.screen(trip, MapLayerFragmentV2.class).getView();
        for (int on : new int[]{R.id.switchSatelliteYes, R.id.switchTrafficYes, R.id.switchConstructionYes, R.id.switchScenicBywayYes}) {
            layers.findViewById(on).performClick();
        }
        // the layers screen's close button: its toolbar's navigation button
        Toolbar toolbar = (Toolbar) layers.findViewById(R.id.toolbarHeader);
        // Every ImageButton among the toolbar's direct children is clicked; the navigation button
        // is found by its type.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The camera moves only once the layers screen has left the child container.
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trip.getSupportFragmentManager().findFragmentById(R.id.childFragmentContainer) == null;
            }
        });
        // the member drags the map out from the aquarium over downtown
        map.userMoveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.288, -123.135), 13f));
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Maps.lines(map).contains(BURRARD_STREET_WORK) && Maps.lines(map).contains(STANLEY_PARK_DRIVE);
            }
        });
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        trip.finish();
    }

    @Test
    public void theMapCenteredOnTheMemberFollowsTheirNextFix() throws Exception {
        Maps.club("K-273-1", VANCOUVER).open();
        AAAMapsActivityV2 maps = Maps.ready(Maps.started());
        // fix() reports the location only after the map listens for GPS; a fix sent earlier would
        // reach no listener.
        Maps.fix(VANCOUVER);
        maps.findViewById(R.id.zoomToMyLocationButton).performClick();
        final MyLocationRepoV2 myLocation = (MyLocationRepoV2) maps.getAAAMapsApplicationContext().getMyLocationRepoV2();
        Maps.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return myLocation.getMyLocationState() == MyLocationRepoV2.MyLocationState.MAP_CENTERED_MY_LOCATION;
            }
        });
        // a second later the member has walked about 200 m up the street
        Maps.idle(1000);
        // 0.0018° of latitude north of VANCOUVER (49.2827 to 49.2845), about 0.0018 × 111 km ≈ 200
        // m.
        LatLng walked = new LatLng(49.2845, -123.1207);
        Maps.fix(walked);
        // Exact equality: the camera must sit on the new fix itself, and fix() has already allowed
        // 100 ms for it to arrive.
        assertEquals(walked, Maps.map(maps).getCameraPosition().target);
    }
}
