package a.renvazo.adapter;

import android.content.Context;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Place autocomplete for the roadside address fields: the rewards module's adapter of the same name, whose
 * PlaceAutocomplete items (placeId, primaryText, fullText) the roadside screens read.
 */
public class PlaceArrayAdapter extends com.renvazo.a.ama_reward.adapter.PlaceArrayAdapter {

	/**
	 * Passes every argument through unchanged, so any bias by bounds or filter comes from the
	 * rewards module's adapter.
	 */
	public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
		super(context, resource, bounds, filter);
	}
}
