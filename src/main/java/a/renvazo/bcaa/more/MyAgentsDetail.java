/*
 * Edits a single saved agent contact: in add mode it stores a new record, and in edit mode it
 * prefills the fields from intent extras and offers update or delete. Save, update and delete all
 * pass through check(), a confirmation dialog, or both, before reaching AgentDTO. Confirmed
 * choices come back through onDialogClick, which writes the record, logs the field values and
 * returns to the previous screen. The record is keyed by its creation time, held in the time field
 * between onCreate and the dialog callbacks.
 */
package a.renvazo.bcaa.more;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.AgentDTO;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.MessageDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAgentsDetail extends ApplicationNavigationActivity {
	

	/**
	 * Intent extra key whose value is TYPE_ADD or TYPE_EDIT; any value other than TYPE_EDIT leaves
	 * the screen in add layout.
	 */
	public static final String TYPE_MODE = "mode";
	public static final String TYPE_ADD = "add";
	public static final String TYPE_EDIT = "edit";
	
	private Button save, update, delete;
	private EditText title, name, phone1, phone2, email;
	
	private LinearLayout edit;
	/**
	 * time holds the create-time key of the record being edited; it is set only in edit mode, and
	 * delete and update use it to find the row.
	 */
	private String mode, time;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_agents_detail);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MY_CAA_AGENTS));
		
		mode = getIntent().getStringExtra(TYPE_MODE);
		title = (EditText) findViewById(R.id.agent_title);
		name = (EditText) findViewById(R.id.agent_name);
		phone1 = (EditText) findViewById(R.id.agent_number);
		phone2 = (EditText) findViewById(R.id.agent_second_number);
		email = (EditText) findViewById(R.id.agent_email);
		
		save = (Button) findViewById(R.id.agent_save);
		save.setOnClickListener(this);
		
		delete = (Button) findViewById(R.id.agent_delete);
		delete.setOnClickListener(this);
		
		update = (Button) findViewById(R.id.agent_update);
		update.setOnClickListener(this);
		
		edit = (LinearLayout) findViewById(R.id.agent_edit);
		
		// Edit mode swaps the save button for the update/delete row and fills the fields from
		// extras "0" to "5", which follow the same column order as the array written on save.
		if (mode.equals(TYPE_EDIT)) {
			save.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			
			time = getIntent().getStringExtra("0");
			title.setText(getIntent().getStringExtra("1"));
			name.setText(getIntent().getStringExtra("2"));
			phone1.setText(getIntent().getStringExtra("3"));
			phone2.setText(getIntent().getStringExtra("4"));
			email.setText(getIntent().getStringExtra("5"));
		}
	}
	
	public void onClick(View v) {
		if (v == save) {
			// check() shows its own dialog on the first invalid field, so a failed check just
			// leaves the user on the form.
			if (check()) {
				String[] data = new String[6];
				// Column 0 is the creation time in milliseconds, which becomes the record's key
				// for later update and delete.
				data[0] = String.valueOf(System.currentTimeMillis());
                data[1] = title.getText().toString().trim();
                data[2] = name.getText().toString().trim();
                data[3] = phone1.getText().toString().trim();
                data[4] = phone2.getText().toString().trim();
                data[5] = email.getText().toString().trim();
                
				// Each operation opens its own AgentDTO and closes it right after the single
				// write.
				AgentDTO dto = new AgentDTO(MyAgentsDetail.this);
				dto.add(data);
				dto.close();
				
				
				//adding for logging
				JSONObject obj = new JSONObject();
				 try {

					obj.put("Email", email.getText().toString().trim());
					
					obj.put("Name", name.getText().toString().trim());
					obj.put("PrimaryNumber", phone1.getText().toString().trim());
					obj.put("SecondaryNumber", phone2.getText().toString().trim());
					obj.put("Title", title.getText().toString().trim());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The encryption flag is true only when AppInfoTools.encrypt is "1", compared
				// without case.
				Logger.sendExtendedLogActivityWithEncryption(MyAgentsDetail.this, ""+ getScreenId(), "objectClicked", "nativeButton", "1101", "AddAgent", null, obj.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1") ? true : false, "staticButton");

				
				clickBackKey();
			}
		} else if (v == delete) {
			String[] btn = new String[2];
			btn[0] = getString(R.string.MSG_BTN_YES);
			btn[1] = getString(R.string.MSG_BTN_NO);
			// Dialog id "10000" is what onDialogClick matches to run the delete once the user
			// answers.
			MessageDialog dialog = new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_2,
					getString(R.string.MSG_TTL_DELETE_AGENT), getString(R.string.MSG_TXT_DELETE_AGENT), btn);
			dialog.setOnDialogListener(this);
			dialog.show();
		} else if (v == update) {
			// Update validates before asking, so the confirmation dialog only appears for valid
			// input.
			if (check()) {
				String[] btn = new String[2];
				btn[0] = getString(R.string.MSG_BTN_YES);
				btn[1] = getString(R.string.MSG_BTN_NO);
				MessageDialog dialog = new MessageDialog(this, "10001", MessageDialog.STYLE_HORIZONTAL_2,
						getString(R.string.MSG_TTL_UPDATE_AGENT), getString(R.string.MSG_TXT_UPDATE_AGENT), btn);
				dialog.setOnDialogListener(this);
				dialog.show();
			}
		} else {
			super.onClick(v);
		}
	}
	
	/**
	 * Handles the delete ("10000") and update ("10001") confirmations; index 1 is the answer that
	 * acts, and any other index just closes the dialog with no change. Unmatched ids go to the
	 * parent class.
	 */
	public void onDialogClick(String id, int index, String data) {
		if (id.equals("10000")) {
			if (index == 1) {
				AgentDTO dto = new AgentDTO(MyAgentsDetail.this);
				// Deletes every row whose CREATE_TIME column equals the time read from the intent
				// in edit mode.
				dto.delete(AgentDTO.CREATE_TIME, time);
				dto.close();
				//adding for logging
				JSONObject obj = new JSONObject();
				 try {

					obj.put("Email", email.getText().toString().trim());
					
					obj.put("Name", name.getText().toString().trim());
					obj.put("PrimaryNumber", phone1.getText().toString().trim());
					obj.put("SecondaryNumber", phone2.getText().toString().trim());
					obj.put("Title", title.getText().toString().trim());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Logger.sendExtendedLogActivityWithEncryption(MyAgentsDetail.this, ""+ getScreenId(), "objectClicked", "nativeButton", "1105", "DeleteAgent", null, obj.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1") ? true : false, "staticButton");

				// Static flag on MyAgents, set here before going back; update clears it again.
				MyAgents.isAgentDeleted = true;
				clickBackKey();
			}
		} else if (id.equals("10001")) {
			if (index == 1) {
				String[] data2 = new String[6];
				// The original create time is reused so the row keeps its key and the update
				// matches the same record it replaces.
				data2[0] = time;
                data2[1] = title.getText().toString().trim();
                data2[2] = name.getText().toString().trim();
                data2[3] = phone1.getText().toString().trim();
                data2[4] = phone2.getText().toString().trim();
                data2[5] = email.getText().toString().trim();
				
				AgentDTO dto = new AgentDTO(MyAgentsDetail.this);
				dto.update(data2, AgentDTO.CREATE_TIME, time);
				dto.close();
				
				//adding for logging
				JSONObject obj = new JSONObject();
				 try {

					obj.put("Email", email.getText().toString().trim());
					
					obj.put("Name", name.getText().toString().trim());
					obj.put("PrimaryNumber", phone1.getText().toString().trim());
					obj.put("SecondaryNumber", phone2.getText().toString().trim());
					obj.put("Title", title.getText().toString().trim());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Logger.sendExtendedLogActivityWithEncryption(MyAgentsDetail.this, ""+ getScreenId(), "objectClicked", "nativeButton", "1118", "UpdateAgent", null, obj.toString(), AppInfoTools.encrypt.equalsIgnoreCase("1") ? true : false, "staticButton");

				MyAgents.isAgentDeleted = false;
				clickBackKey();
			}
		} else {
			super.onDialogClick(id, index, data);
		}
	}
	
	/**
	 * Checks fields in order (title, name, primary number, secondary number, email) and stops at
	 * the first failure with a one-button dialog. For example, primary number "555123" passes the
	 * empty test but fails the length test (6 < 10) and shows the invalid-number dialog.
	 */
	private boolean check() {
		String number1 = phone1.getText().toString().trim();
		String number2 = phone2.getText().toString().trim();
	
		if (title.getText().toString().trim().equals("")) {
			String[] btn = new String[1];
			btn[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getString(R.string.MSG_TXT_SPECIFY_AGENT_TITLE), btn).show();
			return false;
		} else if (name.getText().toString().trim().equals("")) {
			String[] btn = new String[1];
			btn[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getString(R.string.MSG_TXT_SPECIFY_AGENT_NAME), btn).show();
			return false;
		} else if (number1.equals("")) {
			String[] btn = new String[1];
			btn[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getString(R.string.MSG_TXT_SPECIFY_AGENT_NUMBER), btn).show();
			return false;
		} else if (number1 == null || number1.length() < 10 || !ValidateTools.isPhoneNumberValidCheck(number1)) {
			String[] btn = new String[1];
			btn[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_AG_INVALID_NUMBER), getString(R.string.MSG_TXT_AG_INVALID_NUMBER), btn).show();
			return false;
		} else if (!number2.equals("") && (number2 == null || number2.length() < 10 || !ValidateTools.isPhoneNumberValidCheck(number2))) {
			String[] btn = new String[1];
			btn[0] = getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_AG_INVALID_NUMBER), getString(R.string.MSG_TXT_AG_INVALID_NUMBER), btn).show();
			return false;
		} else if (email.getText().toString().trim().equals("")) {
			String[] btn = new String[1];
			btn[0] =getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), getString(R.string.MSG_TXT_SPECIFY_AGENT_EMAIL), btn).show();
			return false;
		} else if (!ValidateTools.isEmailValidCheck(email.getText().toString().trim())) {
			String[] btn = new String[1];
			btn[0] =getString(R.string.MSG_BTN_DISMISS);
			new MessageDialog(this, "10000", MessageDialog.STYLE_HORIZONTAL_1,
					getString(R.string.MSG_TTL_INVALID_EMAIL), getString(R.string.MSG_TXT_INVALID_EMAIL), btn).show();
			return false;
		}
		
		return true;
	}
}
