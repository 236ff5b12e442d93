/*
 * Shows the agents saved in AgentDTO, which are read once in onCreate. When the stored data is
 * non-null, a spinner lists a prompt followed by each agent's name, and a list view shows the
 * chosen agent's non-empty fields, each tagged with a style code. Tapping a row opens screen 508
 * in edit mode, dials the number or starts an email, depending on that code. Static fields keep
 * the spinner position across visits until clickBackKey resets them.
 */
package a.renvazo.bcaa.more;

import a.renvazo.adapter.AgentListAdapter;
import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.AgentDTO;
import a.renvazo.org.tools.PhoneTools;
import a.renvazo.org.ui.MessageDialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyAgents extends ApplicationNavigationActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{
	
	/**
	 * Row style codes, compared against the adapter's item id in onItemClick; MY_AGENT_ID doubles
	 * as the index of the id column.
	 */
	private static final int MY_AGENT_ID = 0;
	private static final int PHONE = 1;
	private static final int EMAIL = 2;
	/**
	 * Keys for the edit parameters; each one is the text form of the agentsInfo column it carries.
	 */
	private static final String MY_AGENT_SAVE = "0";
	private static final String MY_AGENT_NAME = "1";
	private static final String MY_AGENT_TITLE = "2";
	private static final String MY_AGENT_PHONE = "3";
	private static final String MY_AGENT_MOBILE = "4";
	private static final String MY_AGENT_EMAIL = "5";
	
	/**
	 * Spinner position restored in onResume; 1 is the first agent, because 0 is the prompt.
	 */
	public static int selectedSpinnerIndex = 1;
	
	private TextView lblAgentOr;
	private Button add;
	private TextView lblAgentSelecte;

	private LinearLayout saved;
	private Spinner select;
	private ListView detail;

	private String[][] agentsInfo;

	/**
	 * Read in onResume and cleared in clickBackKey.
	 */
	public static boolean isAgentDeleted;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_agents);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MY_CAA_AGENTS));

		// get all my agents
		AgentDTO agentDTO = new AgentDTO(this);
		// Each row is one agent: id, name, title, phone, mobile and email, in the order used by
		// the edit parameters. A null result leaves select null, so onResume then does nothing.
		agentsInfo = agentDTO.get();
		agentDTO.close();

		this.add = (Button) findViewById(R.id.agent_add);
		add.setOnClickListener(this);

		this.lblAgentOr = (TextView) findViewById(R.id.agent_lbl_or);
		this.lblAgentSelecte = (TextView) findViewById(R.id.agent_lbl_selecte);
		this.saved = (LinearLayout) findViewById(R.id.agent_saved);
		if (agentsInfo != null) {

			saved.setVisibility(View.VISIBLE);
			lblAgentOr.setVisibility(View.VISIBLE);
			lblAgentSelecte.setVisibility(View.VISIBLE);

			// create the select drop-drow menu list
			ArrayList<String> list = new ArrayList<String>();
			list.add(getString(R.string.TXT_LBL_VIEW_SAVED_AGENTS));
			for (int i = 0; i < agentsInfo.length; i++)
				list.add(agentsInfo[i][1]);

			select = (Spinner) findViewById(R.id.agent_select);
			select.setVisibility(View.VISIBLE);
			select.setAdapter(new BasicSpinnerAdapter(this, list));
			select.setOnItemSelectedListener(this);
			// Starts on the first agent rather than on the prompt.
			select.setSelection(1);

			// create agent detail list view
			detail = (ListView) findViewById(R.id.agent_select_detail);
			detail.setOnItemClickListener(this);
			// Mode 0 creates the AgentListAdapter that later mode-1 calls cast and update, so this
			// call must come before any selection handling.
			createAgentDetail(0, 0);
		}
	}
	
	public void clickBackKey(){
		// Resets the shared state so the next visit starts at the first agent.
		selectedSpinnerIndex = 1;
		isAgentDeleted = false;
		super.clickBackKey();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(select != null) {
			// Spinner positions run from 0 to agentsInfo.length. With 3 agents, index 3 is still
			// valid, since it is the last agent, while 4 falls back to 1. agentsInfo is not
			// reloaded here.
			if(isAgentDeleted && selectedSpinnerIndex < agentsInfo.length) {
				select.setSelection(selectedSpinnerIndex);
				return;
			}
			if(isAgentDeleted && selectedSpinnerIndex == agentsInfo.length) {
				select.setSelection(selectedSpinnerIndex);
				return;
			}
			if(isAgentDeleted && selectedSpinnerIndex > agentsInfo.length) {
				selectedSpinnerIndex = 1;
				select.setSelection(selectedSpinnerIndex);
			}
			else
				select.setSelection(selectedSpinnerIndex);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == add) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("mode", "add");
			setScreen(508, params);
		} else
			super.onClick(v);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
		// The prompt at position 0 gives index -1, which clears the detail list.
		selectedSpinnerIndex = position;
		createAgentDetail(position - 1, 1);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/*
	 * fill my-agent-list with agent info
	 */
	private void createAgentDetail(int index, int listViewMode) {
		String[] list = null;
		int[] style = null;
		if (index >= 0) {
			// Arrays get 3 slots, plus a fourth when the mobile column (4) is non-empty. The loop
			// below fills them with the non-empty columns from index 2 onward.
			int counter = agentsInfo[index][4].equals("") ? 3 : 4;
			list = new String[counter];
			style = new int[counter];
			int count = 0;
			for (int i = 0; i < agentsInfo[index].length; i++) // skip id and name, and empty fields
				if ((i != MY_AGENT_ID) && (i != 1) && !agentsInfo[index][i].equals("")) {
					list[count] = agentsInfo[index][i];
					// Title gets style 0, the last column (email) gets 2, and phone and mobile get
					// 1. For example, [id, name, title, phone, "", email] yields rows [title,
					// phone, email] with styles [0, 1, 2].
					if (i == 2)
						style[count] = 0;
					else if (i == agentsInfo[index].length - 1)
						style[count] = 2;
					else
						style[count] = 1;
					count++;
				}
		}
		
		if( listViewMode == 0 ) {
			detail.setAdapter(new AgentListAdapter(this, list, style));		
		}
		else {
			// Reuses the adapter built in onCreate and swaps its data instead of creating a new
			// one.
			AgentListAdapter agentListAdapter = (AgentListAdapter) detail.getAdapter();
			if( index < 0) {
				agentListAdapter.notifyDataSetChanged(null, null);
			}
			else {
				agentListAdapter.notifyDataSetChanged(list, style);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		AgentListAdapter adapter = (AgentListAdapter) detail.getAdapter();
		String info = (String) adapter.getItem(arg2);
		// The adapter's item id is read as the row's style code.
		int style = (int) adapter.getItemId(arg2);

		if (style == 0) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("mode", "edit");
			// The spinner position minus 1 gives the agentsInfo row, which offsets the prompt
			// entry.
			params.put(MY_AGENT_SAVE, agentsInfo[select.getSelectedItemPosition() - 1][0]);
			params.put(MY_AGENT_NAME, agentsInfo[select.getSelectedItemPosition() - 1][1]);
			params.put(MY_AGENT_TITLE, agentsInfo[select.getSelectedItemPosition() - 1][2]);
			params.put(MY_AGENT_PHONE, agentsInfo[select.getSelectedItemPosition() - 1][3]);
			params.put(MY_AGENT_MOBILE, agentsInfo[select.getSelectedItemPosition() - 1][4]);
			params.put(MY_AGENT_EMAIL, agentsInfo[select.getSelectedItemPosition() - 1][5]);
			setScreen(508, params);
		}

		else if (style == PHONE)
			PhoneTools.dial(this, info);
		else
			try {
				// An empty address does nothing. When no app can handle the mailto intent, the
				// catch below shows a dialog instead.
				if (style == EMAIL && info.length() > 0) {
					// Once user touches to begin to send an email.
					Intent send = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", info, null));
					send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.TXT_LBL_SETTINGS_SUBJECT));
					startActivity(send);
				}
			} catch (ActivityNotFoundException e) {
				String[] buttons = new String[1];
				buttons[0] = getResources().getString(R.string.MSG_BTN_DISMISS);
				new MessageDialog(MyAgents.this, "10000",
						MessageDialog.STYLE_HORIZONTAL_1, "Error",
						"Please set up an email client before proceeding", buttons)
						.show();
			}
	}
}
