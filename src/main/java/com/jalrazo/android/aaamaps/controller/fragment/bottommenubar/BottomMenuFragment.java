/*
 * Draws the bottom navigation bar and turns taps on it into calls to the host activity's
 * onMenuClicked with one of the position constants, plus a tagging event for each action. The
 * position the bar was built for travels through the arguments Bundle into selectedMenuItem in
 * onCreate. onCreateView then wires the five bar cells and highlights the one matching that
 * position. The host is captured in onAttach, and every tap handler checks it for null first. The
 * fifth cell opens a list dialog for three further destinations, and onPause dismisses that
 * dialog.
 */
package com.jalrazo.android.aaamaps.controller.fragment.bottommenubar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.hostcontainer.activity.BaseParentContainerActivity;
import com.jalrazo.android.aaamaps.tagging.TTPTagHelper;
import com.jalrazo.android.aaamapsv2.R;
import com.afollestad.materialdialogs.MaterialDialog;

public class BottomMenuFragment extends Fragment {

  /**
   * Bundle key under which newInstance stores the starting position and onCreate reads it back.
   */
  public static final String ARG_SELECTED_MENU_ITEM = "selectedMenuItem";

  /**
   * NO_POSITION (-1) matches none of the position codes below, so a bar created with it suppresses
   * no tap and highlights no cell.
   */
  public final static int NO_POSITION = -1;
  public final static int HOME_POSITION = 1;
  public final static int MAP_POSITION = 2;
  public final static int PLACESLIST_POSITION = 3;
  public final static int DIRECTIONS_POSITION = 4;
  public final static int DRIVETRIPS_POSITION = 5;
  public final static int TRAVELGUIDES_POSITION = 6;
  public final static int MYPLACES_POSITION = 7;
  public final static int MYTRIPS_POSITION = 8;
  public final static int MORE_POSITION = 9;

  /**
   * The five tappable bar cells are filled in onCreateView. selectMenuItem reads item0 to item3,
   * so they must be assigned before it runs.
   */
  LinearLayout item0;
  LinearLayout item1;
  LinearLayout item2;
  LinearLayout item3;
  LinearLayout item4;

  /**
   * Position this bar was created for. Taps never change it, so it only decides which cell is
   * highlighted and which tap is ignored.
   */
  int selectedMenuItem = -1;

  /**
   * Host activity set in onAttach; it stays null if the attached activity is not a
   * BaseParentContainerActivity.
   */
  BaseParentContainerActivity baseParentContainerActivity;

  MaterialDialog moreOptionsDialog;

  /**
   * The position is kept in the arguments Bundle rather than a field so the framework hands it
   * back when it re-creates the fragment.
   */
  public static BottomMenuFragment newInstance(int selectedMenuItem) {
    Bundle args = new Bundle();
    args.putInt(ARG_SELECTED_MENU_ITEM, selectedMenuItem);
    BottomMenuFragment fragment = new BottomMenuFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // When newInstance was used, arguments exist, and a Bundle lacking the key yields NO_POSITION.
    // With no Bundle at all the value is 2, the same as MAP_POSITION.
    if (args != null) {
      selectedMenuItem = args.getInt(ARG_SELECTED_MENU_ITEM, NO_POSITION);
    } else {
      // Default map position
      selectedMenuItem = 2;
    }
  }

  @Override
  public void onResume() {
    super.onResume();

  }

  @Override
  public void onPause() {
    super.onPause();

    // Closes the More dialog when the fragment pauses, so it is not left showing over whatever
    // comes next.
    if (moreOptionsDialog != null && !moreOptionsDialog.isCancelled()) {
      moreOptionsDialog.dismiss();
    }

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // The layout is inflated without attaching to container; the fragment manager adds the
    // returned view itself.
    View v = inflater.inflate(R.layout.fragment_bottom_menu_bar, container, false);

    item0 = (LinearLayout) v.findViewById(R.id.item0);
    item0.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // map
        if (baseParentContainerActivity != null) {
          // Tapping the cell for the page already shown does nothing. Example: when the bar is
          // created with MAP_POSITION (2), item0 is a no-op, while item1 calls onMenuClicked(4)
          // and logs its event.
          if (selectedMenuItem != MAP_POSITION) {
            baseParentContainerActivity.onMenuClicked(MAP_POSITION);
            TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logPlacesMenuAction", null, false);
          }
        }
      }
    });

    item1 = (LinearLayout)v.findViewById(R.id.item1);
    item1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // directions
        if (baseParentContainerActivity != null) {
          if (selectedMenuItem != DIRECTIONS_POSITION) {
            baseParentContainerActivity.onMenuClicked(DIRECTIONS_POSITION);
            TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logDirectionsMenuAction", null, false);
          }
        }
      }
    });

    item2 = (LinearLayout)v.findViewById(R.id.item2);
    item2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // guides
        if (baseParentContainerActivity != null) {
          if (selectedMenuItem != TRAVELGUIDES_POSITION) {
            baseParentContainerActivity.onMenuClicked(TRAVELGUIDES_POSITION);
            TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logGuidesMenuAction", null, false);
          }
        }
      }
    });

    item3 = (LinearLayout)v.findViewById(R.id.item3);
    item3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // drive trips
        if (baseParentContainerActivity != null) {
          if (selectedMenuItem != DRIVETRIPS_POSITION) {
            baseParentContainerActivity.onMenuClicked(DRIVETRIPS_POSITION);
            TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logDriveTripsMenuAction", null, false);
          }
        }
      }
    });

    item4 = (LinearLayout)v.findViewById(R.id.item4);
    item4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // more...show modal
        if (baseParentContainerActivity != null) {

          // The dialog is held in a field so onPause can dismiss it. Each tap on item4 builds and
          // shows a new dialog and replaces the reference. The More event is logged on every such
          // tap, whatever the user then picks.
          moreOptionsDialog = new MaterialDialog.Builder(getActivity())
              .title(R.string.bottom_menu_more)
              .negativeText(R.string.close)
              .items(R.array.bottom_menu_more_items)
              .itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                  // 0,1,2 are 'my places', 'saved trips', 'home'
                  if (i == 0) {
                    // my places
                    if (baseParentContainerActivity != null) {
                      // Dialog rows map by index: 0 goes to MYPLACES_POSITION (7), 1 to
                      // MYTRIPS_POSITION (8) and 2 to HOME_POSITION (1). The same already-selected
                      // guard applies as for the bar cells.
                      if (selectedMenuItem != MYPLACES_POSITION) {
                        baseParentContainerActivity.onMenuClicked(MYPLACES_POSITION);
                        TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logMyPlacesMenuAction", null, false);
                      }
                    }
                  } else if (i == 1) {
                    // saved trips
                    if (baseParentContainerActivity != null) {
                      if (selectedMenuItem != MYTRIPS_POSITION) {
                        baseParentContainerActivity.onMenuClicked(MYTRIPS_POSITION);
                        TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logSavedTripsMenuAction", null, false);
                      }
                    }
                  } else if (i == 2) {
                    // home
                    if (baseParentContainerActivity != null) {
                      if (selectedMenuItem != HOME_POSITION) {
                        baseParentContainerActivity.onMenuClicked(HOME_POSITION);
                        TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logHomeMenuAction", null, false);
                      }
                    }
                  }
                }
              })
              .show();

          // log 'more options clicked'
          TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logMoreMenuAction", null, false);
        }

      }
    });

    // which menu is the the selected one
    selectMenuItem();

    return v;
  }

  // inject selected item AAA blue for image and text
  private void selectMenuItem() {
    // Swaps in the selected icon and tint only for positions 2, 4, 6 and 5, which belong to item0
    // through item3. Each icon and label is looked up inside its own cell, and unselected cells
    // keep the look defined in the layout.
    switch (selectedMenuItem) {
      case BottomMenuFragment.MAP_POSITION:

        // aggregate icon and text
        ImageView image0 = (ImageView) item0.findViewById(R.id.image0);
        image0.setImageResource(R.drawable.bottom_menu_places_selected);
        TextView text0 = (TextView) item0.findViewById(R.id.text0);
        text0.setTextColor(ContextCompat.getColor(getActivity(), R.color.aaa_blue));
        break;
      case BottomMenuFragment.DIRECTIONS_POSITION:

        // aggregate icon and text
        ImageView image1 = (ImageView) item1.findViewById(R.id.image1);
        image1.setImageResource(R.drawable.bottom_menu_directions_selected2);
        TextView text1 = (TextView) item1.findViewById(R.id.text1);
        text1.setTextColor(ContextCompat.getColor(getActivity(), R.color.aaa_blue));
        break;
      case BottomMenuFragment.TRAVELGUIDES_POSITION:

        // aggregate icon and text
        ImageView image2 = (ImageView) item2.findViewById(R.id.image2);
        image2.setImageResource(R.drawable.bottom_menu_guides_selected);
        TextView text2 = (TextView) item2.findViewById(R.id.text2);
        text2.setTextColor(ContextCompat.getColor(getActivity(), R.color.aaa_blue));
        break;
      case BottomMenuFragment.DRIVETRIPS_POSITION:

        // aggregate icon and text
        ImageView image3 = (ImageView) item3.findViewById(R.id.image3);
        image3.setImageResource(R.drawable.bottom_menu_drivetrips_selected);
        TextView text3 = (TextView) item3.findViewById(R.id.text3);
        text3.setTextColor(ContextCompat.getColor(getActivity(), R.color.aaa_blue));
        break;
      default:
        // no bar item is highlighted for other positions
        break;
    }

  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Add a cast to container attached to bottom menu so we can get the reference of it.
    try {
      // A failed cast is only printed, which leaves the field null, so every tap handler then
      // silently does nothing.
      baseParentContainerActivity = (BaseParentContainerActivity) activity;
    } catch (ClassCastException rex) {
      rex.printStackTrace();
    }
  }



}
