package com.jalrazo.android.aaamapsv2.modelsv2.routingv2;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a RouteV2 from the JSON the routing page sends (androidRouteListener.sendResult) and
 * rewrites it in place: a summary segment for the whole route first, then maneuver and narrative text.
 */
public class RouteBuilderV2 {

    protected RouteV2 route;

    public RouteV2 buildWithJson(ItineraryV2 itinerary, String json) {
        // Gson returns null for empty input, and that case becomes a route with status "failed"
        // instead of a null result. Malformed JSON throws from Gson and is not caught here.
        route = new Gson().fromJson(json, RouteV2.class);
        if (route == null) {
            route = new RouteV2();
            route.setStatus("failed");
        }
        // Set on the failed route too, so the itinerary can always be read back.
        route.setItinerary(itinerary);

        // Each step below skips a missing list, so a failed route passes through unchanged.
        addSummarySegment();
        adjustManeuversText();
        adjustNarrativeText();

        return route;
    }

    /**
     * With more than one segment (there are stops between origin and destination) and no segment for
     * the whole route, adds one at the front: locations 0 to last, the route's distance and time.
     */
    private void addSummarySegment() {
        if (route.getLocObjs() == null || route.getSegments() == null) {
            return;
        }
        int locRouteSize = route.getLocObjs().size();
        if (route.getSegments().size() > 1) {
            // Reads the start of the second segment. A 0 there means a whole-route segment already
            // leads the list, so running this twice adds nothing. Three locations with segments
            // [0,1,…] and [1,2,…] gain ["0", "2", "0", distance, time] at the front.
            int firstSegmentStart = Integer.valueOf(route.getSegments().get(1).get(0));
            if (firstSegmentStart != 0) {
                List<String> wholeRouteSegment = new ArrayList<>();
                wholeRouteSegment.add("0");
                wholeRouteSegment.add(String.valueOf(locRouteSize - 1));
                wholeRouteSegment.add("0");
                wholeRouteSegment.add(route.getDistance());
                wholeRouteSegment.add(route.getTime());
                route.getSegments().add(0, wholeRouteSegment);
            }
        }
    }

    /** Maneuver names become drawable names: "turn-left" becomes "turn_left". */
    private void adjustManeuversText() {
        List<String> maneuvers = route.getManeuvers();
        for (int m = 0; maneuvers != null && m < maneuvers.size(); m++) {
            // replaceAll takes a regex; "-" matches itself, so every hyphen is replaced.
            maneuvers.set(m, maneuvers.get(m).replaceAll("-", "_"));
        }
    }

    /** Newlines become "<br />" so the text renders as HTML, except in the arrival message. */
    private void adjustNarrativeText() {
        List<String> narrative = route.getNarrative();
        for (int n = 0; narrative != null && n < narrative.size(); n++) {
            String text = narrative.get(n);
            // The arrival message is matched by its English text; any other wording gets
            // converted.
            if (!text.contains("You have reached your destination.")) {
                narrative.set(n, text.replaceAll("\n", "<br />"));
            }
        }
    }
}
