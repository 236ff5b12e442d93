/*
 * Holds an ordered list of address locations for a multi-stop trip, plus a title, and saves and
 * loads both as JSON under the two key constants. The first entry is the origin and the last is
 * the destination; entries between them are vias or stopovers, told apart by each location's via
 * flag. Several methods return or change the shared list in place, so letters, pin types and
 * status reflect its current order. The list is tidied by removing empty entries, repeated
 * addresses or adjacent matching points, and can be reversed.
 */
package com.jalrazo.android.aaamaps.model.itinerary;

import android.util.Log;

import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Class for Itineraries (Multi-stop)
 *
 */
public class Itinerary {
	private static final String TAG = Itinerary.class.getSimpleName();
    public static final String ADDRESS_LOCATIONS_KEY = "addressLocations";
    public static final String TITLE_KEY = "title";
	/**
	 * Pin types returned by getPinType; ORIGIN also serves as the list index of the first point.
	 */
	public static final int ORIGIN = 0;
	public static final int VIA = 1;
    public static final int STOPOVER = 2;
	public static final int DESTINATION = 3;
	
	/**
	 * Status codes returned by getStatus.
	 */
	public static final int ITIN_MISSING_ORIGIN = 0;
	public static final int ITIN_MISSING_DESTINATION = 1;
	public static final int ITIN_LOCS_EQUAL = 2;
    public static final int GOOD_ITINERARY = -1;
	
    /**
     * Address text treated as a blank slot: removeEmptyLocations drops it and setAddressLocation
     * writes it.
     */
    public static final String EMPTY = "Empty";
    
	/** One string title for the itinerary */
	private String title;
	/** Collection of points for a multiStop search, each with a title, an address and a point */
	private ArrayList<AddressLocation> addressLocations;
	
	public Itinerary() {
		title = "Default Title";
		addressLocations = new ArrayList<AddressLocation>();
	}
	
	public Itinerary(String newTitle) {
		title = newTitle;
        addressLocations = new ArrayList<AddressLocation>();
	}
	
    /**
     * If either key is missing, the exception is only logged. Locations already added stay, and
     * the title can be left null.
     */
    public Itinerary(JSONObject jsonObject) {
        addressLocations = new ArrayList<AddressLocation>();
        try {
            addressLocations.addAll(JsonUtils.jsonArrayToArrayAddressLocation(
                    jsonObject.getJSONArray(ADDRESS_LOCATIONS_KEY)));
            title = jsonObject.getString(TITLE_KEY);
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }
    }

	/**
	 * Maps 0 to "A" through 25 to "Z"; any other value gives null.
	 */
	public static String getCharForNumber(int i) {
        return i >= 0 && i < 26 ? String.valueOf((char)(i + 'A')) : null;
    }

    /**
     * Everything that is neither a via nor one of the two endpoints, clamped at zero; for example,
     * 5 locations with 1 via give 5 - 1 - 2 = 2.
     */
    public int getStopoverCount() {
        //exclude vias and first and last points
        return addressLocations.size() - getViaCount() - 2 >= 0 ? addressLocations.size() - getViaCount() - 2 : 0;
    }

    public int getViaCount() {
        int vias = 0;
        for (AddressLocation location : addressLocations) {
            if (location.isVia()) {
                vias++;
            }
        }
        return vias;
    }

    /**
     * Letters count only non-via points before the position, so [origin, via, stop, dest] gives A,
     * null, B, C. A via or an out-of-range position gives null.
     */
    public String getCharForItineraryPosition(int position) {
        int i = 0;
        int count = 0;
        for (AddressLocation location : addressLocations) {
            if (i != position) {
                if (!location.isVia()) {
                    count++;
                }
                i++;
            } else {
                if (!location.isVia()) {
                    return getCharForNumber(count);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public AddressLocation getOrigin() {
		if(addressLocations.size() > 0) {
			return addressLocations.get(ORIGIN);

		}else {
			return null;
		}
	}

	public void reverseAddressLocations() {
		Collections.reverse(addressLocations);
	}

	/**
	 * Reads the last element without a size check, so the list must hold at least one location.
	 */
	public AddressLocation getDestination() {
		return addressLocations.get(addressLocations.size() - 1);
	}

    public int size() {
		return addressLocations.size();
	}

	/**
	 * Returns the backing list itself, so caller changes alter this itinerary.
	 */
	public ArrayList<AddressLocation> getAll() {
		return addressLocations;
	}

	public AddressLocation get(int position) {
		return addressLocations.get(position);
	}

	public void clear() {
		addressLocations.clear();
	}

    /** remove one from the current index */
	public void remove(int fromIndex) {
        //check index of removal will not break array bounds
        if(fromIndex < addressLocations.size()) {
		    addressLocations.remove(fromIndex);
        }
	}

    /** place one at a certain index, or at the end if you go too far. */
	public void add(int targetIndex, AddressLocation itemToInsert) {
        //check index of insert will not break array bounds
        if(targetIndex < addressLocations.size()) {
            //this is somewhat different from ArrayList add(index) which requires a contiguous list
		    addressLocations.add(targetIndex, itemToInsert);
        }else{
            addressLocations.add(itemToInsert);
        }
	}

	public void add(AddressLocation itemToInsert) {
		addressLocations.add(itemToInsert);
	}
	
	/** remove duplicate addresses, keep latest points */
	public void removeDuplicates() {
		AddressLocation addressLocation;
		String string;
		int j = 0;
		Iterator<AddressLocation> iterator = addressLocations.iterator();
		while(iterator.hasNext()) {
			j = 0;
			try {
				addressLocation = iterator.next();
				string = addressLocation.getAddress();
				// Counts every entry with this address, itself included, so earlier copies are
				// dropped and only the last one survives; A, B, A becomes B, A. An entry with a
				// null address throws an exception that is caught, so it is kept.
				for(AddressLocation splLoc : addressLocations) {
					if(string.equals(splLoc.getAddress())) {
                        j++;
                    }
				}
				if(j > 1) {
                    iterator.remove();
                }
				
			} catch ( NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/** @return: true if you removed anything */
	public boolean collapseItinerary() {
		boolean found = false;
		//loop should at least leave the first and last ones
		for(int i = addressLocations.size() - 1; i > 0 && addressLocations.size() > 2; ) {
			AddressLocation currentSpl = addressLocations.get(i--);
			while(i > -1 && addressLocations.size() > 2 && currentSpl.isSameAs(addressLocations.get(i))) {
				addressLocations.remove(i);
				found = true;
				i--;
			}
		}
		
		//edge cases for itin Activity so there is always atleast 2 points and an origin
		if(addressLocations.size() == 0) {
            addressLocations.add(new AddressLocation(false));
        }
		if(addressLocations.size() == 1){
			addressLocations.add(new AddressLocation(false));
		}
		return found;
	}

	public void removeEmptyLocations() {
		final Iterator<AddressLocation> iterator = addressLocations.iterator();
        while(iterator.hasNext()) {
    		// A null entry, a null or empty address, or the EMPTY text marks the entry for
    		// removal.
    		Boolean remove = false;
    		final AddressLocation addressLocation = iterator.next();
    		if(addressLocation == null) {
                remove = true;
            } else if(addressLocation.getAddress() == null) {
                remove = true;
            } else if(addressLocation.getAddress().length() == 0) {
                remove = true;
            } else if(addressLocation.getAddress().contentEquals(EMPTY)) {
                remove = true;
            }

    		if(remove) {
                iterator.remove();
            }
    	}
	}

	public int getStatus() {
		//check for shortcomings... note a point is a AddressLocation
		Log.v(TAG, "getOrigin() returns " + getOrigin());
		// An empty list returns here, so the getDestination call below never runs on an empty
		// list.
		if(getOrigin() == null) {
            return ITIN_MISSING_ORIGIN;
        }
		if(getDestination() == null) {
            return ITIN_MISSING_DESTINATION;
        }
		// Equal endpoint addresses only count as a fault when there are exactly two points; with
		// stops between them, a round trip passes.
		if(getOrigin().getAddress().equals(getDestination().getAddress())){
			if(addressLocations.size() == 2) {
                return ITIN_LOCS_EQUAL;
            }
		}
		return GOOD_ITINERARY;
	}

	public AddressLocation getLocAtIndex(int index) {
		int size = addressLocations.size();
		// Returns null instead of throwing for any index outside the list.
		if(index < 0 || index >= size || size < 1) {
            return null;
        }
		return addressLocations.get(index);
	}

	public void setAddressLocation(int index, AddressLocation addressLocation) {
		this.addressLocations.set(index, new AddressLocation(false, EMPTY));
	}
	
	public Integer getPinType(int index) {
		
		// The endpoint checks come first, so a via flag on the first or last point is ignored.
		if(index >= addressLocations.size() || index < 0 ) {
            return null;
        }
		if(index == 0) {
            return ORIGIN;
        }
		if(index == addressLocations.size() - 1) {
            return DESTINATION;
        }
		if( getLocAtIndex(index).isVia() ) {
            return VIA;
        } else {
            return STOPOVER;
        }
	}

    public JSONObject toJson() {
        final JSONObject addressLocationsJson = new JSONObject();
        try {
            // Failures are only logged, so the returned object may lack one or both keys.
            addressLocationsJson.put(ADDRESS_LOCATIONS_KEY, JsonUtils.arrayAddressLocationToJson(addressLocations));
            addressLocationsJson.put(TITLE_KEY, title);
        } catch (Exception e) {
            Log.e(TAG, "exception: " + e.toString());
        }
        Log.e(TAG, "toJson() returns " + addressLocationsJson);
        return addressLocationsJson;
    }
}
