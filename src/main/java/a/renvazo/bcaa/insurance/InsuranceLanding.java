/*
 * Shows the insurance landing screen, whose buttons are built from stored dynamic content under
 * key 401 and rebuilt on every resume. Event codes 100001 to 100003 refresh the content, the menu,
 * or both. A return to the foreground restarts SplashLaunchWithLoginedAction with argument 2.
 * Touches on the scroll view show or hide the up and down arrows according to the scroll position.
 */
package a.renvazo.bcaa.insurance;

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

public class InsuranceLanding extends ApplicationNavigationActivity implements View.OnTouchListener
{
	private LinearLayout scrollChild;
	private ScrollView scroll_home;
	private ImageView upArrow, downArrow;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_landing);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_INSURANCE));
		
		scrollChild = (LinearLayout) findViewById(R.id.insurance_scroll_child);
		
		scroll_home = (ScrollView) findViewById(R.id.insurance_scrollview);
		scroll_home.setOnTouchListener(this);
		
		upArrow = (ImageView) findViewById(R.id.insurance_up_arrow);
		downArrow = (ImageView) findViewById(R.id.insurance_down_arrow);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		createOrRefreshDynamicContent(false);
	}

	/**
	 * With showProcessBar false, the old buttons are removed before the new ones are added. With
	 * true, the existing buttons stay and new ones are appended. The DTO is closed once the
	 * buttons are built.
	 */
	public void createOrRefreshDynamicContent(boolean showProcessBar)
	{
		LinearLayout viewList = (LinearLayout) findViewById(R.id.insurance_dynamic_manager);
		
		if(!showProcessBar)
			viewList.removeAllViews();
		
		DynamicContentsDTO dynamicContentsDTO = new DynamicContentsDTO(this, "401");
		DynamicButtonTools.createDynamicButton(this, this, viewList, "401", dynamicContentsDTO.get(), true);		
		dynamicContentsDTO.close();
	}

	/**
	 * Dynamic buttons run their own action; other clicks go to the parent.
	 */
	@Override
	public void onClick(View v)
	{
		if(v instanceof DynamicButton)
        {
            DynamicButtonTools.actionDynamicButton(this, (DynamicButton)v);
        }
		else
            super.onClick(v);
	}

	/**
	 * Switch Response methods by differect ActionCode
	 */
	@Override
    public void onHandleEvent(String ACTION_CODE, Hashtable<String, String> params)
    { 
		if(ACTION_CODE.equals("100001"))
		{
			createOrRefreshDynamicContent(false);
		}
		else if(ACTION_CODE.equals("100002"))
        {
            createDynamicMenu();
        }     
		else if(ACTION_CODE.equals("100003"))
        {
			createOrRefreshDynamicContent(false);
            createDynamicMenu();
        }
    }
	
	@Override
    public void onForeground()
    {
        new SplashLaunchWithLoginedAction(this).start(2);
    }
	
	@Override
	public boolean onTouch(View view, MotionEvent ev) 
	{
		// The arrows update on touch rather than on scroll, so they reflect the position at the
		// moment of the touch.
		if(view == scroll_home)
		{
			if(scroll_home.getScrollY() == 0)
				upArrow.setVisibility(View.INVISIBLE);
			else
				upArrow.setVisibility(View.VISIBLE);
			
			// The down arrow hides when the visible bottom meets the content bottom. For example,
			// scrollY 300 plus a visible height of 500 equals a child height of 800.
			if((scroll_home.getScrollY()+scroll_home.getMeasuredHeight()) == scrollChild.getMeasuredHeight())
				downArrow.setVisibility(View.INVISIBLE);
			else
				downArrow.setVisibility(View.VISIBLE);
		}
			
		// Returning false leaves the touch to the ScrollView, so scrolling still works.
		return false;
	}
}
