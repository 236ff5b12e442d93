/*
 * Shows the rewards landing screen: a panel of dynamic buttons built from DynamicContentsDTO for
 * "301", with up and down arrows that follow the scroll position. onCreate inflates the
 * triptik_landing layout and caches the scroll view, its child and both arrows, which onTouch
 * reads later, so onCreate must run before any touch arrives. The button panel is rebuilt on every
 * onResume and on the refresh notification events. Taps on dynamic buttons are handed to
 * DynamicButtonTools.
 */
package a.renvazo.bcaa.navigation.rewards;

import a.renvazo.actions.SplashLaunchWithLoginedAction;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.DynamicContentsDTO;
import a.renvazo.org.tools.DynamicButtonTools;
import a.renvazo.org.ui.DynamicButton;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Hashtable;

public class RewardsLanding extends ApplicationNavigationActivity implements View.OnTouchListener {
    /* UI components */
    private LinearLayout scrollChild;
    private ScrollView scroll_home;
    private ImageView upArrow;
    private ImageView downArrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* Layout controller */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.triptik_landing);

        /* Header bar */
        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_CAA_REWARDS));

        scrollChild = (LinearLayout) this.findViewById(R.id.triptik_scroll_child);
        scroll_home = (ScrollView) this.findViewById(R.id.triptik_scrollview);
        // The listener is registered before the child and arrows are looked up, but all four
        // fields are set before onCreate returns and so before any touch can reach onTouch.
        scroll_home.setOnTouchListener(this);
        upArrow = (ImageView) this.findViewById(R.id.triptik_up_arrow);
        downArrow = (ImageView) this.findViewById(R.id.triptik_down_arrow);
    }

    /* Refresh */
    @Override
    protected void onResume() {
        super.onResume();

        // Passing false clears the panel before rebuilding, so each return to the screen replaces
        // the buttons instead of adding a second copy.
        this.createOrRefreshDynamicContent(false);
    }

    /* Create or refresh dynamic content */
    public void createOrRefreshDynamicContent(boolean endless) {
        LinearLayout trip_tik_button_panel = (LinearLayout) findViewById(R.id.triptik_dynamic_manager);
        if (!endless) {
            // Skipped when endless is true, so the new buttons are appended after the existing
            // ones.
            trip_tik_button_panel.removeAllViews();
        }

        DynamicContentsDTO contentsDTO = new DynamicContentsDTO(this, "301");
        DynamicButtonTools.createDynamicButton(this, this, trip_tik_button_panel, "301", contentsDTO.get(), true);
        // The DTO is closed only after createDynamicButton has used contentsDTO.get(), so the
        // content is read while the DTO is still open.
        contentsDTO.close();
    }

    /* Action handler */
    @Override
    public void onClick(View v) {
        if (v instanceof DynamicButton) {
            // Dynamic buttons are handled by DynamicButtonTools; every other view goes to the base
            // class handler.
            DynamicButtonTools.actionDynamicButton(this, (DynamicButton) v);
        }
        else super.onClick(v);
    }

    @Override
    public void onHandleEvent(String notificationEvent, Hashtable<String, String> data) {
        // The three codes are checked independently: 100003 runs both the content refresh and the
        // menu rebuild, and any other code is ignored.
        if (notificationEvent.equals("100001")) createOrRefreshDynamicContent(false);
        if (notificationEvent.equals("100002")) createDynamicMenu();
        if (notificationEvent.equals("100003"))
            {
                createOrRefreshDynamicContent(false);
                createDynamicMenu();
            }
    }

    @Override
    public void onForeground()
    {
        SplashLaunchWithLoginedAction splashLaunchWithLoginedAction = new SplashLaunchWithLoginedAction(this);
        splashLaunchWithLoginedAction.start(2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == scroll_home) {
            if (scroll_home.getScrollY() == 0) {
                upArrow.setVisibility(View.INVISIBLE);
            } else {
                upArrow.setVisibility(View.VISIBLE);
            }

            // Example: scrollY 300 with a 500-pixel viewport and an 800-pixel child sums to 800,
            // so the down arrow hides; any other sum shows it.
            if (scroll_home.getScrollY() + scroll_home.getMeasuredHeight() == scrollChild.getMeasuredHeight()) {
                downArrow.setVisibility(View.INVISIBLE);
            } else {
                downArrow.setVisibility(View.VISIBLE);
            }

        }

        // Returning false leaves the event unconsumed, so the ScrollView still scrolls; the arrows
        // reflect the scroll position at the moment the touch arrives.
        return false;
    }

}
