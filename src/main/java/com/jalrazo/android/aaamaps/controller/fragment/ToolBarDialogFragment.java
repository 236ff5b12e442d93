/*
 * Base fragment that builds a dialog-style screen: a toolbar with title, subtitle, optional left
 * text button, navigation icon and one right menu button, a body supplied by the subclass, and an
 * optional bottom menu. onCreate reads the display options from the arguments bundle, onCreateView
 * looks up and fills the views, and onActivityCreated adds the bottom menu as a child fragment.
 * The view setters therefore work only after onCreateView has run. Subclasses supply the body, the
 * menu position and the fragment tag, and receive clicks through actionButtonCallback and
 * actionNavigationCallback.
 */
package com.jalrazo.android.aaamaps.controller.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.controller.fragment.bottommenubar.BottomMenuFragment;
import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.view.AAAMapsView;
import com.jalrazo.android.aaamapsv2.R;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

abstract public class ToolBarDialogFragment extends ContainedFragment implements AAAMapsView {
    /**
     * Argument keys read in onCreate from the bundle returned by getArguments.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_SUB_TITLE = "subTitle";
    public static final String ARG_SHOW_TOOLBAR = "show_toolbar";
    public static final String ARG_SHOW_BOTTOM_MENU = "show_bottom_menu_bar";
    public static final String ARG_LEFTBUTTONTEXT = "left_button_text";
    public static final String ARG_SHOWNAVICON = "show_nav_icon";
    /**
     * Both flags stay false unless a non-empty arguments bundle is supplied.
     */
    protected boolean showToolbar = false;
    protected boolean showBottomMenu = false;
    private String title, subTitle, left_button_text;
    private boolean show_nav_icon;
    protected Toolbar toolbarHeader;
    private LinearLayout titleParent;
    private LinearLayout bottomMenuFragmentContainer, injectedLayoutParent;
    private TextView mainTitle, leftTextButton, subTitleTV;

    /**
     * Values passed to actionButtonCallback: LeftTextButton comes from the left text view's click
     * listener and RightMenuButton from the toolbar menu listener. The setter methods below change
     * only RightMenuButton and leave any other value to their default no-op branch.
     */
    public enum ActionButtonEnum {
        LeftTextButton, RightMenuButton
    }

    ;


    /**
     * Used as the tag of the bottom menu child fragment.
     */
    protected abstract String getConcreteClassName();

    /**
     * Return 0 to have the body built by getInjectedLayoutView instead of inflated from a layout
     * resource.
     */
    protected abstract int getInjectedLayoutResId();

    /**
     * Called only when getInjectedLayoutResId returns 0, with injectedLayoutParent as the
     * container. A null return leaves the body empty; a returned view is added by this class, so
     * it must not already have a parent.
     */
    protected abstract View getInjectedLayoutView(LayoutInflater inflater,
                                                  View container);

    public LinearLayout getInjectedLayoutParent() {
        return injectedLayoutParent;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Stores the text and refreshes the title view, so it needs onCreateView to have run.
     */
    public void setTitle(String title) {
        this.title = title;
        setTitle();
    }

    public static final String KeyCloseAAAMapActivity = "KeyCloseAAAMapActivity";

    /**
     * Passed to BottomMenuFragment.newInstance when the bottom menu is shown.
     */
    protected abstract int getMenuPosition();

    protected abstract void actionButtonCallback(ActionButtonEnum buttonEnum);

    /**
     * Return true when the navigation click was handled; false makes the fragment call
     * popMeOffBackStack.
     */
    protected abstract boolean actionNavigationCallback();

    public AAAMapsApplicationContext getAAAaaMapsApplicationContext()
            throws IllegalStateException {
        FragmentActivity activity = getActivity();
        // A null activity also fails the instanceof test, so calling this while detached throws
        // rather than returning null.
        if (!(activity instanceof AAAMapsApplication))
            throw new IllegalStateException(
                    "Hosting activity needs to implement AAAMapsApplication interface or activity is null");
        return ((AAAMapsApplication) activity).getAAAMapsApplicationContext();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or an empty bundle, every option keeps its field default: toolbar
        // hidden, no bottom menu, no nav icon, and null title and texts.
        if (getArguments() != null && getArguments().size() > 0) {
            showToolbar = getArguments().getBoolean(ARG_SHOW_TOOLBAR);
            // When a key is missing, the bottom menu and the nav icon default to true, but the
            // toolbar flag above defaults to false.
            showBottomMenu = getArguments().getBoolean(ARG_SHOW_BOTTOM_MENU, true);
            title = getArguments().getString(ARG_TITLE);
            subTitle = getArguments().getString(ARG_SUB_TITLE);
            left_button_text = getArguments().getString(ARG_LEFTBUTTONTEXT);
            show_nav_icon = getArguments().getBoolean(ARG_SHOWNAVICON, true);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_toolbar_dialog,
                container, false);
        bottomMenuFragmentContainer = (LinearLayout) root
                .findViewById(R.id.bottomMenuFragmentContainer);
        titleParent = (LinearLayout) root.findViewById(R.id.titleParent);
        injectedLayoutParent = (LinearLayout) root
                .findViewById(R.id.injected_layout_parent);
        // A nonzero resource is inflated straight into injectedLayoutParent with attachToRoot
        // true; otherwise the subclass builds the view.
        if (getInjectedLayoutResId() != 0) {
            inflater.inflate(this.getInjectedLayoutResId(),
                    injectedLayoutParent, true);
        } else // no layout resource, so the subclass supplies the view
        {
            View view = getInjectedLayoutView(inflater, injectedLayoutParent);
            if (view != null)
                injectedLayoutParent.addView(view);
        }
        toolbarHeader = (Toolbar) root.findViewById(R.id.toolbarHeader);
        // Must follow the toolbar lookup. With showToolbar false the whole toolbar is hidden, yet
        // the title, buttons and menu below are still filled in.
        shouldShowToolbar(showToolbar);
        leftTextButton = (TextView) root.findViewById(R.id.leftTextButton);
        leftTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionButtonCallback(ActionButtonEnum.LeftTextButton);

            }
        });
        // Null text hides the button, so it appears only when ARG_LEFTBUTTONTEXT was given.
        setLeftTitle(left_button_text);

        subTitleTV = (TextView) root.findViewById(R.id.txtSubTitle);
        if (subTitle != null) {
            subTitleTV.setText(subTitle);
        } else {
            subTitleTV.setVisibility(View.GONE);
        }

        mainTitle = (TextView) root.findViewById(R.id.mainTitle);
        mainTitle.setText(title);
        // Without this the toolbar has no navigation icon; the click listener below is set either
        // way.
        if (show_nav_icon)
            toolbarHeader.setNavigationIcon(R.drawable.left_arrow);
        toolbarHeader.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subclass gets the first chance; only an unhandled click falls back to
                // popMeOffBackStack.
                if (!actionNavigationCallback())
                    popMeOffBackStack();

            }
        });
        toolbarHeader.inflateMenu(R.menu.toolbar_menu);
        // Hidden right after inflation; the call at the end of this method decides its final
        // state.
        toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(false);
        toolbarHeader.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.rightMenuButton) {
                    actionButtonCallback(ActionButtonEnum.RightMenuButton);
                }
                // Returns true for every item, so each menu click counts as consumed.
                return true;
            }
        });
        // Generated drawable ids are positive, so this takes the visible branch and shows the
        // right button with the blank icon until a subclass sets another.
        setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton, R.drawable.icon_blank);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so bottomMenuFragmentContainer is already set.
        super.onActivityCreated(savedInstanceState);
        if (showBottomMenu) {
            int position = getMenuPosition();
            String tag = getConcreteClassName();
            // replace removes any fragment already in the container, so only one bottom menu is
            // kept there.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.bottomMenuFragmentContainer,
                            BottomMenuFragment.newInstance(position), tag)
                    .commit();
            bottomMenuFragmentContainer.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Empties titleParent before adding, so newView is its only child; invalidate asks for a
     * redraw.
     */
    protected void addCenterView(View newView) {
        titleParent.removeAllViews();
        titleParent.addView(newView);
        titleParent.invalidate();
    }

    protected void setTitle(int titleRid) {
        // Resolves the string resource, then refreshes the view in the same way as
        // setTitle(String).
        this.title = this.getResources().getString(titleRid);
        setTitle();
    }

    public void setTitle() {
        mainTitle.setText(title);
        // Titles over 24 characters get the smaller size: a 25-character title is shown at 14 sp,
        // and a 24-character one at 16 sp.
        if (title.length() > 24) {
            mainTitle.setTextSize(14);
        } else {
            mainTitle.setTextSize(16);
        }
    }

    public void setSubTitle(String subTitle) {
        // Null hides the subtitle but keeps the last stored text in the field.
        if (subTitle == null) {
            subTitleTV.setVisibility(View.GONE);

        } else {
            subTitleTV.setVisibility(View.VISIBLE);
            this.subTitle = subTitle;
            subTitleTV.setText(subTitle);


        }
    }

    /**
     * Null text leaves the button empty and hidden.
     */
    public void setLeftTitle(String left_button_title) {
        this.left_button_text = left_button_title;
        leftTextButton.setText(left_button_text);
        if (left_button_text != null) {
            leftTextButton.setVisibility(View.VISIBLE);
        } else leftTextButton.setVisibility(View.GONE);
    }

    /**
     * Only hides the toolbar; passing true leaves the current visibility unchanged, so a hidden
     * toolbar stays hidden.
     */
    public void shouldShowToolbar(boolean shouldShow) {
        if (!shouldShow)
            toolbarHeader.setVisibility(View.GONE);
    }

    /**
     * Replaces the listener set in onCreateView, so actionNavigationCallback and the back-stack
     * fallback no longer run.
     */
    public void setNavigationClickListener(View.OnClickListener navigationClickListener) {
        toolbarHeader.setNavigationOnClickListener(navigationClickListener);
    }

    public void setNavigationIcon(Drawable icon) {
        toolbarHeader.setNavigationIcon(icon);
    }

    /**
     * A non-null icon is drawn through getViewBackGroundIcon and shows the button; null hides it.
     */
    protected void setActionButtonNumberFontAwesome(ActionButtonEnum actionButton, Iconify.IconValue icon) {
        switch (actionButton) {
            case RightMenuButton:
                if (icon != null) {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setIcon(getViewBackGroundIcon(icon));
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(true);
                } else {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Ids of 0 or below hide the button instead of setting an icon.
     */
    protected void setActionButtonNumberResourceId(ActionButtonEnum actionButton, int resId) {

        switch (actionButton) {
            case RightMenuButton:
                if (resId > 0) {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setIcon(resId);
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(true);
                } else {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds the icon tinted with font_blue at action bar size, using the activity as its context.
     */
    private Drawable getViewBackGroundIcon(Iconify.IconValue for_icon) {
        IconDrawable drawable = new IconDrawable(getActivity(), for_icon)
                .colorRes(R.color.font_blue)
                .actionBarSize();

        return drawable;
    }

    /**
     * Null hides the button; any non-null id is applied, with no positive-value check as in
     * setActionButtonNumberResourceId.
     */
    protected void setActionButtonNumberIconResource(ActionButtonEnum actionButton, Integer iconResId) {
        switch (actionButton) {
            case RightMenuButton:
                if (iconResId != null) {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setIcon(iconResId.intValue());
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(true);
                } else {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Sets the item's title text rather than its icon; null hides the item.
     */
    protected void setActionButtonStringResource(ActionButtonEnum actionButton, Integer textResId) {
        switch (actionButton) {

            case RightMenuButton:
                if (textResId != null) {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setTitle(textResId.intValue());
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(true);
                } else {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton).setVisible(false);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public boolean isActivityAttached() {
        // Attachment is judged by isAdded; the two accessors below return null while the fragment
        // is not added.
        return isAdded();
    }


    @Override
    public FragmentActivity getHostActivity() {
        return isActivityAttached() ? getActivity() : null;
    }

    @Override
    public Context getApplicationContext() {
        return isActivityAttached() ? getActivity().getApplicationContext() : null;
    }


}
