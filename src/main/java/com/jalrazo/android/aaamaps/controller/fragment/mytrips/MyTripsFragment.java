/*
 * Shows the signed-in customer's saved routes in a list. When a customer key is known it loads
 * them through RouteManagerAPI; otherwise it prompts for login through an external activity, and
 * that activity's result restarts the load. The inner adapter holds the fetched RouteListResponse
 * and an edit flag, and the toolbar's left text button toggles that flag, which swaps each row's
 * chevron for a remove button. Tapping a row outside edit mode opens a details dialog fragment,
 * and tapping remove opens a delete dialog fragment. Both report back through
 * onDialogFragmentMessage, which drops deleted routes, pushes a details child fragment, or
 * forwards an update request to the parent and leaves. Network callbacks are re-posted with
 * runOnUiThread, and each is guarded by a null activity check.
 */
package com.jalrazo.android.aaamaps.controller.fragment.mytrips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.model.mytrips.RouteDetailsResponse;
import com.jalrazo.android.aaamaps.model.mytrips.RouteItem;
import com.jalrazo.android.aaamaps.model.mytrips.RouteListResponse;
import com.jalrazo.android.aaamaps.service.myroute.RouteManagerAPI;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.User;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.joanzapata.android.iconify.Iconify;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Iterator;

public class MyTripsFragment extends ToolBarDialogFragment implements DialogFragmentListener {
    public static final String MY_TRIPS_FRAGMENT_TAG = "mtrips_frag";

    /**
     * Read from User in onViewCreated and read again after a successful login; null means nobody
     * is signed in, which makes tryLoadTrips show the login dialog instead of fetching.
     */
    String custKey;

    /**
     * Created only by a successful route fetch, so it stays null before the first load and after
     * failed loads; actionButtonCallback checks for that.
     */
    MyTripsAdapter myTripsAdapter;

    View emptyView;
    ListView myTripsList;

    LinearLayout fullScreenProgressIndicator;
    LinearLayout pageLoadError;
    TextView btnReload;

    /**
     * Built once and reused, so later login prompts show the same dialog rather than stacking new
     * ones.
     */
    private MaterialDialog loginDialog;

    public MyTripsFragment() {
    }

    /**
     * Stores the fragment tag and the toolbar and bottom bar settings as arguments under the keys
     * "title", "show_toolbar", "show_nav_icon" and "show_bottom_menu_bar".
     */
    public static MyTripsFragment newInstance(String fragTag, boolean showNavIcon, String activityTitle, boolean showToolBarTitle, boolean showBottomMenuBar) {
        MyTripsFragment myTripsFragment = new MyTripsFragment();

        myTripsFragment.setFragTag(fragTag);
        myTripsFragment.putArg("title", activityTitle);
        myTripsFragment.putArg("show_toolbar", Boolean.valueOf(showToolBarTitle));
        myTripsFragment.putArg("show_nav_icon", Boolean.valueOf(showNavIcon));
        myTripsFragment.putArg("show_bottom_menu_bar", Boolean.valueOf(showBottomMenuBar));

        return myTripsFragment;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_my_trips;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View view) {
        return null;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum buttonPressed) {
        // The left text button is a no-op until the adapter exists; after that it flips edit mode
        // and sets its own label to the done string while editing and the edit string otherwise.
        if (ActionButtonEnum.LeftTextButton.equals(buttonPressed)) {
            if (myTripsAdapter != null) {
                if (!myTripsAdapter.getEditMode()) {
                    setLeftTitle(getString(R.string.done));
                    myTripsAdapter.setEditMode(true);
                } else {
                    setLeftTitle(getString(R.string.action_edit));
                    myTripsAdapter.setEditMode(false);
                }
            }
        }
    }

    @Override
    protected String getConcreteClassName() {
        return MyTripsFragment.class.getSimpleName();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        fullScreenProgressIndicator = (LinearLayout) v.findViewById(R.id.fullScreenProgressIndicator);

        pageLoadError = (LinearLayout) v.findViewById(R.id.pageLoadError);
        // The error panel and the empty view start hidden; the error panel appears only when a
        // fetch fails.
        pageLoadError.setVisibility(View.GONE);

        btnReload = (TextView) v.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadTrips();
            }
        });

        myTripsList = (ListView) v.findViewById(R.id.myTripsList);
        emptyView = v.findViewById(R.id.emptyMyTrips);

        // The empty view is attached to the list only after a successful fetch, so it stays hidden
        // while loading and after an error.
        emptyView.setVisibility(View.GONE);

        // Must be read before tryLoadTrips, which branches on whether this key is null.
        this.custKey = User.getInstance(getActivity()).getCustKey();
        tryLoadTrips();

        myTripsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Load the myroute details for the selected item
                // ONLY if in non-edit mode
                if (! myTripsAdapter.getEditMode()) {
                    RouteItem listItem = myTripsAdapter.getItem(position);
                    // The details fragment gets this fragment as its listener, so its reply
                    // arrives in onDialogFragmentMessage.
                    MyTripGetDetailsFragment getDetailsFragment = MyTripGetDetailsFragment.newInstance(custKey, listItem.getMyRouteId());
                    getDetailsFragment.setDialogFragmentListener(MyTripsFragment.this);
                    getDetailsFragment.show(getActivity().getSupportFragmentManager(), "mytrips_get_details_frag");
                }
            }
        });
    }

    /**
     * With a key, fetches at once and only logs any exception. Without one, it waits 500 ms and
     * shows the login dialog only if the fragment is still added, since it may have been removed
     * during the delay.
     */
    private void tryLoadTrips() {
        if (custKey != null) {
            try {
                loadMyTrips();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        displayLoginDialog();
                }
            }, 500);
        }
    }

    /**
     * Shows the progress panel, hides the error panel, then requests the route list for custKey. A
     * success replaces any earlier adapter with a new one, and both failure overloads show the
     * error panel, whose reload button calls tryLoadTrips again.
     */
    private void loadMyTrips() throws Exception {
        // show progress indicator
        fullScreenProgressIndicator.setVisibility(View.VISIBLE);
        pageLoadError.setVisibility(View.GONE);
        TextView txtProgressIndicator = (TextView) fullScreenProgressIndicator.findViewById(R.id.progressIndicator);
        txtProgressIndicator.setText(R.string.loading_my_trips);

        RouteManagerAPI.getRoutes(new RouteManagerAPI.RoutesListResultListener() {
            @Override
            public void success(final RouteListResponse routeListResponse) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null response or any retCode other than "0" leaves the list as it
                            // was and shows no error panel; only the progress panel is hidden
                            // below.
                            if (routeListResponse != null && "0".equals(routeListResponse.getRetCode())) {
                                myTripsAdapter = new MyTripsAdapter(getActivity(), routeListResponse);
                                myTripsList.setEmptyView(emptyView);
                                myTripsList.setAdapter(myTripsAdapter);

                                // The Edit button appears only when at least one route came back,
                                // so an empty result leaves the left title unset.
                                if (myTripsAdapter.getCount() > 0) {
                                    String editButtonText = getString(R.string.action_edit);
                                    setLeftTitle(editButtonText);
                                }
                            }
                            fullScreenProgressIndicator.setVisibility(View.GONE);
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
                            fullScreenProgressIndicator.setVisibility(View.GONE);
                            pageLoadError.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void failure(String errorMessage) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fullScreenProgressIndicator.setVisibility(View.GONE);
                            pageLoadError.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, custKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: // login request
                switch (resultCode) {
                    case Activity.RESULT_OK:    // returns from login successfully
                        try {
                            // Read again so the fetch uses whatever key the login activity left in
                            // User; this calls loadMyTrips directly, not tryLoadTrips, so a
                            // still-null key is passed to the request rather than prompting again.
                            custKey = User.getInstance(getActivity()).getCustKey();
                            loadMyTrips();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        break;

                    case Activity.RESULT_CANCELED:
                        // go back to previous fragment
                        popMeOffBackStack();
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Popup display, handling navigation to phone's native login activity
    protected void displayLoginDialog() {
        // The login dialog is offered only when some installed activity resolves this action;
        // otherwise the user gets a message and can only leave.
        final Intent loginAppIntent = new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT");
        PackageManager pm = getContext().getPackageManager();
        // if login feature is available, give user option to login
        if (loginAppIntent.resolveActivity(pm) != null) {
            // The dialog is built on the first call only; later calls reuse it.
            if (null == loginDialog) {
                loginDialog = new MaterialDialog.Builder(getActivity())
                        .content(R.string.login_alert_dialog_message, getString(R.string.my_trips))
                        .cancelable(false)
                        .positiveText(R.string.login)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                startActivityForResult(loginAppIntent, 1);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // go back to previous fragment
                                popMeOffBackStack();
                            }
                        }).build();
            }
            // Keeps a second prompt from calling show on a dialog that is already visible.
            if (!loginDialog.isShowing())
                loginDialog.show();
        } else { // my trips requires the login feature to be available
            // Not cancelable and with only an OK button, so the only way out is leaving this
            // screen.
            new MaterialDialog.Builder(getActivity())
                    .content(R.string.mytrips_no_login_message)
                    .positiveText(R.string.ok)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // go back to previous fragment
                            popMeOffBackStack();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reads three independent keys from the bundle: "myRouteId" for a deleted route,
     * "route_details" for fetched details JSON, and "UpdateRoute" for a request to update the
     * route. One bundle may trigger more than one of these actions.
     */
    @Override
    public void onDialogFragmentMessage(Bundle bundle) {
        // check for my trips id
        String myRouteId = bundle.getString("myRouteId");
        if (myRouteId != null) {
            // Removing the last route clears the left title, so the Edit button disappears along
            // with the rows.
            myTripsAdapter.removeMyRouteId(myRouteId);
            if (myTripsAdapter.getCount() == 0)
                setLeftTitle(null);
        }

        // check for route details object and show its details
        String routeDetailsJson = bundle.getString("route_details");
        if (routeDetailsJson != null) {
            Gson gson = new Gson();
            RouteDetailsResponse response = gson.fromJson(routeDetailsJson, RouteDetailsResponse.class);

            // The name comes from the current list by the id inside the parsed JSON, and is null
            // when no listed route has that id. The raw JSON string, not the parsed object, goes
            // to the details fragment.
            String myRouteName = myTripsAdapter.getNameByMyRouteId(response.getMyRouteId());
            String myTripsDetailsTag = getFragmentTagName(MyTripDetailsFragment.class);
            MyTripDetailsFragment myTripsDetailsFragment = MyTripDetailsFragment.newInstance(myTripsDetailsTag, myRouteName, routeDetailsJson, true);
            addChildBackFragment(myTripsDetailsFragment, myTripsDetailsTag);
        }

        // Passes a new bundle holding only UpdateRoute=true to the parent container, then removes
        // this fragment from the back stack.
        if (bundle.getBoolean("UpdateRoute")) {
            Bundle msgBundle = new Bundle();
            msgBundle.putBoolean("UpdateRoute", true);
            sendMessageBundleToParentContainer(msgBundle);
            popMeOffBackStack();
        }
    }

    /**
     * Called from a row's remove button with that row's position. It opens the delete dialog with
     * the route id and change id, and that dialog's reply comes back to onDialogFragmentMessage
     * under "myRouteId".
     */
    private void removeLocation(int indexRoute) {
        RouteItem listItem = myTripsAdapter.getItem(indexRoute);
        MyTripsDeleteFragment editFragment = MyTripsDeleteFragment.newInstance(custKey, listItem.getMyRouteId(), listItem.getChangeId());
        editFragment.setDialogFragmentListener(MyTripsFragment.this);
        editFragment.show(getActivity().getSupportFragmentManager(), "mytrips_delete_frag");
    }

    @Override
    public void onDialogFragmentButtonClicked(int buttonIndex) {

    }

    @Override
    public void onDialogFragmentMenuClicked(int menuIndex) {

    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected int getMenuPosition() {
        return 8;
    }

    /**
     * Adapts the route list held inside RouteListResponse and removes routes from that list in
     * place. Every change to the list or to the edit flag calls notifyDataSetChanged so that the
     * rows are redrawn.
     */
    private class MyTripsAdapter extends BaseAdapter {
        RouteListResponse routeListResponse;
        Context context;
        LayoutInflater layoutInflater;
        /**
         * When true, rows show the remove button instead of the chevron, and the fragment's item
         * click listener ignores row taps.
         */
        boolean editMode = false;

        /**
         * Kept in each row's tag so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            public TextView name;
            public TextView navIndicator;
            public TextView btnRemove;
        }

        public MyTripsAdapter(Context context, RouteListResponse routeListResponse) {
            this.routeListResponse = routeListResponse;
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        public boolean getEditMode() {
            return editMode;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }

        /**
         * Linear search that returns the first matching route's name, or null when no route has
         * that id.
         */
        public String getNameByMyRouteId(String myRouteId) {
            for (RouteItem item : this.routeListResponse.getMyRoutes()) {
                if (item.getMyRouteId().equals(myRouteId)) {
                    return item.getName();
                }
            }
            return null;
        }

        /**
         * Finds the first route with the id and removes it only after leaving the loop, so the
         * list is not changed while it is being iterated. An unknown id leaves both the list and
         * the view unchanged.
         */
        public void removeMyRouteId(String myRouteId) {
            RouteItem routeItemToRemove = null;
            Iterator<RouteItem> iterator = this.routeListResponse.getMyRoutes().iterator();
            while (iterator.hasNext()) {
                RouteItem item = iterator.next();
                if (item.getMyRouteId().equals(myRouteId)) {
                    routeItemToRemove = item;
                    break;
                }
            }
            if (routeItemToRemove != null) {
                this.routeListResponse.getMyRoutes().remove(routeItemToRemove);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // A null response or a null route list counts as zero rows, which lets the list's
            // empty view show.
            if (this.routeListResponse != null && this.routeListResponse.getMyRoutes() != null) {
                return this.routeListResponse.getMyRoutes().size();
            }
            return 0;
        }

        @Override
        public RouteItem getItem(int position) {
            return this.routeListResponse.getMyRoutes().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling relies on the position rather than the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RouteItem item = this.routeListResponse.getMyRoutes().get(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.route_item_row, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.btnRemove = (TextView) convertView.findViewById(R.id.btnRemove);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.navIndicator = (TextView) convertView.findViewById(R.id.navIndicator);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // Rows are numbered from 1; for example, position 0 holding a route named "Home" shows
            // "1. Home".
            String nameString = String.valueOf(position + 1) + ". " + item.getName();
            // delete button initialization
            Iconify.setIcon(viewHolder.btnRemove, Iconify.IconValue.fa_times_circle);
            // The position is stored in the button's tag and read back on click, so a recycled row
            // acts on the row it was last bound to; the listener is replaced on every bind.
            viewHolder.btnRemove.setTag(position);
            viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int indexRoute = (Integer) v.getTag();
                    removeLocation(indexRoute);
                }
            });

            Iconify.setIcon(viewHolder.navIndicator, Iconify.IconValue.fa_chevron_right);

            // Edit mode shows only the remove button and normal mode shows only the chevron; both
            // icons are set on every bind regardless of mode.
            if (!editMode) {
                viewHolder.btnRemove.setVisibility(View.GONE);
                viewHolder.navIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btnRemove.setVisibility(View.VISIBLE);
                viewHolder.navIndicator.setVisibility(View.GONE);
            }

            viewHolder.name.setText(nameString);

            return convertView;
        }
    }
}
