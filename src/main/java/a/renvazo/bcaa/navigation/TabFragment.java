/*
 * Base for the tab screens: it builds its view once through loadUI and reuses it on later
 * onCreateView calls, and it registers itself with the host TabController on resume so that
 * activity events reach it.
 */
package a.renvazo.bcaa.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Hashtable;

public class TabFragment extends Fragment {
	
	/**
	 * When false, onDetach drops rootView so the next onCreateView calls loadUI again; the
	 * no-argument constructor sets it true.
	 */
	protected boolean cacheView;
	protected View rootView;
	
	public TabFragment(boolean cache) {
		this.cacheView = cache;
	}
	
	
	public TabFragment() {
		this.cacheView = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// loadUI must assign rootView. A cached view is first removed from its old parent, because
		// a View that still has a parent cannot be added to another container.
		if(rootView == null) {
			loadUI(inflater, container);
		} else {
			ViewGroup vg = (ViewGroup) rootView.getParent();
			if (vg != null) {
			    vg.removeView(rootView);
			}
		}
		return rootView;
	}
	
	protected void loadUI(LayoutInflater inflater, ViewGroup container) {
		
	}
	
	/**
	 * Like onResume, this casts the host activity to TabController, so it must run inside one.
	 */
	public void clickBack() {
		((TabController) getActivity()).clickBackKey();	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((TabController) getActivity()).setLastTabFragment(this);
	}
	
	public void onGPSLocation(double latitude, double longitude) {
		// implemented by sub classes
	}
	
	public void onHandleEvent(String key, Hashtable<String, String> data) {
		// implemented by sub classes
	}
	
	@Override
	public void onDetach() {
		if(!cacheView) {
			rootView = null;
		}
		super.onDetach();
	}
}
