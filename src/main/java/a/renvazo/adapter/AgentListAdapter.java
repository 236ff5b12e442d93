/*
 * Feeds a list view from two parallel arrays, one of display texts and one of IDs, and draws each
 * row in a rounded-rectangle layout chosen by its position. The first row gets the top cap, the
 * last row the bottom cap, and the rest the center piece. The notifyDataSetChanged overload swaps
 * both arrays before refreshing.
 */
package a.renvazo.adapter;

import a.renvazo.bcaa.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AgentListAdapter extends BaseAdapter
{
	public static final int TYPE_NATIVE	= 0;
	public static final int TYPE_DIAL	= 1;
	public static final int TYPE_EMAIL	= 2;

	private LayoutInflater listContainer;
	
	private int[] agentID;
	private String[] agentInfo;
	
	public AgentListAdapter(Context context, String[] _agentInfo, int[] _agentID)
	{
		agentInfo = _agentInfo;
		agentID = _agentID;
		listContainer = LayoutInflater.from(context);
	}
	
	public int getCount()
	{
		// A null text array counts as an empty list.
		if (agentInfo == null)
			return 0;
		else
			return agentInfo.length;
	}
	
	public Object getItem(int position)
	{
		return agentInfo[position];
	}
	
	public long getItemId(int position)
	{
		// The ID array must be at least as long as the text array, or this throws for trailing
		// rows.
		return agentID[position];
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The passed convertView is never reused; a fresh row is inflated on each call. With three
		// items, rows 0, 1 and 2 get top, center and bottom; a single item gets only the top
		// layout, since position 0 is tested first.
		if (position == 0)
			convertView = listContainer.inflate(R.layout.list_round_rect_top, null);
		else if (position == getCount()-1)
			convertView = listContainer.inflate(R.layout.list_round_rect_bottom, null);
		else 
			convertView = listContainer.inflate(R.layout.list_round_rect_center, null);
		
		TextView textView = (TextView)convertView.findViewById(R.id.list_round_text);
		textView.setText(agentInfo[position]);
		
		return convertView;
	}

	public void notifyDataSetChanged(String[] _agentInfo, int[] _agentID)
	{
		// The given arrays are stored by reference, not copied.
		agentInfo	= _agentInfo;
		agentID		= _agentID;
		
		super.notifyDataSetChanged();
	}
}
