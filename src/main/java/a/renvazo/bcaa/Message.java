/*
 * Shows the notification inbox as a swipe list. When a push ID is known it starts a fetch; event
 * "100" binds the adapter, and event "300" removes the deleted row. The static messages vector is
 * shared state: tapping a row copies that entry's element 0 into MessageDetail.selectedMessageID
 * before switching screens. The swipe-button path also records the row in position, so the later
 * delete result knows which entry to drop.
 */
package a.renvazo.bcaa;

import a.renvazo.actions.DeleteMessageAction;
import a.renvazo.actions.GetMessageAction;
import a.renvazo.adapter.MessageSlideAdapater;
import a.renvazo.org.listener.OnAdapterItemClickListener;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.ui.MessageDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.roamer.slidelistview.SlideListView;

import java.util.Hashtable;
import java.util.Vector;

public class Message extends ApplicationNavigationActivity implements  AdapterView.OnItemClickListener,OnAdapterItemClickListener{

	/**
	 * Element 0 of each entry is the message ID. The vector is static, so its contents outlive
	 * this activity.
	 */
	public static Vector<String[]> messages=new Vector<String[]>();
	
	private SlideListView list;
	/**
	 * Row picked for deletion. It is set in onAdapterItemClick and read only when the "300" result
	 * arrives.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		createCustomNavigationBar(4, getString(R.string.TXT_TTL_MY_NOTIFICATION_INBOX));
		
		list=(SlideListView)findViewById(R.id.message_list);
		list.setAnimationTime(200);
		list.setSlideMode(SlideListView.SlideMode.RIGHT);
		list.setSlideLeftAction(SlideListView.SlideAction.SCROLL);
		list.setSlideRightAction(SlideListView.SlideAction.SCROLL);
		list.setOnItemClickListener(this);
		
		
		//get message
		if (Globals.EMPPushID == null || Globals.EMPPushID.equals("")) {
			TextView msg=(TextView)findViewById(R.id.message_warning);
			msg.setVisibility(View.VISIBLE);
		} else {
			showProcessBar();
			new GetMessageAction(this).start();
		}
	}
	
	@Override
	public void onHandleEvent(String what,Hashtable<String, String> obj) {
		if(what.equals("100")){
			if(list!=null)
				list.setAdapter(new MessageSlideAdapater(this, this));
			
			// An empty list after loading shows the same warning as a missing push ID.
			if(messages.size()==0){	
				TextView msg=(TextView)findViewById(R.id.message_warning);
				msg.setVisibility(View.VISIBLE);
			}
		}else if(what.equals("300")){
			
			// Uses the row stored when the dialog opened, not the dialog's own position argument,
			// which is a button index.
			messages.remove(position);
			((MessageSlideAdapater)list.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MessageDetail.selectedMessageID=Message.messages.elementAt(position)[0];
		setScreen(602);
	}

	@Override
	public void onAdapterItemClick(String what, int position) {
		this.position=position;
		MessageDetail.selectedMessageID=Message.messages.elementAt(position)[0];
		String buttons[]={getString(R.string.MSG_BTN_YES),getString(R.string.MSG_BTN_NO)};
		MessageDialog d=new MessageDialog(this, "1000", MessageDialog.STYLE_HORIZONTAL_2, getString(R.string.MSG_TTL_DELETE_NOTIFICATION), getString(R.string.MSG_TXT_DELETE_NOTIFICATION), buttons);
		d.setOnDialogListener(this);
		d.show();
	}
	
	@Override
	public void clickBackKey() {
		startScreenWithClean(4);
	}
	
	@Override
	public void onDialogClick(String what, int position, String value) {
		if(what.equals("1000")){
			// Only button index 1 starts the delete. The "300" tag given to the action is the code
			// onHandleEvent matches afterwards.
			if(position==1){
				showProcessBar();
				new DeleteMessageAction(this, "300").start();
			}
		}else{
			super.onDialogClick(what, position, value);
		}
	}

}
