/*
 * Base fragment that builds a dialog-style screen from a toolbar (title, subtitle, navigation icon
 * and one right menu item), a body supplied by the subclass, and an optional bottom menu fragment.
 * onCreate reads the display options from the arguments bundle. onCreateView loads the Lato
 * typefaces, inflates the frame, injects the body and wires the toolbar, and onActivityCreated
 * then adds the bottom menu as a child fragment. The view setters rely on onCreateView having run
 * first. Subclasses provide the body, the menu position and the fragment tag, and react to clicks
 * through actionButtonCallback and actionNavigationCallback.
 */
package com.jalrazo.android.aaamaps.controller.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

abstract public class ToolBarDialogFragment2 extends ContainedFragment implements AAAMapsView {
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
    private TextView mainTitle, subTitleTV;
    /**
     * Loaded at the start of onCreateView; only the light face is applied in this class, to the
     * main title.
     */
    Typeface typefaceLatoHeavy, typefaceLatoRegular, typefaceLatoLight;


    /**
     * Only RightMenuButton1 is passed to actionButtonCallback in this class, from the toolbar menu
     * listener. The setters act on RightMenuButton1 and ignore other values.
     */
    public enum ActionButtonEnum {
        LeftTextButton, RightMenuButton1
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
     * container. A null return leaves the body empty; a returned view is added here, so it must
     * not already have a parent.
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
     * The text is rendered as HTML by setTitle(), which needs onCreateView to have run.
     */
    public void setTitle(String title) {
        this.title = title;
        setTitle();
    }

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
        // hidden, no bottom menu, no nav icon, and null title and subtitle.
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
        // The typefaces are fetched before inflation, while getContext is available in this
        // lifecycle step.
        typefaceLatoHeavy = TypeFaceHelperV2.getTypeFaceLatoHeavy(getContext());
        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
        typefaceLatoLight = TypeFaceHelperV2.getTypeFaceLatoLight(getContext());


        // attachToRoot is false because the fragment manager attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_toolbar_dialog2,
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
        // Must follow the toolbar lookup. With showToolbar false the toolbar is hidden, yet its
        // title and menu are still filled in below.
        shouldShowToolbar(showToolbar);
        subTitleTV = (TextView) root.findViewById(R.id.txtSubTitle);
        if (subTitle != null) {
            subTitleTV.setText(subTitle);

        } else {
            subTitleTV.setVisibility(View.GONE);
        }

        mainTitle = (TextView) root.findViewById(R.id.mainTitle);
        mainTitle.setTypeface(typefaceLatoLight);

        // The initial title is set as plain text; only later setTitle calls parse it as HTML.
        mainTitle.setText(title);
        if (show_nav_icon)
            toolbarHeader.setNavigationIcon(R.drawable.left_arrow2);


        toolbarHeader.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subclass gets the first chance; only an unhandled click falls back to
                // popMeOffBackStack.
                if (!actionNavigationCallback())
                    popMeOffBackStack();

            }
        });
        toolbarHeader.inflateMenu(R.menu.toolbar_menu2);
        // Hidden right after inflation; the call at the end of this method decides its final
        // state.
        toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(false);
        toolbarHeader.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.rightMenuButton1) {
                    actionButtonCallback(ActionButtonEnum.RightMenuButton1);
                }
                // Returns true for every item, so each menu click counts as consumed.
                return true;
            }
        });
        // Generated drawable ids are positive, so this takes the visible branch and shows the item
        // with the blank icon until a subclass sets another.
        setActionButtonNumberResourceId(ActionButtonEnum.RightMenuButton1, R.drawable.icon_blank);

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
        // Fragment.getResources throws IllegalStateException when the fragment is not attached.
        // The catch makes such a call only print the stack trace and leave the stored title
        // unchanged.
        try {
            this.title = this.getResources().getString(titleRid);
            setTitle();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

    }

    public void setTitle() {
        mainTitle.setText(Html.fromHtml(title));
        // The length check counts the raw string, markup included. "<b>Directions to hotel</b>"
        // shows 19 characters but is 26 long, so it gets 14 sp instead of 16.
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
     * Only hides the toolbar; passing true leaves the current visibility unchanged.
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
     * Resource-id overload of the Drawable version above.
     */
    public void setNavigationIcon(int icon) {
        toolbarHeader.setNavigationIcon(icon);
    }

    protected void setActionButtonNumberFontAwesome(ActionButtonEnum actionButton, Iconify.IconValue icon) {
        // IconDrawable needs the activity as its context, so while detached this call changes
        // nothing.
        if (getActivity() != null) {
            switch (actionButton) {
                case RightMenuButton1:
                    if (icon != null) {
                        toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setIcon(getViewBackGroundIcon(icon));
                        toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(true);
                    } else {
                        toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(false);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * The icon is cleared first so the item shows its title text instead; ids of 0 or below hide
     * the item.
     */
    protected void setActionButtonNumberResourceIdText(ActionButtonEnum actionButton, int resId) {

        switch (actionButton) {
            case RightMenuButton1:
                if (resId > 0) {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setIcon(null);
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setTitle(resId);
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(true);
                } else {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(false);
                }
                break;
            default:
                break;

        }
    }

    protected void setActionButtonNumberResourceId(ActionButtonEnum actionButton, int resId) {

        switch (actionButton) {
            case RightMenuButton1:
                // Ids of 0 or below hide the item instead of setting an icon.
                if (resId > 0) {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setIcon(resId);
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(true);
                } else {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(false);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds the icon tinted white at action bar size, using the activity as its context.
     */
    private Drawable getViewBackGroundIcon(Iconify.IconValue for_icon) {
        IconDrawable drawable = new IconDrawable(getActivity(), for_icon)
                .colorRes(R.color.white)
                .actionBarSize();

        return drawable;
    }

    protected void setActionButtonNumberIconResource(ActionButtonEnum actionButton, Integer iconResId) {
        switch (actionButton) {
            case RightMenuButton1:
                // Null hides the item; any non-null id is applied, with no positive-value check as
                // in setActionButtonNumberResourceId.
                if (iconResId != null) {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setIcon(iconResId.intValue());
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(true);
                } else {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(false);
                }
                break;
            default:
                break;

        }
    }

    protected void setActionButtonStringResource(ActionButtonEnum actionButton, Integer textResId) {
        switch (actionButton) {

            case RightMenuButton1:
                // Sets the item's title text without clearing its icon; null hides the item.
                if (textResId != null) {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setTitle(textResId.intValue());
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(true);
                } else {
                    toolbarHeader.getMenu().findItem(R.id.rightMenuButton1).setVisible(false);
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
