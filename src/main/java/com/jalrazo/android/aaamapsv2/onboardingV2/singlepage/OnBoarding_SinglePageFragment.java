/*
 * Shows one page of an onboarding sequence. The factory packs a layout resource, a toolbar height
 * and page flags into the fragment's arguments. onCreate unpacks them and loads the onboarding
 * typeface, and onCreateView then inflates that layout and wires its views. A top spacer is sized
 * to the parent's toolbar height so the content starts below it. The page's button reads "done" on
 * the last page and "skip it" otherwise, and calls popMeOffBackStack; on the last page a tap
 * anywhere on the page does the same.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2.singlepage;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;

public class OnBoarding_SinglePageFragment extends ContainedFragment {

    /**
     * Argument keys; newInstance writes each one and onCreate reads it back from getArguments()
     * under the same name.
     */
    protected static final String PARENT_TOOLBAR_HEIGHT = "PARENT_TOOLBAR_HEIGHT";
    private static final String RES_LAYOUT_ID = "RES_LAYOUT_ID";
    private static final String IS_LAST_PAGE = "IS_LAST_PAGE";
    private static final String FORCE_SKIP_DONE_RIGHT = "FORCE_SKIP_DONE_RIGHT";

    /**
     * These defaults stay when the fragment has no arguments; a resLayoutId of -1 names no layout,
     * so the fragment must be built through newInstance before it is shown.
     */
    private int resLayoutId = -1;
    private int parentToolBarHeight = 0;
    private boolean isLastPage = false;
    private boolean forceSkipDoneRight = false;

    private LinearLayout toolBarSpacer;
    private TextView txtMessage;
    private Button skipOnBoarding;

    private Typeface typeface;


    /**
     * The given layout must contain toolBarSpacer, txtMessage and skipOnBoarding views of the cast
     * types, since onCreateView looks them up and uses them without null checks.
     */
    public static OnBoarding_SinglePageFragment newInstance(
                                                            String fragTag,
                                                            @NonNull int layoutId,
                                                            int toolBarHeight,
                                                            boolean isLastPage,
                                                            boolean forceSkipDoneRight) {

        OnBoarding_SinglePageFragment frag = new OnBoarding_SinglePageFragment();

        frag.setFragTag( fragTag );

        frag.putArg( RES_LAYOUT_ID, layoutId );

        frag.putArg( PARENT_TOOLBAR_HEIGHT, toolBarHeight );

        frag.putArg( IS_LAST_PAGE, isLastPage );

        frag.putArg( FORCE_SKIP_DONE_RIGHT, forceSkipDoneRight );

        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        // With no arguments the field defaults above are kept; getBoolean without a default gives
        // false for a missing key.
        if (getArguments() != null)  {
            resLayoutId = getArguments().getInt( RES_LAYOUT_ID, -1 );
            parentToolBarHeight = getArguments().getInt( PARENT_TOOLBAR_HEIGHT, 0 );
            isLastPage = getArguments().getBoolean( IS_LAST_PAGE );
            forceSkipDoneRight = getArguments().getBoolean( FORCE_SKIP_DONE_RIGHT );
        }

        typeface = TypeFaceHelperV2.getTypefaceOnBoarding( getContext() );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate( resLayoutId, container, false );

        toolBarSpacer = (LinearLayout) view.findViewById( R.id.toolBarSpacer );
        // The spacer's existing params are reused and only their height changes, in pixels; for
        // example, toolBarHeight 168 gives a 168-pixel gap and 0 collapses it.
        ViewGroup.LayoutParams params = toolBarSpacer.getLayoutParams();
        params.height = parentToolBarHeight;
        toolBarSpacer.setLayoutParams( params );

        txtMessage = (TextView) view.findViewById( R.id.txtMessage );
        txtMessage.setTypeface( typeface );

        skipOnBoarding = (Button) view.findViewById( R.id.skipOnBoarding );
        skipOnBoarding.setTypeface( typeface );
        
        if (isLastPage) {
            skipOnBoarding.setText( R.string.done );
        } else {
            skipOnBoarding.setText( R.string.skip_it );
        }

        skipOnBoarding.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBoarding_SinglePageFragment.this.popMeOffBackStack();
            }
        } );

        // Tapping the page background dismisses only on the last page; earlier pages ignore it, so
        // the button is the only way out there.
        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLastPage) {
                    OnBoarding_SinglePageFragment.this.popMeOffBackStack();
                }
            }
        } );

        return view;
    }

    @Override
    public boolean useParentContainerDefaultAnimation() {
        return false;
    }

}
