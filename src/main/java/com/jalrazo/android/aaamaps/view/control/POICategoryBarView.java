/*
 * Vertical LinearLayout that shows a horizontally scrolling row of toggle buttons, one per
 * category icon, above a pull tab that slides the whole bar up and down. setAdapter drives setup:
 * the Adapter constructor stores its repo in this view, addViewItems builds buttons tagged with
 * category keys, and updateToggleButtons reads each button's checked state back from that repo. A
 * click on a button first applies the current ChoiceMode and then reports the button's tag to the
 * OnClickedCategoryListener. The pull tab keeps its own state in its String tag, which moves
 * between Open, Pending and Closed.
 */
package com.jalrazo.android.aaamaps.view.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.jalrazo.android.aaamaps.repository.mapcategories.MapCategoriesRepo;
import com.jalrazo.android.aaamaps.util.UIUtils;
import com.jalrazo.android.aaamapsv2.R;

import java.util.Map;

public class POICategoryBarView extends LinearLayout {

    /**
     * Duration in milliseconds of each slide; hiding and showing use the same value.
     */
    private static final int BAR_TOOGLE_ANIMATION_SPEED = 500;
    /**
     * Zero or less means no limit. It is read only in addViewItems, so it must be set before
     * setAdapter to have any effect.
     */
    private int maxItems;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout categoriesLinearLayout;
    private Adapter adapter;
    private OnClickedCategoryListener clickedCategoryListener;
    private FrameLayout barToggleContainerFrameLayout;
    private View.OnClickListener barToggleClickListener;

    /**
     * The default lets any number of categories be checked at once.
     */
    private ChoiceMode choiceMode = ChoiceMode.CHOICE_MODE_MULTIPLE;
    /**
     * Assigned by the Adapter constructor rather than by this view. updateToggleButtons
     * dereferences it.
     */
    private MapCategoriesRepo mapCategoriesRepo;

    public POICategoryBarView(Context context) {
        super(context);
        init(context);
    }

    public POICategoryBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public POICategoryBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Child order matters: the scroll view is added first and the pull-tab container second.
     * setBarToggleClickListener expects the tab button to be child 0 of that container.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);

        //Horizontal scroll view initialization
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setLayoutParams(params);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        addView(horizontalScrollView);

        //Linear layout initialization
        categoriesLinearLayout = new LinearLayout(context);
        LayoutParams linearLayoutProperties = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        categoriesLinearLayout.setLayoutParams(linearLayoutProperties);
        categoriesLinearLayout.setGravity(Gravity.CENTER);
        categoriesLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Gives the row 5 dp of padding on every side, converted to pixels.
        int px = (int) UIUtils.convertDpToPixel(5f,context);
        categoriesLinearLayout.setPadding(px,px,px,px);

        horizontalScrollView.addView(categoriesLinearLayout);

        //Frame layout initialization
        barToggleContainerFrameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams topBtnParentLayoutProperties = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        barToggleContainerFrameLayout.setLayoutParams(topBtnParentLayoutProperties);
        barToggleContainerFrameLayout.setPadding(0,0,0,0);

        //Image button initialization
        final ImageButton barToggle = new ImageButton(getContext());
        FrameLayout.LayoutParams btnParentLayout = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParentLayout.gravity = Gravity.CENTER;
        barToggle.setLayoutParams(btnParentLayout);

        btnParentLayout.setMargins(0,0,0,0);

        // setBackground only exists from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            barToggle.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
        else
            barToggle.setBackground(ContextCompat.getDrawable(context, R.color.transparent));

        barToggle.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pull_up_top));

        // The tag holds the tab's state: "Open" while the bar is shown, "Pending" while a slide
        // runs, and "Closed" after the bar is hidden.
        barToggle.setTag("Open");

        // Click handling is stored in a field and given to the button; replacing it later through
        // the setters gives the button the new listener.
        barToggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only "Open" leads to hiding. Any other tag, "Pending" included, takes the
                // showing branch, so a click during a slide starts a slide down.
                if ("Open".equals(view.getTag())) {
                    view.setTag("Pending");
                    // Moves the whole view up by the row's height. For example, a 60 px row slides
                    // from 0 to -60 px over 500 ms.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -categoriesLinearLayout.getHeight());
                    translateAnimation.setDuration(BAR_TOOGLE_ANIMATION_SPEED);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A TranslateAnimation does not move the layout, so the row is removed
                            // here, after the slide ends. Without this the bar would jump back
                            // into view.
                            categoriesLinearLayout.setVisibility(GONE);
                            barToggle.setImageResource(R.drawable.pull_down_top);
                            barToggle.setVisibility(VISIBLE);
                            view.setTag("Closed");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    POICategoryBarView.this.startAnimation(translateAnimation);
                } else {

                    view.setTag("Pending");
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -categoriesLinearLayout.getHeight(), 0);
                    translateAnimation.setDuration(BAR_TOOGLE_ANIMATION_SPEED);

                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Visibility is restored at the start so the row is drawn while it
                            // slides in.
                            categoriesLinearLayout.setVisibility(VISIBLE);
                            barToggle.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            barToggle.setImageResource(R.drawable.pull_up_top);
                            view.setTag("Open");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    POICategoryBarView.this.startAnimation(translateAnimation);
                }
            }
        };

        barToggle.setOnClickListener(barToggleClickListener);

        // The tab stays hidden until setEnableBarToggle is called with isEnabled true.
        barToggleContainerFrameLayout.setVisibility(GONE);

        barToggleContainerFrameLayout.addView(barToggle);
        addView(barToggleContainerFrameLayout);
    }

    /**
     * Adds one ToggleButton per map entry, in the map's iteration order. When maxItems is
     * positive, it stops after that many buttons. Each button's tag is its key, and both the click
     * handler and updateToggleButtons use that tag to identify the category. Buttons are appended
     * to the row, so each call adds to the buttons already there.
     */
    protected void addViewItems(@NonNull Map<String, Drawable> items) {
        int adjustedWidthDp = 45,
                adjustedHeightDp = 45,
                adjustedMarginLeftDp = 5,
                adjustedMarginRightDp = 5,
                adjustedMarginBottomDp = 5,
                adjustedMarginTopDp = 5;

        final int width = (int) UIUtils.convertDpToPixel(adjustedWidthDp, getContext());
        final int height = (int) UIUtils.convertDpToPixel(adjustedHeightDp, getContext());
        final int marginLeft = (int) UIUtils.convertDpToPixel(adjustedMarginLeftDp, getContext());
        final int marginRight = (int) UIUtils.convertDpToPixel(adjustedMarginRightDp, getContext());
        final int marginBottom = (int) UIUtils.convertDpToPixel(adjustedMarginBottomDp, getContext());
        final int marginTop = (int) UIUtils.convertDpToPixel(adjustedMarginTopDp, getContext());

        int counter = 0;
        for (final String key : items.keySet()) {

            // For example, with maxItems 3 and five entries, buttons are added for the first three
            // keys and the loop breaks on the fourth.
            if (maxItems > 0 && counter == maxItems) {
                break;
            }

            ToggleButton toggleButton = new ToggleButton(getContext());
            LayoutParams params = new LayoutParams(width, height);
            toggleButton.setLayoutParams(params);
            // The margins take effect even though they are set after setLayoutParams, because the
            // button holds this same params object.
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);

            // Empty texts stop ToggleButton from drawing its default on/off labels over the icon.
            toggleButton.setText("");
            toggleButton.setTextOff("");
            toggleButton.setTextOn("");
            toggleButton.setTag(key);

            // The category icon is the button's background. The deprecated setter is used on every
            // API level.
            toggleButton.setBackgroundDrawable(items.get(key));

            categoriesLinearLayout.addView(toggleButton);

            counter++;

            toggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ToggleButton flips its own checked state before onClick runs. In NONE mode
                    // the state is set back to unchecked, and the listener below is still
                    // notified.
                    if (choiceMode == ChoiceMode.CHOICE_MODE_NONE) {
                        if (v instanceof Checkable) {
                            ((Checkable) v).setChecked(false);
                        }
                    } else if (choiceMode == ChoiceMode.CHOICE_MODE_SINGLE) {
                        // In SINGLE mode, every other checked button is unchecked and reported
                        // before the clicked one. For example, with "A" checked, clicking "B"
                        // reports "A" and then "B".
                        int limit = categoriesLinearLayout.getChildCount();
                        for (int i = 0; i < limit; i++) {
                            View view = categoriesLinearLayout.getChildAt(i);
                            // Tags come from map keys and are therefore distinct, so this skips
                            // only the clicked button.
                            if (!view.getTag().equals(v.getTag())) {
                                if (view instanceof Checkable) {
                                    if (((Checkable) view).isChecked()) {
                                        ((Checkable) view).toggle();

                                        if (clickedCategoryListener != null) {
                                            clickedCategoryListener.onClickedCategory((String) view.getTag());
                                        }
                                    }
                                }
                            }
                        }
                    } else if (choiceMode == ChoiceMode.CHOICE_MODE_MULTIPLE) {

                    }

                    // This report happens in every mode, including NONE, where the button ends up
                    // unchecked.
                    if (clickedCategoryListener != null) {
                        clickedCategoryListener.onClickedCategory((String) v.getTag());
                    }
                }
            });
        }
    }

    /**
     * A change made after setAdapter neither adds nor removes buttons.
     */
    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setOnClickedCategoryListener(OnClickedCategoryListener clickedCategoryListener) {
        this.clickedCategoryListener = clickedCategoryListener;
    }

    /**
     * Replaces the stored field and the toggle button's listener.
     */
    public void setBarToggleClickListener(OnClickListener barToggleClickListener) {
        // This relies on the ImageButton that init adds being the container's first child.
        this.barToggleClickListener = barToggleClickListener;
        barToggleContainerFrameLayout.getChildAt(0).setOnClickListener(barToggleClickListener);
    }

    public LinearLayout getCategoriesItemsContainer() {
        return categoriesLinearLayout;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * The adapter must be non-null. Its icons are turned into buttons, and each button's checked
     * state is then set from the repo. Calling this again appends another set of buttons.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        addViewItems(adapter.getItems());
        requestLayout();

        // Must run after addViewItems, because it walks the buttons that call has just added.
        updateToggleButtons();
    }

    /**
     * A null customClickListener keeps the current listener. The new listener is stored and
     * attached to the button.
     */
    public void setEnableBarToggle(boolean isEnabled, @Nullable OnClickListener customClickListener) {
        if (customClickListener != null) {
            setBarToggleClickListener(customClickListener);
        }

        if (isEnabled) {
            barToggleContainerFrameLayout.setVisibility(VISIBLE);
        } else {
            barToggleContainerFrameLayout.setVisibility(GONE);
        }
    }

    public interface OnClickedCategoryListener {
        void onClickedCategory(String category);
    }

    /**
     * An inner class, so it can only be created through a bar instance, and its constructor stores
     * the repo on that instance. The bar reads only getItems. getItem and getView return null and
     * getItemId returns 0.
     */
    public class Adapter extends BaseAdapter {

        private Map<String, Drawable> items;

        public Adapter(MapCategoriesRepo mapCategoriesRepo) {
            if (mapCategoriesRepo == null) {
                throw new IllegalArgumentException("Null mapCategoriesRepo Not allowed");
            }

            POICategoryBarView.this.mapCategoriesRepo = mapCategoriesRepo;
            // The icon map is fetched once, when the Adapter is constructed.
            items = mapCategoriesRepo.getBarCategoryIcons();
        }

        public Map<String, Drawable> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * NONE leaves no button checked after a click, SINGLE leaves at most the clicked one checked,
     * and MULTIPLE adds no extra handling.
     */
    public enum ChoiceMode {
        CHOICE_MODE_NONE,
        CHOICE_MODE_SINGLE,
        CHOICE_MODE_MULTIPLE,
    }

    public ChoiceMode getChoiceMode() {
        return choiceMode;
    }

    /**
     * Takes effect on the next click; buttons that are already checked are not changed.
     */
    public void setChoiceMode(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
    }

    /**
     * Sets each button's checked state from the repo, looked up by its tag. Every row child is
     * cast to ToggleButton, so the row may only hold buttons made by addViewItems. setChecked does
     * not go through onClick, so the category listener is not notified.
     */
    private void updateToggleButtons() {
        int childCount = categoriesLinearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ToggleButton toggleButton = (ToggleButton) categoriesLinearLayout.getChildAt(i);
            String tag = (String) toggleButton.getTag();
            boolean selected = mapCategoriesRepo.getCategoryState(tag);
            toggleButton.setChecked(selected);
        }
    }
}
