/*
 * Backs an editable route list of start, intermediate and destination stops shown in a
 * RecyclerView, with rows that can be dragged, swiped away, inserted and marked as via points. The
 * adapter owns an ItineraryV2 plus parallel per-leg distance and time lists, and every structural
 * edit updates a shared item count that drives swipe enablement and end-of-list styling. Edits
 * that change the stop order or contents call the listener's resetRoute(false) so the host drops
 * any computed route. Row styling is done by two static helpers that read a Boolean via flag kept
 * in the pin icon's tag, so binding must set that tag before styling.
 */
package com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.adapterv2;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.model.mytrips.RouteItem;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2.ItemTouchHelperAdapterV2;
import com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2.ItemTouchHelperCallbackV2;
import com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2.ItemTouchHelperViewHolderV2;
import com.jalrazo.android.aaamapsv2.dragswiperecyclerviewv2.helperv2.OnItineraryListAdapterListenerV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2.RouteExceptionItemV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * A drag and drop aware {@link RecyclerView.Adapter adapter} which manages a list of
 * directions itinerary
 */
@SuppressWarnings("FieldCanBeLocal")
public class ItineraryListAdapterV2 extends RecyclerView.Adapter<ItineraryListAdapterV2.ItemViewHolder>
        implements ItemTouchHelperAdapterV2 {

    /**
     * Item count last recorded by updateTotalCount; the static styling helpers compare positions
     * against it to detect the destination row, so it must be refreshed after every insert or
     * removal.
     */
    private static int totalCount;

    private final Context context;

    private final OnItineraryListAdapterListenerV2 onItineraryListAdapterListener;

    /**
     * Placeholder titles for unfilled rows, loaded once from resources and reused for every empty
     * start or destination entry.
     */
    private final String addStartLocation;
    private final String addDestination;

    private ItemTouchHelperCallbackV2 itemTouchHelperCallback;

    /**
     * Upper bound on rows; the plus icon refuses to insert once the count reaches this value.
     */
    private int maxLocations = 25;

    private final ItineraryV2 itinerary = new ItineraryV2();
    /**
     * Parallel lists indexed by row position: entry i holds the distance and time shown under row
     * i, and a row shows them only when both lists reach that index.
     */
    private final ArrayList<String> legTime = new ArrayList<>();
    private final ArrayList<String> legDistance = new ArrayList<>();

    private String tripTime = null;
    private String tripDistance = null;

    private boolean launchedFromSavedTrips = false;

    public ItineraryListAdapterV2(@NonNull Context context,
                                  @NonNull final OnItineraryListAdapterListenerV2 onItineraryListAdapterListener,
                                  boolean launchedFromSavedTrips) {
        this.context = context;
        this.addStartLocation = this.context.getString(R.string.add_start_location);
        this.addDestination = this.context.getString(R.string.add_destination);
        this.onItineraryListAdapterListener = onItineraryListAdapterListener;
        this.launchedFromSavedTrips = launchedFromSavedTrips;
        // resetItinerary seeds the two placeholder rows; the touch callback is still null here, so
        // swipe state is only applied once setItemTouchHelperCallback runs.
        resetItinerary();
        updateTotalCount();
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers show up on the next
     * bind.
     */
    public ArrayList<String> getLegTime() {
        return legTime;
    }

    public ArrayList<String> getLegDistance() {
        return legDistance;
    }

    public void setTripTime(String tripTime) {
        this.tripTime = tripTime;
    }

    public void setTripDistance(String tripDistance) {
        this.tripDistance = tripDistance;
    }

    public ItineraryV2 getItinerary() {
        return this.itinerary;
    }

    /**
     * Recomputes the count right away so swipe enablement matches the current list as soon as the
     * callback is attached.
     */
    public void setItemTouchHelperCallback(@NonNull ItemTouchHelperCallbackV2 itemTouchHelperCallback) {
        this.itemTouchHelperCallback = itemTouchHelperCallback;
        updateTotalCount();
    }

    /**
     * Chooses the page name sent with analytics click events, depending on whether the screen was
     * opened from saved trips.
     */
    private String getLaunchParent() {
        return (launchedFromSavedTrips ? "logTTPSavedTripDirectionsItineraryPageView" :
                "logTTPDirectionsItineraryPageView");
    }

    /**
     * Restores the minimum itinerary of an empty start and an empty destination, both marked with
     * the "Empty" address sentinel, and drops any leg data because it no longer matches the rows.
     */
    public void resetItinerary() {
        itinerary.clear();
        itinerary.add(new AddressLocationV2(false, addStartLocation, "Empty"));
        itinerary.add(new AddressLocationV2(false, addDestination, "Empty"));
        getLegDistance().clear();
        getLegTime().clear();
        updateTotalCount();
        notifyDataSetChanged();
    }

    /**
     * Appends another empty destination row; leg data is cleared because the row positions it was
     * indexed by have changed.
     */
    public void addLastToItinerary() {
        itinerary.add(new AddressLocationV2(false, addDestination, "Empty"));
        getLegDistance().clear();
        getLegTime().clear();
        updateTotalCount();
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents, route item and route options with those of the given itinerary; it
     * does not notify observers, so the caller must refresh the list.
     */
    public void addAll(ItineraryV2 itineraryToAdd) {
        itinerary.clear();
        itinerary.setRouteItem(itineraryToAdd.getRouteItem());
        itinerary.getAll().addAll(itineraryToAdd.getAll());
        itinerary.setRouteOptions(itineraryToAdd.getRouteOptions());
        updateTotalCount();
    }

    /**
     * Swipe-to-dismiss is enabled only above two rows, so the list can never be swiped below a
     * start and a destination; for example 3 rows enable it and 2 rows disable it.
     */
    private void updateTotalCount() {
        totalCount = getItemCount();
        if (itemTouchHelperCallback != null) {
            itemTouchHelperCallback.setItemViewSwipeEnabled(totalCount > 2);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.directions_itinerary_item_v2,
                parent, false);
        return new ItemViewHolder(context, v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Addresses equal to "Empty" or null mark a placeholder row whose subtitle stays blank;
        // isEmpty is kept on the holder for styling after a drag ends.
        holder.mainTitle.setText(itinerary.get(position).getName());

        String address = itinerary.get(position).getAddress();
        final Boolean notVia = false;
        if ((address != null) && (!address.equals("Empty"))) {
            holder.isEmpty = false;
            holder.subTitle.setText(itinerary.get(position).getAddress());
        } else {
            holder.isEmpty = true;
            holder.subTitle.setText(null);
        }

        // Notify the listener that this item was clicked
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at click time rather than captured from position,
                // because rows move after binding.
                int adapterPosition = holder.getAdapterPosition();
                onItineraryListAdapterListener.onItemClicked(adapterPosition,
                        itinerary.get(adapterPosition).getName());
            }
        });
        // Add an empty address location after this item
        holder.plusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check count before addition
                if (getItemCount() < maxLocations) {

                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(
                            context,
                            getLaunchParent(),
                            "TTPAddLocation");

                    int adapterPosition = holder.getAdapterPosition();

                    // A click on any row but the last inserts the new empty row right after it; a
                    // click on the last row appends, so the new row becomes the destination.
                    if (adapterPosition < getItemCount() - 1) {
                        // The route is reset before inserting, because the stop sequence it was
                        // computed for is about to change.
                        onItineraryListAdapterListener.resetRoute(false);
                        itinerary.add(adapterPosition + 1,
                                new AddressLocationV2(false, addDestination, "Empty"));
                        updateTotalCount();
                        notifyDataSetChanged();

                    } else {
                        onItineraryListAdapterListener.resetRoute(false);
                        itinerary.add(new AddressLocationV2(false, addDestination, "Empty"));
                        updateTotalCount();
                        notifyDataSetChanged();
                    }
                } else {
                    onItineraryListAdapterListener.showSnackBarMessage(
                            R.string.max_locations_exceeded);
                }
            }
        });

        // Add ferry icon info button if item has ferry route exception item details
        if ((itinerary.get(position) != null) &&
                (itinerary.get(position).getRouteExceptionItem() != null) &&
                (itinerary.get(position).getRouteExceptionItem().getVias() != null) &&
                (itinerary.get(position).getRouteExceptionItem().getVias().size() > 0) &&
                ("ferry".equals(itinerary.get(position).getRouteExceptionItem().getType()))) {
            holder.ferryIcon.setVisibility(View.VISIBLE);
            holder.ferryIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(
                            context,
                            getLaunchParent(),
                            "TTPFerry");

                    int adapterPosition = holder.getAdapterPosition();
                    // Rechecks the row at click time, since the list may have changed after this
                    // holder was bound.
                    if ((itinerary.get(adapterPosition) != null) &&
                            (itinerary.get(adapterPosition).getRouteExceptionItem() != null)) {
                        RouteExceptionItemV2 routeExceptionItem =
                                itinerary.get(adapterPosition).getRouteExceptionItem();
                        onItineraryListAdapterListener.onFerryItemClicked(routeExceptionItem,
                                adapterPosition);
                    }
                }
            });
        } else {
            holder.ferryIcon.setVisibility(View.GONE);
            holder.ferryIcon.setOnClickListener(null);
        }

        // The first and last rows are forced to non-via in both the tag and the model, so a row
        // that was a via and was moved to an end loses that status.
        if ((position == 0) || (position >= (itinerary.size() - 1))) {
            // Mark start and destination locations as not via
            holder.pinIcon.setTag(notVia);
            itinerary.get(position).setVia(notVia);
        } else {
            // The tag must hold a Boolean before updateViewHolderSettled runs, because that helper
            // casts it to boolean.
            holder.pinIcon.setTag(itinerary.get(position).isVia());
        }
        // Mark this item as a via
        holder.pinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                // Only intermediate rows can toggle via status; clicks on the start or destination
                // rows do nothing.
                if ((adapterPosition != 0) && (adapterPosition < itinerary.size() - 1)) {
                    AddressLocationV2 locationV2 = itinerary.get(adapterPosition);
                    boolean isCurrentlyVia = locationV2.isVia();
                    locationV2.setVia(!isCurrentlyVia);

                    holder.pinIcon.setTag(!isCurrentlyVia);
                    // A computed route is discarded only if one exists, since changing via status
                    // alters the request it came from.
                    if (onItineraryListAdapterListener.hasRoute()) {
                        onItineraryListAdapterListener.resetRoute(false);
                    }
                    // A full refresh is needed because toggling one via changes the visible stop
                    // numbers of every later row.
                    notifyDataSetChanged();
                }
            }
        });

        // Show the leg time and distance for this item
        if ((position < legDistance.size()) && (position < legTime.size())) {
            String timeDistance = legDistance.get(position) + " \u2022 " + legTime.get(position);
            holder.timeDistanceInfo.setText(timeDistance);
            holder.timeDistanceParent.setVisibility(View.VISIBLE);
            if ((itinerary.getRouteOptions() != null) &&
                    (itinerary.getRouteOptions().getTravelMode() != null)) {
                // Travel modes are matched against the JavaScript-style mode names; an unmatched
                // mode leaves whatever icon the recycled holder already had.
                if ("google.maps.TravelMode.DRIVING".equals(itinerary.getRouteOptions().getTravelMode())) {
                    holder.timeDistanceIcon.setImageResource(R.drawable.directions_itinerary_travel_time_icon);
                } else if ("google.maps.TravelMode.BICYCLING".equals(itinerary.getRouteOptions().getTravelMode())) {
                    holder.timeDistanceIcon.setImageResource(R.drawable.biking_itinerary);
                } else if ("google.maps.TravelMode.WALKING".equals(itinerary.getRouteOptions().getTravelMode())) {
                    holder.timeDistanceIcon.setImageResource(R.drawable.walking_itinerary);
                }
            }
        } else {
            holder.timeDistanceParent.setVisibility(View.INVISIBLE);
            holder.timeDistanceInfo.setText(null);
        }

        // Styling runs last so it sees the isEmpty flag and pin tag set above; passing the
        // itinerary lets it renumber rows and reset end-row via flags.
        updateViewHolderSettled(holder, position,
                holder.isEmpty, itinerary);
    }

    @Override
    public void onItemDismiss(int position) {
        // Swipe removes the row from the model first so the count and the later refresh reflect
        // the new size.
        itinerary.remove(position);

        updateTotalCount();
        //reset the route
        onItineraryListAdapterListener.resetRoute(false);
        notifyDataSetChanged();
    }


    @Override
    public boolean onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (source instanceof ItemViewHolder && target instanceof ItemViewHolder) {

            TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(
                    context,
                    getLaunchParent(),
                    "TTPMoveLocation");

            // Positions are read before the swap; each holder is then restyled for the slot it is
            // moving into, the dragged one to the target and the displaced one to the source.
            int sourcePosition = source.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();
            // Swapping one step at a time as the drag passes each row keeps the other rows in
            // order.
            Collections.swap(itinerary.getAll(), source.getAdapterPosition(),
                    target.getAdapterPosition());
            updateViewHolderMove((ItemViewHolder) source, targetPosition, itinerary);
            ItemViewHolder targetViewHolder = (ItemViewHolder) target;
            updateViewHolderSettled(targetViewHolder, sourcePosition, targetViewHolder.isEmpty, itinerary);
            notifyItemMoved(sourcePosition, targetPosition);
        }
        // Returns true even when either holder is of another type and nothing was swapped.
        return true;
    }

    @Override
    public void onMoveSettled() {
        // Reset route and reset labels after move settles
        onItineraryListAdapterListener.resetRoute(false);
        notifyDataSetChanged();
    }

    /**
     * Reversal reorders the stops, so the computed route and row labels are rebuilt.
     */
    public void reverseItinerary() {
        itinerary.reverseAddressLocations();
        //reset the route
        onItineraryListAdapterListener.resetRoute(false);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itinerary.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolderV2 {
        public final RelativeLayout parentLayout;
        public final View lineTop;
        public final ImageView pinIcon;
        public final ImageView timeDistanceIcon;
        public final TextView mainTitle;
        public final TextView subTitle;
        public final TextView timeDistanceInfo;
        public final TextView itemNumber;
        public final View lineBottom;
        public final LinearLayout leftIconParent;
        public final ImageView plusIcon;
        public final ImageView ferryIcon;
        public final RelativeLayout timeDistanceParent;
        public final RelativeLayout titleParent;

        /**
         * Cached at bind time so onItemClear can restyle the row without reading the model.
         */
        boolean isEmpty = true;

        public ItemViewHolder(Context context, final View itemView) {
            super(itemView);

            // All typefaces for the holder
            Typeface latoHeavyFont = TypeFaceHelperV2.getTypeFaceLatoHeavy(context);
            // Each holder resolves typefaces when it is created; the heavy face goes to titles and
            // numbers and the light face to subtitles and leg info.
            TypeFaceHelperV2.getTypeFaceLatoRegular(context);
            Typeface latoLightFont = TypeFaceHelperV2.getTypeFaceLatoLight(context);

            // Find views and apply typefaces
            lineTop = itemView.findViewById(R.id.lineTop);
            pinIcon = (ImageView) itemView.findViewById(R.id.pinIcon);
            itemNumber = (TextView) itemView.findViewById(R.id.itemNumber);
            itemNumber.setTypeface(latoHeavyFont);
            lineBottom = itemView.findViewById(R.id.lineBottom);

            parentLayout = (RelativeLayout) itemView.findViewById(R.id.item);

            timeDistanceIcon = (ImageView) itemView.findViewById(R.id.timeDistanceIcon);
            mainTitle = (TextView) itemView.findViewById(R.id.mainTitle);
            mainTitle.setTypeface(latoHeavyFont);
            subTitle = (TextView) itemView.findViewById(R.id.txtSubTitle);
            subTitle.setTypeface(latoLightFont);
            timeDistanceInfo = (TextView) itemView.findViewById(R.id.timeDistanceInfo);
            timeDistanceInfo.setTypeface(latoLightFont);

            leftIconParent = (LinearLayout) itemView.findViewById(R.id.leftIconParent);
            titleParent = (RelativeLayout) itemView.findViewById(R.id.titleParent);
            timeDistanceParent = (RelativeLayout) itemView.findViewById(R.id.timeDistanceParent);

            plusIcon = (ImageView) itemView.findViewById(R.id.plusIcon);
            ferryIcon = (ImageView) itemView.findViewById(R.id.ferryIcon);
        }

        //Set Style when item is dragged
        @Override
        public void onItemSelected() {

            lineTop.setVisibility(View.INVISIBLE);
            lineBottom.setVisibility(View.INVISIBLE);
            plusIcon.setVisibility(View.INVISIBLE);
            itemView.setBackgroundResource(R.color.light_gray);
        }

        //Set Style when drag ends
        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
            // Passes no itinerary, so the row's look is rebuilt from its cached isEmpty flag and
            // pin tag while the number text and model via flags stay as they are; onMoveSettled
            // then rebinds everything.
            updateViewHolderSettled(this, getAdapterPosition(), isEmpty, null);
        }
    }

    // Change style of ViewHolder when moved
    private static void updateViewHolderMove(ItemViewHolder holder,
                                             int position, ItineraryV2 itineraryV2) {
        // Drag-time styling: sets only the pin image, tag and number, leaving lines and background
        // for the settled styling when the drag ends.
        holder.itemNumber.setVisibility(View.GONE);
        final Boolean notVia = false;
        if (position == 0) {
            // Directions start
            holder.pinIcon.setImageResource(R.drawable.directions_itinerary_start_pin);
            holder.pinIcon.setTag(notVia);
            if (itineraryV2 != null) {
                itineraryV2.get(position).setVia(notVia);
            }
        } else if (position == totalCount - 1) {
            // Directions end
            holder.pinIcon.setImageResource(R.drawable.directions_itinerary_finish_pin);
            holder.pinIcon.setTag(notVia);
            if (itineraryV2 != null) {
                itineraryV2.get(position).setVia(notVia);
            }
        } else if ((boolean) holder.pinIcon.getTag()) {
            // This is a via
            holder.itemNumber.setVisibility(View.GONE);
            holder.itemNumber.setText(null);
            holder.pinIcon.setImageResource(R.drawable.via);
        } else {
            // Intermediate location along directions path
            String number;
            holder.itemNumber.setVisibility(View.VISIBLE);
            if (itineraryV2 != null) {
                // Numbers are skipped when no itinerary is given, keeping whatever text the holder
                // already shows.
                number = getNoneViaCountOrder(position, itineraryV2);
                holder.itemNumber.setText(number);
            }

            holder.pinIcon.setImageResource(R.drawable.directions_itinerary_number_container);
        }
    }

    // Reset style of ViewHolder when move settles
    private static void updateViewHolderSettled(ItemViewHolder holder,
                                                int position, boolean isEmpty, ItineraryV2 itineraryV2) {
        // Resets every element to its default visible state first, because holders are recycled
        // and may carry styling from another position.
        holder.lineTop.setVisibility(View.VISIBLE);
        holder.lineBottom.setVisibility(View.VISIBLE);
        holder.plusIcon.setVisibility(View.VISIBLE);
        holder.itemNumber.setVisibility(View.GONE);
        final Boolean notVia = false;
        if (position == 0) {
            // Directions start
            holder.lineTop.setVisibility(View.INVISIBLE);
            holder.pinIcon.setImageResource(R.drawable.directions_itinerary_start_pin);
            holder.titleParent.setBackgroundColor(0);
            holder.pinIcon.setTag(notVia);
            if (itineraryV2 != null) {
                itineraryV2.get(position).setVia(notVia);
            }
        } else if (position == totalCount - 1) {
            // Directions end
            if(isEmpty) {
                holder.lineBottom.setVisibility(View.INVISIBLE);
                holder.plusIcon.setVisibility(View.INVISIBLE);
            }
            holder.pinIcon.setImageResource(R.drawable.directions_itinerary_finish_pin);
            holder.titleParent.setBackgroundColor(0);
            holder.pinIcon.setTag(notVia);
            if (itineraryV2 != null) {
                itineraryV2.get(position).setVia(notVia);
            }
        } else if ((boolean) holder.pinIcon.getTag()) {
            // This is a via
            holder.itemNumber.setVisibility(View.GONE);
            holder.itemNumber.setText(null);
            holder.pinIcon.setImageResource(R.drawable.via);
        } else {
            // Intermediate location along directions path
            String number;
            holder.itemNumber.setVisibility(View.VISIBLE);
            if (itineraryV2 != null) {
                number = getNoneViaCountOrder(position, itineraryV2);
                holder.itemNumber.setText(number);
            }

            holder.pinIcon.setImageResource(R.drawable.directions_itinerary_number_container);
            // Numbered intermediate rows get a gray title background, while the start and
            // destination rows get a transparent one.
            holder.titleParent.setBackgroundResource(R.color.aaa_light_gray);
        }
    }

    // Calculate the number for the item on the list excluding any preceding vias
    private static String getNoneViaCountOrder(int position, ItineraryV2 itineraryV2) {
        int offSet = 0;
        for (int i = 0; i < position; i++) {
            if (itineraryV2.get(i).isVia()) {
                offSet++;
            }
        }
        return String.valueOf(position - offSet);
    }

    public void updateItem(Integer n, String title, String address, LatLng loc) {
        // n must be a valid index and loc non-null, or this throws.
        AddressLocationV2 addressLocationV2 = itinerary.get(n);
        // Clear any ferry route exception for the updated location
        addressLocationV2.setRouteExceptionItem(null);
        addressLocationV2.setName(title, true);
        addressLocationV2.setAddress(address);
        addressLocationV2.setLatitude(loc.latitude);
        addressLocationV2.setLongitude(loc.longitude);

        // Only this row is refreshed, since its position and the other rows are unchanged.
        notifyItemChanged(n);
    }

    /**
     * Compacts the itinerary and removes placeholder rows before routing, then refreshes the count
     * because the number of rows may have dropped.
     */
    public void prepareItinerary() {
        itinerary.collapseItinerary();
        itinerary.removeEmptyLocations();
        itinerary.toJson();
        updateTotalCount();
        notifyDataSetChanged();
    }

    /**
     * Clears leg data and tells the listener, with null, to clear its total distance and time.
     */
    public void clearDistanceTime() {
        getLegDistance().clear();
        getLegTime().clear();
        updateTotalCount();
        notifyDataSetChanged();
        onItineraryListAdapterListener.updateTotalDistanceTime(null);
    }

    /**
     * Appends in leg order so entry i lines up with row i; it does not notify observers, so the
     * caller refreshes once all legs are added.
     */
    public void addLegDistanceTime(String distance, String time) {
        getLegDistance().add(distance);
        getLegTime().add(time);
    }

    /**
     * Stores the departure time as epoch milliseconds in string form; any exception while setting
     * it is printed and otherwise ignored, leaving the departure time as it was.
     */
    public void setDepartureTime(Calendar desiredTime) {
        try {
            itinerary.getRouteOptions().setDepartureTime(String.valueOf(desiredTime.getTime().getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception while storing the route item is printed and otherwise ignored.
     */
    public void setRouteItem(RouteItem routeItem) {
        try {
            getItinerary().setRouteItem(routeItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
