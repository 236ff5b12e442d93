/*
 * Backs the editable list of itinerary stops: each row shows a coloured dot with the stop label,
 * the formatted address or a hint, and, in edit mode, a remove button and a drag handle. Rows act
 * on the shared Itinerary directly: tapping the dot toggles a via point, tapping the title reports
 * the position to the TitleClickCallback, the remove button drops or blanks a stop, and onDrop
 * moves a stop after a drag. Each change calls notifyDataSetChanged so rows redraw with fresh
 * positions, labels and colours.
 */
package com.jalrazo.android.aaamaps.controller.fragment.directionsitinerary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.model.geo.AddressLocation;
import com.jalrazo.android.aaamaps.model.itinerary.Itinerary;
import com.jalrazo.android.aaamaps.util.StringUtils;
import com.jalrazo.android.aaamaps.view.control.draganddrop.DropListener;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.util.Strings;
import com.afollestad.materialdialogs.MaterialDialog;
import com.joanzapata.android.iconify.Iconify;

public class ItineraryAdapter extends BaseAdapter implements DropListener {

    /**
     * Row layout inflated for each new row; it must contain the btnRemove, alphaDot, addressText
     * and imgHandle ids looked up in getView.
     */
    int layoutResourceId;
    /**
     * Shows or hides the remove button and drag handle; change it through setEditMode so rows
     * redraw.
     */
    boolean editMode = false;
    Context context;
    /**
     * Shared with the caller and changed in place by reverse, removal, via toggling and drops.
     */
    Itinerary itinerary;
    TitleClickCallback titleClickCallback;

    public ItineraryAdapter(Context context, int layoutResourceId, Itinerary itinerary, TitleClickCallback titleClickCallback) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.itinerary = itinerary;
        this.titleClickCallback = titleClickCallback;
    }
    
    /**
     * Reverses the stop order in the itinerary, then redraws so dot colours and labels follow the
     * new positions.
     */
    public void reverse() {
    	itinerary.reverseAddressLocations();
    	notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Rows read the itinerary by position in getView, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public int getCount() {    	
        return itinerary.size();
    }

    /**
     * Caches a stop row's views; it is stored as the row tag when the row is first inflated.
     */
    static class ItineraryItemHolder {
    	TextView btnRemove;
        TextView alphaDot;    	
        TextView txtTitle;
        ImageView imgHandle;
    }
    
    /**
     * Receives the position of a tapped address title; when no callback is set, taps are ignored.
     */
    public interface TitleClickCallback {
    	void titleClicked(int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itineraryItemView;
        final ItineraryItemHolder itineraryItemHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            itineraryItemView = inflater.inflate(this.layoutResourceId, parent, false);
            itineraryItemHolder = new ItineraryItemHolder();
            itineraryItemHolder.btnRemove = (TextView) itineraryItemView.findViewById(R.id.btnRemove);
            itineraryItemHolder.alphaDot = (TextView) itineraryItemView.findViewById(R.id.alphaDot);
			itineraryItemHolder.txtTitle = (TextView) itineraryItemView.findViewById(R.id.addressText);
            itineraryItemHolder.imgHandle = (ImageView) itineraryItemView.findViewById(R.id.imgHandle);
			itineraryItemView.setTag(itineraryItemHolder);
        } else {
            itineraryItemView = convertView;
            itineraryItemHolder = (ItineraryItemHolder) itineraryItemView.getTag();
        }
        // The icon is set on every bind, so recycled rows show it too.
        Iconify.setIcon(itineraryItemHolder.btnRemove, Iconify.IconValue.fa_times_circle);
        // The position is kept in the view tag and the listener is replaced on each bind, so a
        // recycled row always acts on its current position.
        itineraryItemHolder.btnRemove.setTag(position);
        itineraryItemHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (Integer) view.getTag();
                removeLocation(tag);
            }
        });

        AddressLocation location = (AddressLocation) itinerary.get(position);
		if (Strings.notEmpty(location.getAddress())) {
			// The "Empty" placeholder that removeLocation writes shows as gray hint text; other
			// addresses are formatted and shown in black.
			if (location.getAddress().contentEquals("Empty")) {
				itineraryItemHolder.txtTitle.setTextColor(Color.GRAY);
				itineraryItemHolder.txtTitle.setText(context.getResources().getString(R.string.search_hint));
			} else {
                String formattedAddress = StringUtils.formatAddressString(location.getAddress());
				itineraryItemHolder.txtTitle.setText(formattedAddress);
                itineraryItemHolder.txtTitle.setTextColor(Color.BLACK);
			}
		} else {
			// A null or empty address clears the title.
			itineraryItemHolder.txtTitle.setText(null);
		}

		itineraryItemHolder.txtTitle.setTag(position);
        itineraryItemHolder.txtTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleClickCallback != null) {
					int position = (Integer) v.getTag();
					titleClickCallback.titleClicked(position);
				}
			}
        });

        // The dot colour depends on the position and the via flag; see getAlphaDotIcon.
        itineraryItemHolder.alphaDot.setBackgroundResource(getAlphaDotIcon(position));

        if (position == 1) {
            itineraryItemHolder.alphaDot.setText(itinerary.getCharForItineraryPosition(position));
        } else {
            itineraryItemHolder.alphaDot.setText(itinerary.getCharForItineraryPosition(position));
        }

        if (null != itineraryItemHolder.alphaDot) {
        	itineraryItemHolder.alphaDot.setTag(position);
            itineraryItemHolder.alphaDot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (Integer) view.getTag();
                    toggleVia(tag);
                }
            });
        }

		// Visibility is set both ways because recycled rows may carry either state.
		if (!editMode) {
			itineraryItemHolder.btnRemove.setVisibility(View.GONE);
			itineraryItemHolder.imgHandle.setVisibility(View.GONE);
		} else {
			itineraryItemHolder.btnRemove.setVisibility(View.VISIBLE);
			itineraryItemHolder.imgHandle.setVisibility(View.VISIBLE);
		}

        return itineraryItemView;
    }

    // Only intermediate stops can be switched between stopover and via point
    public void toggleVia(int position) {
    	// Example: with four stops, only positions 1 and 2 can toggle.
    	AddressLocation location = (AddressLocation) itinerary.get(position);
    	if (position != 0 & position != itinerary.size() - 1) {
			location.toggleVia();
			notifyDataSetChanged();
    	}
    }
    
    /**
     * Reads the via flag of the stop at this position, used to pick the dot icon.
     */
    private boolean isVia(int position) {
    	return itinerary.get(position).isVia();
    }

    private View.OnClickListener getRemoveItemCallback(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An empty address is removed at once; any other address asks for confirmation in
                // a dialog and is removed only on the positive button.
                if(getLocationString(index).equalsIgnoreCase("")) {
                    removeLocation(index);
                } else {
                    new MaterialDialog.Builder(context).content(context.getString(R.string.delete) + " " + getLocationString(index)+"?").negativeText(R.string.no).positiveText(R.string.yes).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            removeLocation(index);
                        }
                    }).show();
                }
            }
        };
    }

    // With two or fewer stops the slot is kept and blanked instead of removed
    private void removeLocation(int v) {
        // Example: with three stops, removing one leaves two; with two stops, the slot gets a new
        // AddressLocation holding "Empty", which getView shows as the search hint.
        if (itinerary.size() > 2) {
            itinerary.remove(v);
                notifyDataSetChanged();
        } else {
            itinerary.setAddressLocation(v, new AddressLocation(false, "Empty"));
                notifyDataSetChanged();
        }
    }

    /**
     * Returns the raw, unformatted address of the stop at this index.
     */
    public String getLocationString(int index) {
        AddressLocation addressLocation = (AddressLocation) itinerary.get(index);
        return addressLocation.getAddress();
    }

    /**
     * Example with four stops: 0 is green, 3 is red, and 1 and 2 show the via icon or yellow
     * depending on their flag.
     */
    private int getAlphaDotIcon(int index) {
        if (index == 0) {
            return R.drawable.dot_green;
        } else if (index == itinerary.size() - 1) {
            return R.drawable.dot_red;
        } else if(isVia(index)) {
            return R.drawable.via;
        } else {
            return R.drawable.dot_yellow;
        }
    }
    
    @Override
    public void onDrop(int from, int to) {
		// Removes at from, then inserts at to, so to counts positions in the list after the
		// removal.
		AddressLocation location = itinerary.get(from);
		itinerary.remove(from);
		itinerary.add(to, location);
		
		// After a move the new first and last stops have their via flag cleared, since only
		// intermediate stops may be via points.
		if (itinerary.size() > 1) {
			(itinerary.get(0)).setVia(false);
			(itinerary.get(itinerary.size() - 1)).setVia(false);
		}
		
		notifyDataSetChanged();
    }

	/**
	 * Stores the flag and redraws, so every row updates its remove button and handle at once.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}
}
