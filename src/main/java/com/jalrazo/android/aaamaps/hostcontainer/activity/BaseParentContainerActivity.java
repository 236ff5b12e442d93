package com.jalrazo.android.aaamaps.hostcontainer.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamapsv2.R;

/**
 * Hosts ContainedFragments in three areas: a toolbar area, an onboarding area and a child area.
 * Child and onboarding fragments go on the back stack under their tag; back-stack names decide
 * which area is shown.
 */
public abstract class BaseParentContainerActivity extends AppCompatActivity implements ParentContainerCallback {

    public static final String CHILD_FRAGMENTS_SHOWN = "CHILD_FRAGMENTS_SHOWN";
    public static final String NO_CHILD_FRAGMENTS_SHOWN = "NO_CHILD_FRAGMENTS_SHOWN";
    public static int START_REQUEST_CODE = 999;
    public static int KILL_ALL_RESULT_CODE = 666;

    FrameLayout childFragmentContainer;
    FrameLayout onboardingFragmentContainer;
    LinearLayout hostToolbarFragmentContainer;
    FragmentManager fragmentManager;

    protected String lastHostToolbarFragmentTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        // Fragments are set up in onPostCreate rather than onCreate, so the subclass has set its
        // content view by then and the container getters can find their views.
        initFragments();
    }

    public boolean hasCustomToolbar(){
        boolean exists = lastHostToolbarFragmentTag != null;
        return exists;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The topmost back-stack fragment gets first chance at a Back key press; only
        // when it declines does the activity's default handling run.
        boolean topActionConsumed = keyCode == KeyEvent.KEYCODE_BACK && this.notifyTopFragmentBackPressed();
        if(topActionConsumed){
            return topActionConsumed;
        }
        else{
            return super.onKeyDown(keyCode, event);
        }
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        // This listener is registered before the container fields are set, so it checks them for
        // null. The field values change the visibility when the back stack next changes.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                try{
                    if(fragmentManager != null) {
                        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                        if (backStackEntryCount > 0) {
                            boolean onBoardFragmentFound = false;
                            boolean childFragmentFound = false;
                            for (int i = 0; i < backStackEntryCount; i++) {
                                FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
                                if (backStackEntry != null && backStackEntry.getName() != null) {
                                    // Entries whose name contains "OnBoarding_" count as
                                    // onboarding; every other named entry counts as a child.
                                    // Entries without a name count as neither.
                                    if (backStackEntry.getName().contains("OnBoarding_")) {
                                        onBoardFragmentFound = true;
                                    } else {
                                        childFragmentFound = true;
                                    }
                                    if (onBoardFragmentFound && childFragmentFound) {
                                        break;
                                    }
                                }
                            }
                            if(onboardingFragmentContainer != null) {
                                if (onBoardFragmentFound) {
                                    onboardingFragmentContainer.setVisibility(View.VISIBLE);
                                } else {
                                    onboardingFragmentContainer.setVisibility(View.GONE);
                                }
                            }
                            if(childFragmentContainer != null) {
                                if (childFragmentFound) {
                                    childFragmentContainer.setVisibility(View.VISIBLE);
                                    // Subclasses are told on every back-stack change, so they can
                                    // receive the same notice repeatedly.
                                    onNotify(CHILD_FRAGMENTS_SHOWN);
                                } else {
                                    childFragmentContainer.setVisibility(View.GONE);
                                    onNotify(NO_CHILD_FRAGMENTS_SHOWN);
                                }
                            }
                        } else {
                            // Main Activity Screen (no child fragments)
                            if(childFragmentContainer != null) {
                                childFragmentContainer.setVisibility(View.GONE);
                                onNotify(NO_CHILD_FRAGMENTS_SHOWN);
                            }
                            if(onboardingFragmentContainer != null) {
                                onboardingFragmentContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Subclasses return null for any area they lack; each operation below then does nothing
        // for that area.
        childFragmentContainer = getChildFragmentContainer();
        onboardingFragmentContainer = getOnboardingFragmentContainer();
        hostToolbarFragmentContainer = getHostToolbarFragmentContainer();
        if(hostToolbarFragmentContainer != null) {
            ContainedFragment toolbarFragment = loadHostToolbarFragment();
            if (toolbarFragment != null) {
                addHostToolbarFragment(toolbarFragment, "hostToolbarFragment");
            }
        }
    }

    protected boolean notifyTopFragmentBackPressed(){
        try {
            if (fragmentManager != null) {
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                if (backStackEntryCount > 0) {
                    FragmentManager.BackStackEntry topEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
                    // The back-stack entry name is used as the fragment tag, so this works only if
                    // fragments were added with matching tag and entry names, as the add methods
                    // here do. A missing or non-ContainedFragment fragment throws, is caught, and
                    // counts as not consumed.
                    ContainedFragment topfrag = (ContainedFragment) fragmentManager.findFragmentByTag(topEntry.getName());
                    boolean consumedBack = topfrag.onBackAction();
                    return consumedBack;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    protected FrameLayout getChildFragmentContainer(){
        return null;
    }
    protected FrameLayout getOnboardingFragmentContainer(){
        return null;
    }
    protected abstract LinearLayout getHostToolbarFragmentContainer();

    protected ContainedFragment loadHostToolbarFragment(){
        return null;
    }

    protected void addHostToolbarFragment(@NonNull ContainedFragment newFragment, @NonNull String tag){
        if(hostToolbarFragmentContainer != null && fragmentManager != null) {
            try {
                // The tag is recorded before the commit, so hasCustomToolbar reports true even if
                // the transaction then fails.
                lastHostToolbarFragmentTag = tag;
                hostToolbarFragmentContainer.setVisibility(View.VISIBLE);
                FragmentTransaction ac = fragmentManager.beginTransaction();
                ac.replace(hostToolbarFragmentContainer.getId(), newFragment, lastHostToolbarFragmentTag);
                ac.commit();
                // Runs the commit at once, so the toolbar fragment is in place when this returns.
                // It must not be called while the manager is already executing transactions.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void removeHostToolbarFragment(){
        if(lastHostToolbarFragmentTag != null && hostToolbarFragmentContainer != null && fragmentManager != null) {
            try {
                Fragment frag =  getSupportFragmentManager().findFragmentByTag(lastHostToolbarFragmentTag);
                if(frag != null) {
                    FragmentTransaction ac = fragmentManager.beginTransaction();
                    ac.remove(frag);
                    ac.commit();
                    fragmentManager.executePendingTransactions();
                    // The toolbar area is hidden only when a fragment with the last tag was found;
                    // lastHostToolbarFragmentTag is not cleared, so hasCustomToolbar stays true.
                    hostToolbarFragmentContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sub-classes implement this to handle a one-way Bundle message.
     * @param message Bundle of message information
     */
    @Override
    public abstract void onDataBundleMessage(Bundle message);

    /**
     * This method is to issue notices from the Fragments to parent containers for informational purposes.
     * Sub-classes can override and parse the data notice sent from container contained fragments.
     * @param message notice text
     */
    @Override
    public abstract void onNotify(String message);

    /**
     * Sends the intent as a local broadcast after a short delay.
     *
     * @param intent Bundle/Intent of message information
     */
    public void sendMessageBundleBroadcastBase(@NonNull final Intent intent){
        // Posted 100 ms later on the looper of the calling thread, so the caller must have a
        // Looper, and receivers registered within that window still get the broadcast.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }, 100);
    }

    /**
     * Sends the bundle as a local broadcast for the given action after a short delay.
     *
     * @param intentFilterString action of the broadcast intent
     * @param messageBundle Bundle of message information
     */
    public void sendMessageBundleBroadcastBase(@NonNull final String intentFilterString, @NonNull final Bundle messageBundle){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(intentFilterString);
                intent.putExtras(messageBundle);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }, 100);
    }

    /**
     * Base implementation of the ParentContainerCallback requests for methods to process mutations to the focus host (current) view layout.
     * @param onboardFragment Fragment to be added to the parent container view layout.
     * @param tag fragment tag and back stack entry name
     */
    @Override
    public void addOnboardingBackFragment(@NonNull ContainedFragment onboardFragment, @NonNull String tag){
        if(onboardingFragmentContainer != null && fragmentManager != null) {
            try {
                FragmentTransaction ac = fragmentManager.beginTransaction();
                if (shouldAnimateOnAdd()) {
                    ac.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                }
                ac.add(onboardingFragmentContainer.getId(), onboardFragment, tag);
                // The tag doubles as the back-stack name; the back-stack listener looks for
                // "OnBoarding_" in that name to show the onboarding area.
                ac.addToBackStack(tag);
                ac.commit();
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean shouldAnimateOnAdd(){
        return false;
    }

    @Override
    public boolean shouldAnimateOnPop(){
        return false;
    }

    /**
     * Base implementation of the ParentContainerCallback requests for methods to process mutations to the focus host (current) view layout.
     * @param childFragment Fragment to be added to the parent container view layout.
     * @param tag fragment tag and back stack entry name
     */
    @Override
    public void addChildBackFragment(@NonNull ContainedFragment childFragment, @NonNull String tag){
        if(childFragmentContainer != null && fragmentManager != null) {
            try {
                    FragmentTransaction ac = fragmentManager.beginTransaction();
                    // Animation needs both the fragment's agreement and the container's
                    // shouldAnimateOnAdd, which is false by default, so no animation is used
                    // unless a subclass enables it.
                    if(childFragment.useParentContainerDefaultAnimation() && shouldAnimateOnAdd()) {
                        ac.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                    }
                    ac.add(childFragmentContainer.getId(), childFragment, tag);
                    ac.addToBackStack(tag);
                    ac.commit();
                    fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Base implementation of the ParentContainerCallback requests for methods to process mutations to the focus host (current) view layout.
     * @param childFragment Fragment to be added to the parent container view layout.
     * @param tag fragment tag and back stack entry name
     * @param animated True if the add should include an animated transition (slide, fade, etc.), false otherwise.
     */
    @Override
    public void addChildBackFragment(@NonNull ContainedFragment childFragment, @NonNull String tag, boolean animated){
        if(childFragmentContainer != null && fragmentManager != null) {
            try {
                FragmentTransaction ac = fragmentManager.beginTransaction();
                if(animated && childFragment.useParentContainerDefaultAnimation() && shouldAnimateOnAdd()) {
                    ac.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
                }
                ac.add(childFragmentContainer.getId(), childFragment, tag);
                ac.addToBackStack(tag);
                ac.commit();
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Base implementation of the ParentContainerCallback requests for methods to process mutations to the focus host (current) view layout.
     * @param fragManager manager whose back stack is popped
     * @param menuView view slid out before popping when animated
     * @param figuresEntireBackstackWithoutBackOption name of the back stack entry to pop to
     * @param method_FLAG flags passed to popBackStack
     * @param animated True if the menuView is not null and the pop should include an animated transition (slide, fade, etc.), false otherwise.
     */
    @Override
    public void popChildFromBackStack(@NonNull final FragmentManager fragManager, @NonNull final View menuView, @NonNull final String figuresEntireBackstackWithoutBackOption, final int method_FLAG, boolean animated){
        // When animation is requested but shouldAnimateOnPop is false, the pop happens at once
        // without the slide.
        if(animated && shouldAnimateOnPop()) {
            if (fragManager != null && menuView != null){
                // Slides the view down by its own height over 700 ms and pops only when the
                // animation ends. If the animation is cancelled, onAnimationEnd still runs for
                // Android animators, so the pop still happens.
                menuView.animate().translationYBy(menuView.getHeight()).setDuration(700).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        try {
                            if (menuView != null && fragManager != null) {
                                menuView.setVisibility(View.INVISIBLE);
                                fragManager.popBackStack(figuresEntireBackstackWithoutBackOption, method_FLAG);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }
                });
            }
        }else if(fragManager != null) {
            try {
                fragManager.popBackStack(figuresEntireBackstackWithoutBackOption, method_FLAG);
            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Base implementation of the ParentContainerCallback requests for methods to process mutations to the focus host (current) view layout.
     */
    @Override
    public void clearAllChildFragments(){
        try {
            if (fragmentManager != null) {
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                if (backStackEntryCount > 0) {
                    try{
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, onboarding
                        // ones included. The pop is asynchronous, so the stack is still full when
                        // this returns.
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getFragmentTagName(@NonNull Class fragmentClass) {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // The suffix is the current back-stack depth, e.g. a third fragment of class MapFragment
        // gets "MapFragment_2". Two tags asked for before either fragment is added get the same
        // name.
        String tagName = fragmentClass.getSimpleName() + "_" + backStackCount;
        return tagName;
    }

    protected boolean hasChildFragments(){
        boolean hasChildren = false;
        try {
            if(fragmentManager != null) {
                int backStackEntryCount = fragmentManager.getBackStackEntryCount();
                if (backStackEntryCount > 0) {
                    hasChildren = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return hasChildren;
    }

    /**
     * Registers this container as the ParentContainerCallback of each attached ContainedFragment.
     *
     * @param fragment attached fragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof ContainedFragment) {
            ContainedFragment containedFragment = (ContainedFragment) fragment;
            // Each attached ContainedFragment gets this activity as its callback, so fragments
            // recreated by the system are linked again as well.
            containedFragment.setParentContainerCallback(this);
        }
    }

    @Override
    public void closeEntireApp(){
        // Setting KILL_ALL_RESULT_CODE lets the activity that started this one finish as well in
        // onActivityResult, so the whole chain closes step by step.
        this.setResult(KILL_ALL_RESULT_CODE);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == KILL_ALL_RESULT_CODE){
            closeEntireApp();
        }
    }
}
