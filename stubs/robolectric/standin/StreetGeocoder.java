package standin;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the host (Robolectric): the device's geocoder, which asks Google's servers. It looks up the places the
 * stand-in server geocodes (stubs/server/data/google.json, read through stub.data as the server reads it):
 * getFromLocation gives the nearest place's address (none farther than the server's reach), getFromLocationName the
 * places whose name, street address or postal code the text is (a full postal code finds the place of its area).
 * Installed for every run by src/test/resources/robolectric.properties.
 */
@Implements(Geocoder.class)
public class StreetGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // maxResults is ignored here, so at most the one nearest place comes back, where Android's
        // Geocoder can give up to maxResults; out-of-range coordinates are not refused either,
        // where Android throws IllegalArgumentException.
        Address nearest = null;
        double best = GoogleHandler.REACH;
        for (Address place : places()) {
            double d = StandInServer.distance(GoogleHandler.EARTH_RADIUS, latitude, longitude, place.getLatitude(), place.getLongitude());
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest == null ? Collections.<Address>emptyList() : Collections.singletonList(nearest);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String text = key(locationName);
        List<Address> found = new ArrayList<Address>();
        for (Address place : places()) {
            boolean street = place.getThoroughfare() != null && text.equals(key(place.getSubThoroughfare() + place.getThoroughfare()));
            if (!text.isEmpty() && found.size() < maxResults
                    && (street || text.equals(key(place.getFeatureName())) || text.startsWith(key(place.getPostalCode())))) {
                found.add(place);
            }
        }
        return found;
    }

    /** Letters and digits only, in lower case. */
    private static String key(String text) {
        return text.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase(Locale.ROOT);
    }

    /** The places of google.json as the device's geocoder gives them (a place without a name is named as the server names it). */
    private static List<Address> places() throws IOException {
        JsonObject data = StandInServer.data("google.json").getAsJsonObject();
        List<Address> places = new ArrayList<Address>();
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject o = element.getAsJsonObject();
            String street = StandInServer.text(o, "street");
            String city = StandInServer.text(o, "city");
            String province = StandInServer.text(o, "province");
            String name = StandInServer.text(o, "name");
            Address address = new Address(Locale.CANADA);
            address.setFeatureName(!name.isEmpty() ? name : street.isEmpty() ? city : StandInServer.text(o, "number") + " " + street);
            if (!street.isEmpty()) {
                address.setSubThoroughfare(StandInServer.text(o, "number"));
                address.setThoroughfare(street);
            }
            address.setLocality(city);
            address.setAdminArea(data.getAsJsonObject("provinces").get(province).getAsString());
            address.setPostalCode(StandInServer.text(o, "postal"));
            address.setCountryCode("CA");
            address.setCountryName("Canada");
            address.setLatitude(o.get("lat").getAsDouble());
            address.setLongitude(o.get("lng").getAsDouble());
            address.setAddressLine(0, (street.isEmpty() ? "" : address.getSubThoroughfare() + " " + street + ", ") + city + ", " + province
                    + (StandInServer.contains(o.getAsJsonArray("types"), "locality") ? "" : " " + address.getPostalCode()) + ", Canada");
            places.add(address);
        }
        return places;
    }
}
