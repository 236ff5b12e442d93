/*
 * Builds a two-state toggle from a RelativeLayout, with an icon above a text label. Callers set
 * resource ids, label text and a click handler, then call setUpControls, which creates the child
 * views, draws the current state and installs a click listener that flips it. Until setUpControls
 * has run, updateToggleSelected does nothing, so values set earlier appear only at setup or on the
 * next state change. Both a click and setIsSelected pass the view's tag and the new state to the
 * handler, so the handler must be set before either happens.
 */
package com.jalrazo.android.aaamapsv2.controlsv2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.utilsv2.ViewUtilsV2;
import com.wdullaer.materialdatetimepicker.Utils;

public class ToggleButtonLayoutV2 extends RelativeLayout {
    public interface OnClickHandler {
        void onClick(Object tag, Boolean isChecked);
    }

    /**
     * Label size in scaled pixels (sp).
     */
    private static final int text_size = 14;

    private boolean isSelected = false;
    TextView textView;
    ImageView imageView;
    private OnClickHandler onClickHandler;

    /**
     * By default both icons are blank and both text colors are white, so without the setters the
     * two states differ only in background.
     */
    int selectedImageResId = R.drawable.icon_blank;
    int unSelectedImageResId = R.drawable.icon_blank;
    int selectedTextColorResId = R.color.white;
    int unSelectedTextColorResId = R.color.white;
    private int selectedBackgroundColorResId = R.color.white;
    private int rippleColorResId = R.color.white;
    /**
     * Background drawable used for the unselected state.
     */
    private int unSelectedBackgroundDrawbleResId = R.drawable.category_border;

    public void setOnClickHandler(OnClickHandler onClickHandler) {
        this.onClickHandler = onClickHandler;
    }

    private String label;


    /**
     * Only stores the label; it is shown by the next updateToggleSelected.
     */
    public void setText(String labelText) {
        this.label = labelText;
    }

    public ToggleButtonLayoutV2(Context context) {
        super(context);
    }

    public ToggleButtonLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The handler is called even when the state does not change, and the visuals update only after
     * setup.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
        updateToggleSelected();

        // notify the handler of the new state
        onClickHandler.onClick(getTag(), this.isSelected);
    }

    public boolean getIsSelected() {
        return this.isSelected;
    }

    /**
     * These setters only store ids and do not redraw; the change shows on the next state update.
     */
    public void setSelectedImageResId(int id) {
        this.selectedImageResId = id;
    }

    public void setUnSelectedImageResId(int id) {
        this.unSelectedImageResId = id;
    }

    public void setSelectedTextColorResId(int id) {
        this.selectedTextColorResId = id;
    }

    public void setUnSelectedTextColorResId(int id) {
        this.unSelectedTextColorResId = id;
    }

    public void setSelectedBackgroundColorResId(int id){
        this.selectedBackgroundColorResId=id;
    }

    public void setRippleColorResId(int id){
        this.rippleColorResId=id;
    }

    public void setUnSelectedBackgroundDrawableResId(int id){
        this.unSelectedBackgroundDrawbleResId=id;
    }

    /**
     * The selected state draws a ColorDrawable of the selected background color with the ripple
     * color. The unselected state draws the unselected drawable, and uses the selected background
     * color as its ripple color.
     */
    private void updateToggleSelected() {
        if (isSetup) {
            if (this.isSelected) {

                imageView.setImageResource(this.selectedImageResId);

                textView.setTextColor(ContextCompat.getColor(getContext(), selectedTextColorResId));
                textView.setText(label);

                ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getContext(),selectedBackgroundColorResId));
                ViewUtilsV2.setRippleRelativeLayout(this,
                        ContextCompat.getColor(getContext(), rippleColorResId),
                        colorDrawable);

            } else {
                imageView.setImageResource(this.unSelectedImageResId);

                textView.setTextColor(ContextCompat.getColor(getContext(), unSelectedTextColorResId));
                textView.setText(label);

                Drawable drawable =  ContextCompat.getDrawable(getContext(),unSelectedBackgroundDrawbleResId);

                ViewUtilsV2.setRippleRelativeLayout(this,
                        ContextCompat.getColor(getContext(),selectedBackgroundColorResId),
                        drawable);
            }

            invalidate();
        }
    }

    /**
     * Set by setUpControls once the child views exist; updateToggleSelected checks it so that it
     * never touches null views.
     */
    boolean isSetup = false;
    public void setUpControls() {
        imageView = new ImageView(this.getContext());
        imageView.setId(R.id.toggle_image_id);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The icon is a 45dp square, centered horizontally, with 15dp above it and 8dp below it.
        LayoutParams imageviewLayoutParams = new LayoutParams(
                Utils.dpToPx(45, getResources()),
                Utils.dpToPx(45, getResources())
        );
        imageviewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // left, top, right, bottom
        imageviewLayoutParams.setMargins(0,  Utils.dpToPx(15, getResources()), 0, Utils.dpToPx(8, getResources()));

        addView(imageView, imageviewLayoutParams);

        textView = new TextView(this.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);

        LayoutParams labelLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This BELOW rule finds the icon by the id set on it above, so that id must be assigned
        // before the label is laid out.
        labelLayoutParams.addRule(RelativeLayout.BELOW, R.id.toggle_image_id);
        addView(textView, labelLayoutParams);

        // Set before the state update that follows, so that the initial state is actually drawn.
        isSetup = true;

        if(selectedImageResId != -1) {
            updateToggleSelected();
        }
        invalidate();

        // Each click flips the state, redraws, and then reports the new state with the view's tag.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelected = !isSelected;
                updateToggleSelected();

                // notify the handler of the new state
                onClickHandler.onClick(getTag(), isSelected);
            }
        });
    }
}
