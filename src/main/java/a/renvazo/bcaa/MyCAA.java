/*
 * Builds the account home screen from dynamic content stored under section "501", rebuilding it on
 * each resume and on refresh events. A touch listener on the scroll view shows or hides up and
 * down arrows depending on whether the view can scroll further that way. Clicks on generated
 * DynamicButton views are handed to DynamicButtonTools; all other clicks go to the base class.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.SplashLaunchWithLoginedAction;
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

public class MyCAA extends ApplicationNavigationActivity implements View.OnTouchListener {
	private LinearLayout scrollChild;
	private ScrollView scroll_home;
	private ImageView upArrow;
	private ImageView downArrow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_caa);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MY_CAA));
		this.scrollChild = (LinearLayout) findViewById(R.id.mycaa_scroll_child);
		this.scroll_home = (ScrollView) findViewById(R.id.mycaa_scrollview);
		this.scroll_home.setOnTouchListener(this);
		this.upArrow = (ImageView)findViewById(R.id.mycaa_up_arrow);
		this.downArrow = (ImageView)findViewById(R.id.mycaa_down_arrow);
	}

	@Override
	protected void onResume() {
		super.onResume();
		createOrRefreshDynamicContent(false);
	}

	/**
	 * Loads section "501" rows from the content store, builds buttons into the container, then
	 * closes the store. A false isRefresh clears the container first, so repeated resumes do not
	 * stack duplicate buttons; true leaves existing views in place.
	 */
	public void createOrRefreshDynamicContent(boolean isRefresh) {
    	LinearLayout container=(LinearLayout) findViewById(R.id.my_caa_dynamic_manager);
    	
    	//Remove all
    	if(!isRefresh){
    		container.removeAllViews();
    	}
    	DynamicContentsDTO db=new DynamicContentsDTO(this,"501");
    	DynamicButtonTools.createDynamicButton(this, this, container, "501", db.get(), true);
    	db.close();
	}

	
	@Override
	public void onClick(View v) {
		if(v instanceof DynamicButton){
	    	DynamicButton btn=(DynamicButton) v;
	    	DynamicButtonTools.actionDynamicButton(this, btn);
	    }else{
	    	super.onClick(v);
	    }
	}
	
	@Override
	public void onHandleEvent(String what, Hashtable<String, String> obj) {
		// Event "100001" rebuilds the content, "100002" rebuilds the menu, and "100003" does both.
		if(what.equals("100001")){
			createOrRefreshDynamicContent(false);
		}
		if(what.equals("100002")){
			createDynamicMenu();
		}
		if(what.equals("100003")){
			createOrRefreshDynamicContent(false);
			createDynamicMenu();
		}
	}

	@Override
	public void onForeground() {
		new SplashLaunchWithLoginedAction(this).start(2);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == scroll_home) {
			// A scroll offset of 0 means the top is reached, so the up arrow is hidden.
			if(scroll_home.getScrollY() == 0) {
				upArrow.setVisibility(View.INVISIBLE);
			} else {
				upArrow.setVisibility(View.VISIBLE);
			}
			// The bottom is reached when offset plus viewport height equals content height. For
			// example, content 1200 with a viewport of 800 hides the arrow at offset 400. The
			// arrows only update when a touch event arrives.
			if ((scroll_home.getScrollY()+scroll_home.getMeasuredHeight()) == scrollChild.getMeasuredHeight()) {
				downArrow.setVisibility(View.INVISIBLE);
			} else {
				downArrow.setVisibility(View.VISIBLE);
			}
		}
		// Returning false leaves the event unconsumed, so the ScrollView still scrolls.
		return false;
	}
}
