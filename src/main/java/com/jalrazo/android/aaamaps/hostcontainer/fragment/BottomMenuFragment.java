/*
 * Bottom navigation bar of five tappable items. Four of them report a fixed position constant to
 * the attached activity through DialogFragmentListener and log a tagging event. The fifth opens a
 * "more" list dialog whose three entries report further positions. The selected position is read
 * from the fragment arguments and, when the view is built, only tints the icon and label of the
 * matching item. The listener comes from casting the activity in onAttach; if that cast fails,
 * every tap does nothing.
 */
package com.jalrazo.android.aaamaps.hostcontainer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.DialogFragmentListener;
import com.jalrazo.android.aaamaps.tagging.TTPTagHelper;
import com.jalrazo.android.aaamapsv2.R;
import com.afollestad.materialdialogs.MaterialDialog;

public class BottomMenuFragment extends ContainedFragment {

    /**
     * Values sent to onDialogFragmentMenuClicked and accepted as selectedMenuItem; NO_POSITION
     * leaves every item untinted.
     */
    public static final int NO_POSITION = -1;
    public static final int HOME_POSITION = 1;
    public static final int MAP_POSITION = 2;
    public static final int PLACESLIST_POSITION = 3;
    public static final int DIRECTIONS_POSITION = 4;
    public static final int DRIVETRIPS_POSITION = 5;
    public static final int TRAVELGUIDES_POSITION = 6;
    public static final int MYPLACES_POSITION = 7;
    public static final int MYTRIPS_POSITION = 8;
    public static final int MORE_POSITION = 9;

    /**
     * Bound in onCreateView: item0 reports MAP_POSITION, item1 DIRECTIONS_POSITION, item2
     * TRAVELGUIDES_POSITION, item3 DRIVETRIPS_POSITION, and item4 opens the more dialog.
     */
    LinearLayout item0;
    LinearLayout item1;
    LinearLayout item2;
    LinearLayout item3;
    LinearLayout item4;
    /**
     * Set in onAttach; it stays null when the activity does not implement the interface, and every
     * click handler checks it first.
     */
    DialogFragmentListener dialogFragmentListener;
    /**
     * Kept so onPause can dismiss a dialog that is still open; each tap on item4 replaces it.
     */
    MaterialDialog moreOptionsDialog;


    public static final String ARG_SELECTED_MENU_ITEM = "selectedMenuItem";
    /**
     * Default before onCreate reads the arguments.
     */
    int selectedMenuItem = NO_POSITION;

    /**
     * The tag and the position go into the arguments bundle, so they are read again in onCreate
     * when the fragment is recreated.
     */
    public static BottomMenuFragment newInstance(String fragmentTagName, int selectedMenuItem) {
        BottomMenuFragment fragment = new BottomMenuFragment();
        fragment.setFragTag(fragmentTagName);
        fragment.putArg(ARG_SELECTED_MENU_ITEM, selectedMenuItem);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // ContainedFragment's constructor installs an arguments bundle, so the MAP_POSITION
        // fallback applies only if the arguments were later set to null; a bundle without the key
        // gives NO_POSITION.
        if (args != null) {
            selectedMenuItem = args.getInt(ARG_SELECTED_MENU_ITEM, NO_POSITION);
        } else {
            selectedMenuItem = MAP_POSITION;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A dialog that was already cancelled is left alone; any other stored dialog is dismissed
        // when the fragment pauses.
        if (moreOptionsDialog != null && !moreOptionsDialog.isCancelled()) {
            this.moreOptionsDialog.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bottom_menu_bar, container, false);
        item0 = (LinearLayout) rootView.findViewById(R.id.item0);
        item0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogFragmentListener != null) {
                    dialogFragmentListener.onDialogFragmentMenuClicked(MAP_POSITION);
                    // The event is logged only after a listener received the click.
                    TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logPlacesMenuAction", null, false);
                }

            }
        });

        item1 = (LinearLayout) rootView.findViewById(R.id.item1);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogFragmentListener != null) {
                    dialogFragmentListener.onDialogFragmentMenuClicked(DIRECTIONS_POSITION);
                    TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logDirectionsMenuAction", null, false);
                }
            }
        });
        item2 = (LinearLayout) rootView.findViewById(R.id.item2);
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogFragmentListener != null) {
                    dialogFragmentListener.onDialogFragmentMenuClicked(TRAVELGUIDES_POSITION);
                    TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logGuidesMenuAction", null, false);
                }
            }
        });

        item3 = (LinearLayout) rootView.findViewById(R.id.item3);
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogFragmentListener != null) {
                    dialogFragmentListener.onDialogFragmentMenuClicked(DRIVETRIPS_POSITION);
                    TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logDriveTripsMenuAction", null, false);
                }
            }
        });

        item4 = (LinearLayout) rootView.findViewById(R.id.item4);
        item4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogFragmentListener != null) {

                    // A new dialog is built on every tap, and the field is overwritten so onPause
                    // dismisses the latest one.
                    moreOptionsDialog = new MaterialDialog.Builder(getActivity())
                            .title(R.string.bottom_menu_more)
                            .negativeText(R.string.close)
                            .items(R.array.bottom_menu_more_items)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // which is the index into R.array.bottom_menu_more_items: 0
                                    // gives MYPLACES_POSITION, 1 gives MYTRIPS_POSITION, 2 gives
                                    // HOME_POSITION, and any other index is ignored. The listener
                                    // is checked again because this runs later, when an entry is
                                    // picked.
                                    if (which == 0) {
                                        if (dialogFragmentListener != null) {
                                            dialogFragmentListener.onDialogFragmentMenuClicked(MYPLACES_POSITION);
                                            TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logMyPlacesMenuAction", null, false);
                                        }
                                    } else if (which == 1) {
                                        if (dialogFragmentListener != null) {
                                            dialogFragmentListener.onDialogFragmentMenuClicked(MYTRIPS_POSITION);
                                            TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logSavedTripsMenuAction", null, false);
                                        }
                                    } else if (which == 2) {
                                        if (dialogFragmentListener != null) {
                                            dialogFragmentListener.onDialogFragmentMenuClicked(HOME_POSITION);
                                            TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logHomeMenuAction", null, false);
                                        }
                                    }

                                }
                            }).show();
                    // Logged when the dialog opens, whatever entry is picked afterwards.
                    TTPTagHelper.AAAMapsContextImplLogHelper(getActivity(), "logMoreMenuAction", null, false);
                }
            }
        });


        // Must run after all the item fields are assigned, since it looks up children inside them.
        selectMenuItem();
        return rootView;
    }


    /**
     * Highlights at most one item. For example, selectedMenuItem 4 (DIRECTIONS_POSITION) sets
     * image1 to the selected drawable and text1 to aaa_blue. HOME, PLACESLIST, MYPLACES, MYTRIPS,
     * MORE and NO_POSITION match no case, so every item keeps its layout look.
     */
    private void selectMenuItem() {

        switch (selectedMenuItem) {

            case MAP_POSITION:
                ImageView image0 = (ImageView) item0.findViewById(R.id.image0);
                image0.setImageResource(R.drawable.bottom_menu_places_selected);
                TextView text0 = (TextView) item0.findViewById(R.id.text0);
                text0.setTextColor(ContextCompat.getColor(getActivity(), R.color.aaa_blue));
                break;
            case DIRECTIONS_POSITION:
                ImageView image1 = (ImageView) item1.findViewById(R.id.image1);
                image1.setImageResource(R.drawable.bottom_menu_directions_selected);
                TextView text1 = (TextView) item1.findViewById(R.id.text1);
                text1.setTextColor(ContextCompat.getColor(getActivity(), R.color.aaa_blue));
                break;
            case TRAVELGUIDES_POSITION:
                ImageView image2 = (ImageView) item2.findViewById(R.id.image2);
                image2.setImageResource(R.drawable.bottom_menu_guides_selected);
                TextView text2 = (TextView) item2.findViewById(R.id.text2);
                text2.setTextColor(ContextCompat.getColor(getActivity(), R.color.aaa_blue));
                break;
            case DRIVETRIPS_POSITION:
                ImageView image3 = (ImageView) item3.findViewById(R.id.image3);
                image3.setImageResource(R.drawable.bottom_menu_drivetrips_selected);
                TextView text3 = (TextView) item3.findViewById(R.id.text3);
                text3.setTextColor(ContextCompat.getColor(getActivity(), R.color.aaa_blue));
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
        try {
            // A failed cast is printed and swallowed, leaving dialogFragmentListener null.
            dialogFragmentListener = (DialogFragmentListener) activity;
        } catch (final ClassCastException e) {
            e.printStackTrace();
        }

    }

}
