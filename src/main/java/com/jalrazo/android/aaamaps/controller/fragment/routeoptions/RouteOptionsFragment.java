package com.jalrazo.android.aaamaps.controller.fragment.routeoptions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.repository.routeoptions.RouteOptionsRepo;
import com.jalrazo.android.aaamapsv2.R;

/**
 * Route options: avoid highways, tolls and ferries, and miles or kilometres. Each choice is written
 * to RouteOptionsRepo at once; the next route is made with it.
 */
public class RouteOptionsFragment extends ToolBarDialogFragment {

    private RouteOptionsRepo routeOptionsRepo;

    public static RouteOptionsFragment newInstance(String tag, String title, boolean showToolbar, boolean showBottomMenuBar) {
        RouteOptionsFragment instance = new RouteOptionsFragment();
        instance.setFragTag(tag);
        instance.putArg("title", title);
        instance.putArg("show_toolbar", showToolbar);
        instance.putArg("show_bottom_menu_bar", showBottomMenuBar);
        return instance;
    }

    /**
     * The repo is fetched in onCreate so onViewCreated can read the stored values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeOptionsRepo = getAAAaaMapsApplicationContext().getRouteOptionsRepo();
    }

    @Override
    protected String getConcreteClassName() {
        return RouteOptionsFragment.class.getSimpleName();
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_route_options_v2;
    }

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflater, View contentView) {
        return null;
    }

    @Override
    protected int getMenuPosition() {
        return -1;
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum buttonEnum) {
    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind(view, R.id.switchAvoidHighwaysYes, R.id.switchAvoidHighwaysNo, routeOptionsRepo.isAvoidHighways());
        bind(view, R.id.switchAvoidTollsYes, R.id.switchAvoidTollsNo, routeOptionsRepo.isAvoidTolls());
        bind(view, R.id.switchAvoidFerriesYes, R.id.switchAvoidFerriesNo, routeOptionsRepo.isAvoidFerries());
        // For units the pair is miles/kilometres, so "yes" means miles and "no" means kilometres.
        bind(view, R.id.switchMilesYes, R.id.switchKilometersYes, routeOptionsRepo.isMiles());
        view.findViewById(R.id.routeOptionsDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only leaves the screen. Each choice was already stored when it was clicked.
                popMeOffBackStack();
            }
        });
    }

    /** A yes/no pair: the checked one shows the stored value, a click stores the new one. */
    private void bind(View view, final int yesId, int noId, boolean value) {
        RadioButton yes = (RadioButton) view.findViewById(yesId);
        RadioButton no = (RadioButton) view.findViewById(noId);
        (value ? yes : no).setChecked(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the yes button stores true. The setter is chosen by yesId, and any pair
                // other than the three avoid pairs falls through to setIsMiles, so a new pair
                // needs its own branch.
                boolean chosen = v.getId() == yesId;
                if (yesId == R.id.switchAvoidHighwaysYes) {
                    routeOptionsRepo.setAvoidHighways(chosen);
                } else if (yesId == R.id.switchAvoidTollsYes) {
                    routeOptionsRepo.setAvoidTolls(chosen);
                } else if (yesId == R.id.switchAvoidFerriesYes) {
                    routeOptionsRepo.setAvoidFerries(chosen);
                } else {
                    routeOptionsRepo.setIsMiles(chosen);
                }
            }
        };
        // Both buttons share one listener so that either click writes the same option.
        yes.setOnClickListener(listener);
        no.setOnClickListener(listener);
    }
}
