/*
 * Serves a ViewPager with pages held as an ordered list of ready-made views. Each page object is
 * the View itself, so instantiateItem attaches the stored view and isViewFromObject compares by
 * identity. Pages are inserted through addView and dropped through removeView, which resets the
 * pager so it rebuilds from the shortened list.
 */
package a.renvazo.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MainPagerAdapter extends PagerAdapter {
	private ArrayList<View> viewList = new ArrayList<View>();
	
	@Override
	public int getCount() {
		return viewList.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view from the container; it stays in the list for later reuse.
		container.removeView(viewList.get(position));
	}
	
	@Override
	public int getItemPosition(Object object) {
		return viewList.indexOf(object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = viewList.get(position);
		container.addView(v);
		return v;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public int addView(View v) {
		return addView(v, viewList.size());
	}
	
	public int addView(View v, int position) {
		// Inserting shifts every later page one place to the right.
		viewList.add(position, v);
		notifyDataSetChanged();
		return position;
	}
	
	public int removeView(ViewPager pager, View v) {
		// The view must be in the list, since a missing view yields index -1 for the removal.
		return removeView(pager, viewList.indexOf(v));
	}
	
	public int removeView(ViewPager pager, int position) {
		// The adapter is detached before the removal and attached again after it, so the pager
		// discards its old pages and rebuilds them from the current list.
		pager.setAdapter(null);
		viewList.remove(position);
		pager.setAdapter(this);
		return position;	
	}

	public View getView(int position) {
		return viewList.get(position);
	}
}
