/*
 * Shows a single onboarding page inflated from a layout id passed in its arguments. newInstance
 * packs the layout id, toolbar height and two flags into a Bundle, and onCreate unpacks them.
 * onCreateView sizes a spacer to the toolbar height, applies the onboarding typeface, and labels
 * the button done or skip it depending on the last-page flag. The owning pager sets the callback,
 * which the button and, on the last page, the whole page call to close it.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2.pager;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.onboardingV2.OnBoardingCallback;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;

public class OnBoardingPagerPageFragment extends Fragment
{
    private static final String RES_LAYOUT_ID = "RES_LAYOUT_ID";
    protected static final String PARENT_TOOLBAR_HEIGHT= "PARENT_TOOLBAR_HEIGHT";
    private static final String IS_LAST_PAGE = "IS_LAST_PAGE";
    private static final String FORCE_SKIP_DONE_RIGHT = "FORCE_SKIP_DONE_RIGHT";

    private OnBoardingCallback onBoardingCallback;

    /**
     * resLayoutId stays -1 when no arguments are present. onCreateView inflates it directly, so
     * pages must be built through newInstance.
     */
    private int resLayoutId = -1, parentToolBarHeight;
    private LinearLayout toolBarSpacer;

    private Button skipOnBoarding;
    private TextView txtMessage;

    private boolean isLastPage;
    private boolean forceSkipDoneRight;

    private Typeface typeface;

    /**
     * Arguments rather than constructor fields are used so the values live in the fragment's
     * Bundle. The callback is not part of the Bundle and must be set separately.
     */
    public static OnBoardingPagerPageFragment newInstance(@NonNull int resLayoutId,int parentToolBarHeight, boolean isLastPage, boolean forceSkipDoneRight)
    {
        OnBoardingPagerPageFragment fragment = new OnBoardingPagerPageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(RES_LAYOUT_ID, resLayoutId);
        bundle.putInt(PARENT_TOOLBAR_HEIGHT, parentToolBarHeight);
        bundle.putBoolean(IS_LAST_PAGE, isLastPage);
        bundle.putBoolean(FORCE_SKIP_DONE_RIGHT, forceSkipDoneRight);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if ( getArguments() != null)
        {
            resLayoutId = getArguments().getInt(RES_LAYOUT_ID,-1);
            parentToolBarHeight = getArguments().getInt(PARENT_TOOLBAR_HEIGHT,0);
            // getBoolean defaults to false, so a missing flag means the page is not the last.
            isLastPage = getArguments().getBoolean(IS_LAST_PAGE);
            forceSkipDoneRight = getArguments().getBoolean(FORCE_SKIP_DONE_RIGHT);
        }
        // Loaded here because onCreateView applies it to both the message and the button.
        typeface = TypeFaceHelperV2.getTypefaceOnBoarding(getContext());
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState)
    {
        // The layout must contain toolBarSpacer as a LinearLayout, plus txtMessage and
        // skipOnBoarding. Otherwise the lookups below return null and the calls on them fail.
        View parent = inflater.inflate(resLayoutId, container, false);

        toolBarSpacer = (LinearLayout) parent.findViewById(R.id.toolBarSpacer);
        ViewGroup.LayoutParams layoutParams = toolBarSpacer.getLayoutParams();
        // The height is in pixels as received; with 0 the spacer collapses.
        layoutParams.height = parentToolBarHeight;
        toolBarSpacer.setLayoutParams(layoutParams);

        txtMessage = (TextView)parent.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(typeface);

        skipOnBoarding = (Button)parent.findViewById(R.id.skipOnBoarding);
        skipOnBoarding.setTypeface(typeface);

        // For example, the main-menu pager passes true only for its third page, so only that page
        // reads done.
        if(isLastPage)
        {
            skipOnBoarding.setText(R.string.done);
        }
        else
        {
            skipOnBoarding.setText(R.string.skip_it);
        }



        skipOnBoarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no callback was set, the button does nothing.
                if(onBoardingCallback != null)
                {
                    onBoardingCallback.closeMe();
                }
            }
        });

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the last page closes on a tap anywhere. Earlier pages ignore taps outside
                // the button, which leaves swiping to move on.
                if (isLastPage && onBoardingCallback != null) {
                    onBoardingCallback.closeMe();
                }
            }
        });
        return parent;
    }

    /**
     * Must be called by the owner; the pagers call it right after newInstance.
     */
    public void setOnBoardingCallback(OnBoardingCallback callback)
    {
        onBoardingCallback = callback;
    }

}
