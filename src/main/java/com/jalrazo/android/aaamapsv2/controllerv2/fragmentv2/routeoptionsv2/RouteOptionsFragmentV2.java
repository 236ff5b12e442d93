/*
 * Shows and edits four route settings (avoid highways, avoid tolls, avoid ferries, and miles
 * versus kilometres), each as a pair of radio buttons bound to RouteOptionsRepoV2 from the
 * application context. onCreate fetches the repository; onViewCreated then checks each pair from
 * it and attaches one shared click listener. Every click writes the new value straight to the
 * repository, logs an analytics event and marks that something changed. Leaving through the
 * navigation icon, back or the Done label calls signalOptionsChanged, which notifies the callback
 * only after a click. setRouteOptionsCallback must be called before the user leaves for that
 * notice to arrive.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.routeoptionsv2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.repositoryv2.routeoptionsv2.RouteOptionsRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;

public class RouteOptionsFragmentV2 extends ToolBarDialogFragment2 {

    /**
     * Called when the user leaves after at least one option click; it carries no values, only the
     * fact that something changed.
     */
    public interface RouteOptionsCallbackV2 {
        void onRouteOptionsChanged();
    }

    private RouteOptionsRepoV2 routeOptionsRepo;

    private RadioButton switchAvoidHighwaysYes;
    private RadioButton switchAvoidHighwaysNo;
    private RadioButton switchAvoidTollsYes;
    private RadioButton switchAvoidTollsNo;
    private RadioButton switchAvoidFerriesYes;
    private RadioButton switchAvoidFerriesNo;
    private RadioButton switchMilesYes;
    private RadioButton switchKilometersYes;
    private TextView routeOptionsDone;

    /**
     * Set as view tags in onViewCreated so that one listener can tell which button was clicked;
     * each must stay unique, because the listener compares tags with equals.
     */
    private final String TAG_AVOID_HIGHWAYS_YES = "AVOID_HIGHWAYS_YES";
    private final String TAG_AVOID_HIGHWAYS_NO = "AVOID_HIGHWAYS_NO";
    private final String TAG_AVOID_TOLLS_YES = "AVOID_TOLLS_YES";
    private final String TAG_AVOID_TOLLS_NO = "AVOID_TOLLS_NO";
    private final String TAG_AVOID_FERRIES_YES = "AVOID_FERRIES_YES";
    private final String TAG_AVOID_FERRIES_NO = "AVOID_FERRIES_NO";
    private final String TAG_MILES_YES = "MILES_YES";
    private final String TAG_KILOMETERS_YES = "TAG_KILOMETERS_YES";

    private Typeface typefaceLatoRegular;
    /**
     * Becomes true on any option click, even on the button that was already checked, and nothing
     * in this class sets it back to false.
     */
    private boolean wasOptionChanged = false;
    private RouteOptionsCallbackV2 routeOptionsCallbackV2;

    public static RouteOptionsFragmentV2 newInstance(String tag,
                                                   String title,
                                                   boolean showToolbar,
                                                   boolean showBottomMenuBar) {
        RouteOptionsFragmentV2 instance = new RouteOptionsFragmentV2();
        instance.setFragTag(tag);
        instance.putArg("title", title);
        instance.putArg("show_toolbar", showToolbar);
        instance.putArg("show_bottom_menu_bar", showBottomMenuBar);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here so it exists before onViewCreated reads its current values; the cast
        // requires the application to return a RouteOptionsRepoV2.
        routeOptionsRepo = (RouteOptionsRepoV2) getAAAaaMapsApplicationContext().getRouteOptionsRepoV2();
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_route_options_v2;
    }

    @Override
    protected boolean actionNavigationCallback() {
        // Closing with the navigation icon notifies in the same way as back and Done.
        signalOptionsChanged();
        return false;
    }

    @Override
    protected void actionButtonCallback(final ActionButtonEnum enumVal) {

    }

    @Override
    public boolean onBackAction() {
        signalOptionsChanged();
        // The callback fires before the base back handling runs, and the base result is returned
        // unchanged.
        return super.onBackAction();
    }

    private void signalOptionsChanged() {
        // Example: the user taps Avoid tolls Yes, so the repository stores true and the flag is
        // set; pressing back then calls onRouteOptionsChanged once. With no tap, or with no
        // callback set, nothing is sent.
        if (wasOptionChanged && routeOptionsCallbackV2 != null) {
            routeOptionsCallbackV2.onRouteOptionsChanged();
        }
    }

    private View.OnClickListener radioSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before any tag is matched, so a click on a view with an unknown tag still counts
            // as a change.
            wasOptionChanged = true;
            // The constant is on the left, so a view with no tag matches nothing. Each branch logs
            // the trip-options page event with its own action name and then writes the repository,
            // so the value is stored at once rather than on Done.
            if (TAG_AVOID_HIGHWAYS_YES.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        "logTTPTripOptionsPageView",
                        "TTPAvoidHighwaysOn");
                routeOptionsRepo.setAvoidHighways(true);
            }
            else if (TAG_AVOID_HIGHWAYS_NO.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        "logTTPTripOptionsPageView",
                        "TTPAvoidHighwaysOff");
                routeOptionsRepo.setAvoidHighways(false);
            }
            else if (TAG_AVOID_TOLLS_YES.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        "logTTPTripOptionsPageView",
                        "TTPAvoidToolsOn");
                routeOptionsRepo.setAvoidTolls(true);
            }
            else if (TAG_AVOID_TOLLS_NO.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        "logTTPTripOptionsPageView",
                        "TTPAvoidToolsOff");
                routeOptionsRepo.setAvoidTolls(false);
            }
            else if (TAG_AVOID_FERRIES_YES.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        "logTTPTripOptionsPageView",
                        "TTPAvoidFerriesOn");
                routeOptionsRepo.setAvoidFerries(true);
            }
            else if (TAG_AVOID_FERRIES_NO.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        "logTTPTripOptionsPageView",
                        "TTPAvoidFerriesOff");
                routeOptionsRepo.setAvoidFerries(false);
            }
            else if (TAG_MILES_YES.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        "logTTPTripOptionsPageView",
                        "TTPUnitsMiles");
                routeOptionsRepo.setIsMiles(true);
            }
            else if (TAG_KILOMETERS_YES.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),
                        "logTTPTripOptionsPageView",
                        "TTPUnitsKilometers");
                routeOptionsRepo.setIsMiles(false);
            }
        }
    };

    @Override
    protected String getConcreteClassName() {
        return RouteOptionsFragmentV2.class.getSimpleName();
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View contentView) {
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The regular Lato typeface is loaded once and applied to every label, every button and
        // the Done text below.
        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());

        setNavigationIcon(R.drawable.x_icon_white);

        ((TextView) view.findViewById(R.id.txtAvoidHighways)).setTypeface(typefaceLatoRegular);
        ((TextView) view.findViewById(R.id.txtAvoidTolls)).setTypeface(typefaceLatoRegular);
        ((TextView) view.findViewById(R.id.txtAvoidFerries)).setTypeface(typefaceLatoRegular);
        ((TextView) view.findViewById(R.id.txtMilesKilometers)).setTypeface(typefaceLatoRegular);

        switchAvoidHighwaysYes = (RadioButton) view.findViewById(R.id.switchAvoidHighwaysYes);
        switchAvoidHighwaysYes.setTypeface(typefaceLatoRegular);
        switchAvoidHighwaysYes.setTag(TAG_AVOID_HIGHWAYS_YES);
        switchAvoidHighwaysNo = (RadioButton) view.findViewById(R.id.switchAvoidHighwaysNo);
        switchAvoidHighwaysNo.setTypeface(typefaceLatoRegular);
        switchAvoidHighwaysNo.setTag(TAG_AVOID_HIGHWAYS_NO);
        switchAvoidHighwaysYes.setOnClickListener(radioSwitchListener);
        switchAvoidHighwaysNo.setOnClickListener(radioSwitchListener);
        // setChecked does not fire the click listener, so setting the initial state here leaves
        // wasOptionChanged false. Each pair is set up the same way: find, style, tag, listen, then
        // check the button that matches the repository.
        if (routeOptionsRepo.isAvoidHighways() == true) {
            switchAvoidHighwaysYes.setChecked(true);
        } else {
            switchAvoidHighwaysNo.setChecked(true);
        }

        switchAvoidTollsYes = (RadioButton) view.findViewById(R.id.switchAvoidTollsYes);
        switchAvoidTollsYes.setTypeface(typefaceLatoRegular);
        switchAvoidTollsYes.setTag(TAG_AVOID_TOLLS_YES);
        switchAvoidTollsNo = (RadioButton) view.findViewById(R.id.switchAvoidTollsNo);
        switchAvoidTollsNo.setTypeface(typefaceLatoRegular);
        switchAvoidTollsNo.setTag(TAG_AVOID_TOLLS_NO);
        switchAvoidTollsYes.setOnClickListener(radioSwitchListener);
        switchAvoidTollsNo.setOnClickListener(radioSwitchListener);
        if (routeOptionsRepo.isAvoidTolls() == true) {
            switchAvoidTollsYes.setChecked(true);
        } else {
            switchAvoidTollsNo.setChecked(true);
        }

        switchAvoidFerriesYes = (RadioButton) view.findViewById(R.id.switchAvoidFerriesYes);
        switchAvoidFerriesYes.setTypeface(typefaceLatoRegular);
        switchAvoidFerriesYes.setTag(TAG_AVOID_FERRIES_YES);
        switchAvoidFerriesNo = (RadioButton) view.findViewById(R.id.switchAvoidFerriesNo);
        switchAvoidFerriesNo.setTypeface(typefaceLatoRegular);
        switchAvoidFerriesNo.setTag(TAG_AVOID_FERRIES_NO);
        switchAvoidFerriesYes.setOnClickListener(radioSwitchListener);
        switchAvoidFerriesNo.setOnClickListener(radioSwitchListener);
        if (routeOptionsRepo.isAvoidFerries() == true) {
            switchAvoidFerriesYes.setChecked(true);
        } else {
            switchAvoidFerriesNo.setChecked(true);
        }

        switchMilesYes = (RadioButton) view.findViewById(R.id.switchMilesYes);
        switchMilesYes.setTypeface(typefaceLatoRegular);
        switchMilesYes.setTag(TAG_MILES_YES);
        switchKilometersYes = (RadioButton) view.findViewById(R.id.switchKilometersYes);
        switchKilometersYes.setTypeface(typefaceLatoRegular);
        switchKilometersYes.setTag(TAG_KILOMETERS_YES);
        switchMilesYes.setOnClickListener(radioSwitchListener);
        switchKilometersYes.setOnClickListener(radioSwitchListener);
        // Miles and kilometres share one boolean: true checks miles and false checks kilometres,
        // and the listener writes setIsMiles(true) or setIsMiles(false) to match.
        if (routeOptionsRepo.isMiles() == true) {
            switchMilesYes.setChecked(true);
        } else {
            switchKilometersYes.setChecked(true);
        }

        // OK
        routeOptionsDone = (TextView) view.findViewById(R.id.routeOptionsDone);
        routeOptionsDone.setTypeface(typefaceLatoRegular);
        routeOptionsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies first, then removes the screen through popMeOffBackStack.
                signalOptionsChanged();
                popMeOffBackStack();
            }
        });

        // A page view is logged each time the view is built, after all the controls are set.
        TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),
                "logTTPTripOptionsPageView");

        // The base onViewCreated runs only after every control has been found, tagged and checked.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Holds a single callback; a later call replaces it, and null stops the notices.
     */
    public void setRouteOptionsCallback(RouteOptionsCallbackV2 routeOptionsCallbackV2) {
        this.routeOptionsCallbackV2 = routeOptionsCallbackV2;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }
}
