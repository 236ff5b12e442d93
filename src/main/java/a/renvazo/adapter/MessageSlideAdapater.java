package a.renvazo.adapter;

import a.renvazo.bcaa.Message;
import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnAdapterItemClickListener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.roamer.slidelistview.SlideBaseAdapter;

/**
 * Swipeable message list backed by the static Message.messages; each row has more and delete
 * actions behind it.
 */
public class MessageSlideAdapater extends SlideBaseAdapter implements View.OnClickListener {
	
	private OnAdapterItemClickListener listener;
	
	public MessageSlideAdapater(Context context, OnAdapterItemClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public int getCount()
	{
		// The count is read live from the shared store, so changes there appear only after
		// notifyDataSetChanged.
		return Message.messages.size();
	}
	
	@Override
	public Object getItem(int paramInt) {
		return  null;
	}

	@Override
	public long getItemId(int paramInt) {
		return 0;
	}

	@Override
	public int getFrontViewId(int position) {
		return R.layout.list_message;
	}

	@Override
	public int getLeftBackViewId(int position) {
		return R.layout.slide_more;
	}

	@Override
	public int getRightBackViewId(int position) {
		return R.layout.slide_delete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = createConvertView(position);
		// Message fields used here: index 1 is the body, 2 the date, 4 the title, 5 the read flag
		// ("1" means read).
		String[] msg = Message.messages.elementAt(position);
		// The background is only set for read messages and never reset, so a recycled row can keep
		// the read background after showing an unread message.
		if(msg[5].equals("1")){
			((LinearLayout) convertView.findViewById(R.id.layout_message_summary)).setBackgroundResource(R.drawable.message_center_read_background_normal);
		}
		((TextView) convertView.findViewById(R.id.message_list_date)).setText(msg[2]);
		((TextView) convertView.findViewById(R.id.message_list_title)).setText(msg[4]);
		((TextView) convertView.findViewById(R.id.message_list_message)).setText(msg[1]);
		
		ImageView delete = (ImageView) convertView.findViewById(R.id.slide_delete);
		// The row position is kept as a string tag so onClick can tell which message's delete was
		// tapped.
		delete.setTag(String.valueOf(position));
		delete.setOnClickListener(this);
		
		return convertView;
	}
	
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (listener == null) return;
		String position = (String) v.getTag();
		// The key passed to the listener is "TripsSlideListAdapter", not this class name;
		// listeners must match that string.
		listener.onAdapterItemClick("TripsSlideListAdapter", Integer.parseInt(position));
	}
}
