/*
 * Shows the current user's saved trips in a list and turns a chosen trip into an itinerary for the
 * host. When the view is created, the fragment reads the customer key, fetches the routes and
 * posts the result to the UI thread, where it replaces the adapter's rows. Tapping a row first
 * checks storage permission; if it is missing, the tapped route is kept in pendingRouteItem and
 * request 8112 is made. With permission, a details dialog opens, and its JSON reply comes back
 * through onDialogFragmentMessage, which builds an itinerary for the callback. Deleting hides the
 * row at once and shows an undo snackbar; the server delete runs only when the snackbar closes
 * without undo, and a failed delete shows the row again.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.myplacesmytripsv2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.model.geo.LatLong;
import com.jalrazo.android.aaamaps.model.mytrips.Location;
import com.jalrazo.android.aaamaps.model.mytrips.RouteItem;
import com.jalrazo.android.aaamaps.service.booking.BookingService;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.DialogFragmentListenerV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.MyRouteAddDeleteResponseV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteDetailsResponseV2;
import com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2.RouteListResponseV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.AddressLocationV2;
import com.jalrazo.android.aaamapsv2.modelsv2.routingv2.ItineraryV2;
import com.jalrazo.android.aaamapsv2.servicev2.myroutev2.RouteManagerAPIV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.jalrazo.android.common.model.User;
import com.jalrazo.android.common.util.PermissionsUtil;
import com.jalrazo.android.common.util.Strings;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyTripsFragmentV2 extends Fragment implements DialogFragmentListenerV2 {
	ProgressBar loadingSpinner;
	TextView emptyMyTrips;
	MyPlacesMyTripsFragmentCallbackV2 myPlacesMyTripsFragmentCallback;
	RecyclerView myTripsList;
	MySavedTripsAdapter mySavedTripsAdapter;
	/**
	 * Route tapped while storage permission was missing; onRequestPermissionsResult opens it once
	 * both storage permissions are granted for request 8112.
	 */
	RouteItem pendingRouteItem;
	/**
	 * Customer key from User, read at view creation and again after a result with request code 1;
	 * while it is null, trips are neither loaded nor deleted.
	 */
	String custKey;

	public static MyTripsFragmentV2 newInstance() {
		return new MyTripsFragmentV2();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_trips_v2, container, false);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadingSpinner = (ProgressBar) view.findViewById(R.id.loadingSpinner);
		emptyMyTrips = (TextView) view.findViewById(R.id.emptyMyTrips);
		// The empty label stays hidden until updateIsEmpty is called from outside this class.
		emptyMyTrips.setVisibility(View.GONE);

		mySavedTripsAdapter = new MySavedTripsAdapter();
		myTripsList = (RecyclerView) view.findViewById(R.id.myTripsList);
		myTripsList.setLayoutManager(new LinearLayoutManager(getContext()));
		myTripsList.setAdapter(mySavedTripsAdapter);
		custKey = User.getInstance(getActivity()).getCustKey();
		tryLoadTrips();
	}
	
	/**
	 * Loads only when a customer key exists. An exception thrown while starting the request is
	 * printed and swallowed, so the list simply stays as it was.
	 */
	private void tryLoadTrips() {
		if (custKey != null) {
			try {
				loadMyTrips();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadMyTrips() throws Exception{
		// The spinner is shown here, and each of the three callbacks hides it, but only while the
		// fragment is attached to an activity.
		loadingSpinner.setVisibility(View.VISIBLE);
		RouteManagerAPIV2.getRoutes(new RouteManagerAPIV2.RoutesListResultListenerV2() {
			@Override
			public void success(final RouteListResponseV2 routeListResponse) {
				// The result may arrive off the main thread, so view work is posted with
				// runOnUiThread; after detach getActivity() is null and the result is dropped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A retCode of "0" marks success. A null response or any other code
							// keeps the previous rows and only hides the spinner.
							if (routeListResponse != null && "0".equals(routeListResponse.getRetCode())) {
								mySavedTripsAdapter.setRouteListResponse(routeListResponse);
								mySavedTripsAdapter.notifyDataSetChanged();
							}
							loadingSpinner.setVisibility(View.GONE);
						}
					});
				}
			}

			@Override
			public void failure(Request request, IOException e) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingSpinner.setVisibility(View.GONE);
						}
					});
				}
			}

			@Override
			public void failure(String error) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingSpinner.setVisibility(View.GONE);
						}
					});
				}
			}
		}, custKey);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The key is read again before reloading because loadMyTrips sends the custKey field as it
		// stands.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			try {
				custKey = User.getInstance(getActivity()).getCustKey();
				BookingService.refreshBookingProvider(getContext());
				loadMyTrips();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDialogFragmentMessage(Bundle params) {
		// Both values arrive as JSON strings; only route_details decides whether anything happens,
		// and a missing route_item deserializes to a null RouteItem.
		String routeDetailJson = params.getString("route_details");
		String routeItemJson = params.getString("route_item");
		if (routeDetailJson != null) {
			Gson gson = new Gson();
			RouteDetailsResponseV2 routeDetailsResponse = gson.fromJson(routeDetailJson, RouteDetailsResponseV2.class);
			RouteItem routeItem = gson.fromJson(routeItemJson, RouteItem.class);
			// An itinerary is built only from a non-empty location list; otherwise the message is
			// ignored.
			if (routeDetailsResponse != null && routeDetailsResponse.getLocations() != null && routeDetailsResponse.getLocations().size() > 0) {
				ItineraryV2 itinerary = new ItineraryV2();
				itinerary.setRouteItem(routeItem);

				for (Location locaction : routeDetailsResponse.getLocations()) {
					String latValue = locaction.getLat();
					String longValue = locaction.getLong();
					// Only the exact string "true" marks a via point; null, "TRUE" or "1" give a
					// regular stop.
					boolean isVia = "true".equals(locaction.getVia());
					AddressLocationV2 addressLocation;

					// If either coordinate is null or empty, for example lat "" with long
					// "-71.06", only the address is kept. Otherwise both strings go through
					// Double.valueOf, and a non-numeric value throws NumberFormatException out of
					// this method.
					if (!Strings.notEmpty(latValue) || !Strings.notEmpty(longValue)) {
						// No coordinates: address only
						addressLocation = new AddressLocationV2(isVia, locaction.getSingleLineAddress());
						addressLocation.updateNameIfNotExists();

					} else {
						addressLocation = new AddressLocationV2(isVia, locaction.getSingleLineAddress(),
								new LatLong(Double.valueOf(latValue), Double.valueOf(longValue)));
						addressLocation.updateNameIfNotExists();
					}
					itinerary.add(addressLocation);
				}
				// Route options are passed through as the raw JSON string from the response.
				itinerary.setRouteOptionsJson(routeDetailsResponse.getRouteOptions());

				// With no callback set, the itinerary is built and then discarded.
				if (myPlacesMyTripsFragmentCallback != null) {
					myPlacesMyTripsFragmentCallback.onLoadItinerary(itinerary);
				}
			}
		}
	}

	/**
	 * Button and menu messages from the dialog are ignored by this fragment.
	 */
	@Override
	public void onDialogFragmentButtonClicked(int buttonId) {
		
	}

	@Override
	public void onDialogFragmentMenuClicked(int menuId) {
		
	}

	public void setMyPlacesMyTripsFragmentCallback(MyPlacesMyTripsFragmentCallbackV2 myPlacesMyTripsFragmentCallback) {
		this.myPlacesMyTripsFragmentCallback = myPlacesMyTripsFragmentCallback;
	}

	/**
	 * Not called from inside this class; the adapter reports emptiness to the callback, and the
	 * host decides whether to call this.
	 */
	public void updateIsEmpty(boolean isEmpty) {
		if (isEmpty) {
			emptyMyTrips.setVisibility(View.VISIBLE);
		} else {
			emptyMyTrips.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case 8112:
			// Both write and read storage must be granted. If either is refused, nothing opens and
			// pendingRouteItem keeps the route.
			if (PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE) && 
					PermissionsUtil.isPermissionGranted(permissions, grantResults, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				if (pendingRouteItem != null) {
					loadMyTripDetails(pendingRouteItem);
				}
			}
			break;
		
		default:
			// Send the call to the super
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	private void loadMyTripDetails(RouteItem routeItem) {
		// The dialog gets the customer key and the route, and this fragment becomes its listener,
		// so its result arrives in onDialogFragmentMessage. getActivity() must be non-null here.
		MyTripGetDetailsFragmentV2_2 tripGetDetailsFragment = MyTripGetDetailsFragmentV2_2.newInstance(custKey, routeItem);
		tripGetDetailsFragment.setDialogFragmentListener(MyTripsFragmentV2.this);
		tripGetDetailsFragment.show(getActivity().getSupportFragmentManager(), "mytrips_get_details_frag");
	}

	/**
	 * The row is only flagged hidden, not removed, so undo can restore it by flipping the flag
	 * back, with no network call.
	 */
	private void removeLocation (final MySavedTripsAdapter.ListRouteItem listRouteItem) {
		// Immediately hide the listRouteItem in the list
		mySavedTripsAdapter.hideRouteItem(listRouteItem);

		Snackbar snackbar = Snackbar.make(myTripsList, "TRIP REMOVED", Snackbar.LENGTH_LONG)
				.setCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar snackbar, int event) {
						super.onDismissed(snackbar, event);
						// Every close except the UNDO action (timeout, swipe, or being replaced by
						// another snackbar) sends the delete. For example, tapping UNDO gives
						// DISMISS_EVENT_ACTION and skips it.
						if (DISMISS_EVENT_ACTION != event) {
							deleteTripServer(listRouteItem);
						}
					}
				})
				.setAction("UNDO", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Put back the listRouteItem
						listRouteItem.setItemShown(true);
						// Rebinding the rows makes MyTripViewHolder.setVisibility give this row
						// its full size again.
						mySavedTripsAdapter.notifyDataSetChanged();
					}
				});
		// Changing message text color
		TextView tv = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
		if (tv != null) {
			tv.setTextColor(Color.WHITE);
		}
		snackbar.show();
	}

	private void deleteTripServer (final MySavedTripsAdapter.ListRouteItem listRouteItem) {
		// Needs the route id, change id and customer key. If any is null, nothing is sent and the
		// row stays hidden until the list is reloaded.
		if (listRouteItem.getRouteItem().getMyRouteId() != null && listRouteItem.getRouteItem().getChangeId() != null && custKey != null) {
			try {
				String routeId = listRouteItem.getRouteItem().getMyRouteId();
				String changeId = listRouteItem.getRouteItem().getChangeId();
				RouteManagerAPIV2.deleteRoute(new RouteManagerAPIV2.RouteSaveDeleteResultListenerV2() {
					@Override
					public void success(final MyRouteAddDeleteResponseV2 myRouteAddDeleteResponse) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (myRouteAddDeleteResponse != null) {
										// Remove from mySaved
										if ("0".equals(myRouteAddDeleteResponse.getRetCode())) {
											// The row is removed by the id the server returns, not
											// by listRouteItem. If no row matches that id, nothing
											// visible changes, and a null id is handled like a
											// failure.
											String routeId = myRouteAddDeleteResponse.getMyRouteId();
											if (routeId != null) {
												mySavedTripsAdapter.removeMySavedId(routeId);
											} else {
												mySavedTripsAdapter.showRouteItem(listRouteItem);
												if (getActivity() != null) {
													Toast.makeText(getActivity(),  R.string.error_removing_trip, Toast.LENGTH_LONG).show();
												}
											}
										} else {
											mySavedTripsAdapter.showRouteItem(listRouteItem);
											if (getActivity() != null) {
												Toast.makeText(getActivity(),  R.string.error_removing_trip, Toast.LENGTH_LONG).show();
											}
										}
									} else {
										mySavedTripsAdapter.showRouteItem(listRouteItem);
										if (getActivity() != null) {
											Toast.makeText(getActivity(),  R.string.error_removing_trip, Toast.LENGTH_LONG).show();
										}
									}
								}
							});
						}
					}

					// On a network failure, the hidden row is shown again with a generic error
					// message.
					@Override
					public void failure(final Request request, final IOException e) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mySavedTripsAdapter.showRouteItem(listRouteItem);
									if (getActivity() != null) {
										Toast.makeText(getActivity(),  R.string.error_removing_trip, Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					}

					@Override
					public void failure(final String error) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A null error string leaves the row hidden and
									// silent. A non-null one is shown to the user as is.
									if (error != null) {
										mySavedTripsAdapter.showRouteItem(listRouteItem);
										if (getActivity() != null) {
											Toast.makeText(getActivity(),  error, Toast.LENGTH_LONG).show();
										}
									}
								}
							});
						}
					}
				}, custKey, routeId, changeId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds every route, hidden ones included, so getItemCount counts hidden rows, and those bind
	 * as zero-sized views.
	 */
	private class MySavedTripsAdapter extends RecyclerView.Adapter<MyTripViewHolder> {
		private List<ListRouteItem> listRouteItems = new ArrayList<ListRouteItem>();
		
		/**
		 * Replaces all rows, each one shown. myPlacesMyTripsFragmentCallback is called without a
		 * null check, so it must be set before a successful load reaches this point.
		 */
		public void setRouteListResponse(RouteListResponseV2 routeListResponse) {
			listRouteItems.clear();
			for (RouteItem routeItem : routeListResponse.getMyRoutes()) {
				listRouteItems.add(new ListRouteItem(routeItem, true));
			}

			int numberTrips = listRouteItems.size();
			boolean isEmpty = numberTrips == 0;
			myPlacesMyTripsFragmentCallback.onMyTripsEmpty(isEmpty);
		}
		
		@Override
		public MyTripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		    View item = LayoutInflater.from(parent.getContext())
				    .inflate(R.layout.saved_trip_item_v2, parent, false);

		    return new MyTripViewHolder(parent.getContext(), item);
		}

		@Override
		public void onBindViewHolder(MyTripViewHolder viewHolder, int position) {
		    if (listRouteItems != null) {
		        viewHolder.bindRouteItem(listRouteItems.get(position));
		    }
		}

		@Override
		public int getItemCount() {
			return listRouteItems != null ? listRouteItems.size() : 0;
		}
		
		/**
		 * Removes only the first row whose my-route id equals routeId; if the id appears twice,
		 * the later row stays.
		 */
		public void removeMySavedId (String routeId) {
			ListRouteItem foundItem = null;
			for (ListRouteItem listRouteItem : listRouteItems) {
				String listMyRouteId = listRouteItem.getRouteItem().getMyRouteId();
				if (routeId.equals((listMyRouteId))) {
					foundItem = listRouteItem;
					break;
				}
			}
			if (foundItem != null) {
				listRouteItems.remove(foundItem);
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Changes only the flag; the next rebind applies it through setVisibility.
		 */
		public void hideRouteItem (ListRouteItem listRouteItem) {
			listRouteItem.setItemShown(false);
			notifyDataSetChanged();
		}
		
		public void showRouteItem (ListRouteItem listRouteItem) {
			listRouteItem.setItemShown(true);
			notifyDataSetChanged();
		}

		/**
		 * Pairs a route with its shown flag, so the hidden state lasts while views are recycled
		 * and rebound.
		 */
		private class ListRouteItem {
		    private RouteItem routeItem;
			private boolean isItemShown;
			
		    public ListRouteItem(RouteItem routeItem, boolean isItemShown) {
		        this.routeItem = routeItem;
		        this.isItemShown = isItemShown;
		    }

		    public RouteItem getRouteItem() {
		        return routeItem;
		    }
		    
		    public void setRouteItem(RouteItem routeItem) {
				this.routeItem = routeItem;
			}

			public boolean isItemShown() {
				return isItemShown;
			}

			public void setItemShown(boolean isItemShown) {
				this.isItemShown = isItemShown;
			}
		}
	}
	
	private class MyTripViewHolder extends RecyclerView.ViewHolder {
	    /**
	     * Set on each bind; both click listeners read it at click time, so they act on whichever
	     * route the holder currently shows.
	     */
	    private MySavedTripsAdapter.ListRouteItem listRouteItem;
	    private RelativeLayout savedTripRow;
	    private ImageView leftIcon;
	    private TextView tripName;
	    private ImageView deleteIcon;
	    
	    public MyTripViewHolder(Context context, View itemView) {
	        super(itemView);
	        Typeface robotoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(context);
	        savedTripRow = (RelativeLayout) itemView.findViewById(R.id.savedTripRow);
	        savedTripRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPSavedTripsPageView", "TTPSavedTrip");
					// Without storage permission, the route is remembered and request 8112 is
					// made; the tap is finished later in onRequestPermissionsResult, not here.
					if (!PermissionsUtil.hasStoragePermissions(getContext())) {
						pendingRouteItem = listRouteItem.getRouteItem();
						PermissionsUtil.requestPermissions(
								MyTripsFragmentV2.this,
								8112,
								false,
								true,
								false,
								false);
					} else {
						loadMyTripDetails(listRouteItem.getRouteItem());
					}
				}
			});
	        
	        leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);
	        tripName = (TextView) itemView.findViewById(R.id.tripName);
	        tripName.setTypeface(robotoRegular);
	        deleteIcon = (ImageView) itemView.findViewById(R.id.deleteIcon);
	        deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPSavedTripsPageView", "TTPDelete");
					removeLocation(listRouteItem);
				}
			});
	    }
	    
	    public void bindRouteItem (@NonNull MySavedTripsAdapter.ListRouteItem listRouteItem) {
	        this.listRouteItem = listRouteItem;
	        tripName.setText(listRouteItem.getRouteItem().getName());
			// Update the visibility
	        setVisibility(this.listRouteItem.isItemShown());
	    }

		/**
		 * GONE alone would still leave the item's layout size, so a hidden row also gets zero
		 * height and width, and a shown row gets WRAP_CONTENT by MATCH_PARENT back. The cast
		 * requires savedTripRow to be the item view's root, laid out directly by the RecyclerView.
		 */
		public void setVisibility (boolean isVisible) {
			RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) savedTripRow.getLayoutParams();
			if (isVisible) {
				param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				param.width = ViewGroup.LayoutParams.MATCH_PARENT;
				savedTripRow.setVisibility(View.VISIBLE);
			} else {
				savedTripRow.setVisibility(View.GONE);
				param.height = 0;
				param.width = 0;
			}
			savedTripRow.setLayoutParams(param);
		}
	}
}
