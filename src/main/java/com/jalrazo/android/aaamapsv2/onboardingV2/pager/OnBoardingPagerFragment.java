/*
 * Base for the onboarding pagers. onCreate reads the parent toolbar height from the arguments.
 * onCreateView inflates a layout holding a view pager and a page indicator sized to
 * getFragmentCount. onViewCreated attaches an adapter that forwards every page, count and title
 * request to the subclass's abstract methods. Pages reach back through OnBoardingCallback, and
 * closeMe pops this fragment off the back stack.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2.pager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.view.control.AAAViewPager;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controlsv2.rd.PageIndicatorView;
import com.jalrazo.android.aaamapsv2.onboardingV2.OnBoardingCallback;

public abstract class OnBoardingPagerFragment extends ContainedFragment  implements OnBoardingCallback
{
    /**
     * Key shared with subclasses' newInstance methods for passing the toolbar height through the
     * arguments.
     */
    protected static final String PARENT_TOOLBAR_HEIGHT= "PARENT_TOOLBAR_HEIGHT";

    protected RelativeLayout parentRelativeLayout;
    protected AAAViewPager onBoardingPager;
    protected OnBoardingPagerAdapter onBoardingPagerAdapter;
    protected PageIndicatorView pageIndicatorView;
    /**
     * Set in onCreate, so it is ready before the adapter asks subclasses for pages in
     * onViewCreated or later.
     */
    protected int parentToolBarHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments. Each shown subclass newInstance stores the height before returning.
        parentToolBarHeight = getArguments().getInt(PARENT_TOOLBAR_HEIGHT,0);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        parentRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_onboarding_pager, container, false);
        // The inflated fragment_onboarding_pager layout must contain onBoardingPager and
        // pageIndicatorView, or the casts and calls below fail.
        onBoardingPager = (AAAViewPager)parentRelativeLayout.findViewById(R.id.onBoardingPager);

        pageIndicatorView = (PageIndicatorView) parentRelativeLayout.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setCount(getFragmentCount());

        return parentRelativeLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A child fragment manager keeps the page fragments owned by this fragment rather than by
        // the activity.
        onBoardingPagerAdapter = new OnBoardingPagerAdapter(getChildFragmentManager());
        onBoardingPager.setAdapter( onBoardingPagerAdapter );
        // A limit equal to the page count (2 or 3 here) keeps every page alive once built, so
        // swiping back does not destroy pages.
        onBoardingPager.setOffscreenPageLimit( getFragmentCount() );
    }

    @Override
    public void closeMe()
    {
        // Called by a page's skip or done button, or by a tap on the last page, to remove the
        // whole pager.
        popMeOffBackStack();
    }

    protected abstract int getFragmentCount();
    protected abstract Fragment getFragment(int position);
    protected abstract String getFragmentTitle(int position);

    /**
     * FragmentPagerAdapter only calls getItem for a position with no fragment already held by the
     * manager, so subclasses' getFragment is the single place pages are created.
     */
    public class OnBoardingPagerAdapter extends FragmentPagerAdapter
    {
        public OnBoardingPagerAdapter(FragmentManager fm) {
            super( fm );
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns whatever the subclass builds, including null for an out-of-range position.
            return OnBoardingPagerFragment.this.getFragment(position);
        }

        @Override
        public int getCount() {
            return OnBoardingPagerFragment.this.getFragmentCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every shown subclass returns null, so pages have no titles.
            return OnBoardingPagerFragment.this.getFragmentTitle(position);
        }
    }
}
