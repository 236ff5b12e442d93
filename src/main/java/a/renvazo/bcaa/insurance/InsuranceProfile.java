/*
 * Collects the claimant's personal details for a claim and stores them in ClaimTools. In onResume
 * the fields are filled from the claim already held in ClaimTools when a profile was saved, or
 * otherwise from the ProfileTools user profile. Text watchers hide each hint label once its field
 * has text, and keep the contact number in dashed form while it is typed. Next and Save both run
 * check, which validates the fields in a fixed order, shows a dialog for the first failure and,
 * only when all pass, hands the values to ClaimTools.addProfile. The claim mode from the launching
 * intent is stored in ClaimTools in onCreate and read back in onResume to choose between the Next
 * button and the Save/Cancel row.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class InsuranceProfile extends ApplicationNavigationActivity {

    private TextView txtEmail;
    private TextView txtCAANumber;
    private TextView txtPolicyNumber;
    private TextView txtFirstName;
    private TextView txtLastName;
    private TextView txtContactNumber;
    private TextView txtContactExt;
    private Button btnNext;
    private Button btnSave;
    private Button btnCancel;

    // Private variables
    private String mode;
    private TextView hintCAANumber;
    private TextView hintPolicyNumber;
    private TextView hintExt;

    /**
     * Set when the contact watcher asks for dashed formatting, and cleared once the text reaches
     * 12 characters. While it is set, the watcher ignores the nested change events caused by its
     * own edits.
     */
    private boolean formatting;

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_profile);

        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_MY_INFO).toUpperCase());

        txtCAANumber = (TextView) findViewById(R.id.txtCAANumber);
        txtCAANumber.setTypeface(null, Typeface.NORMAL);
        hintCAANumber = (TextView) findViewById(R.id.hintMembership);

        txtCAANumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint acts as a placeholder and shows only while the field is empty. The
                // policy number and extension watchers follow the same rule.
                if (s.length() != 0)
                    hintCAANumber.setVisibility(View.GONE);
                else
                    hintCAANumber.setVisibility(View.VISIBLE);
            }
        });

        txtPolicyNumber = (TextView) findViewById(R.id.txtPolicyNumber);
        txtPolicyNumber.setTypeface(null, Typeface.NORMAL);
        hintPolicyNumber = (TextView) findViewById(R.id.hintPolicyNumber);
        txtPolicyNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0)
                    hintPolicyNumber.setVisibility(View.GONE);
                else
                    hintPolicyNumber.setVisibility(View.VISIBLE);
            }
        });
        txtFirstName = (TextView) findViewById(R.id.txtFirstName);
        txtFirstName.setTypeface(null, Typeface.NORMAL);
        txtLastName = (TextView) findViewById(R.id.txtLastName);
        txtLastName.setTypeface(null, Typeface.NORMAL);
        txtContactNumber = (TextView) findViewById(R.id.txtContactNumber);
        txtContactNumber.setTypeface(null, Typeface.NORMAL);
        txtContactNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // formatNanpNumber edits s in place, which calls this watcher again. The flag
                // makes those nested calls do nothing until the dashed result reaches 12
                // characters, e.g. 6045551234 becomes 604-555-1234.
                if (formatting) {
                    if (s.toString().trim().length() == 12) {
                        formatting = false;
                    }
                } else {
                    String currentTxt = s.toString().trim();

                    // Ten characters, counted on the untrimmed text, is the point where formatting
                    // is applied.
                    if (s.length() == 10) {
                        formatting = true;
                        PhoneNumberUtils.formatNanpNumber(s);
                    } else if (s.length() < 12 && currentTxt.indexOf("-") > 0) {
                        // Deleting from a dashed number leaves it shorter than 12 with a dash past
                        // position 0, so the dashes are stripped and the plain digits are set
                        // back, e.g. 604-555-123 becomes 604555123. setText fires this watcher
                        // again, but the new text has no dash, so nothing further happens.
                        String currentVal = s.toString().trim().replace("-", "");
                        txtContactNumber.setText(currentVal);
                        // setText places the cursor at the start, so it is moved back to the end
                        // of the digits.
                        Selection.setSelection(txtContactNumber.getEditableText(), currentVal.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        txtContactExt = (TextView) findViewById(R.id.txtContactExt);
        txtContactExt.setTypeface(null, Typeface.NORMAL);
        hintExt = (TextView) findViewById(R.id.hintExt);
        txtContactExt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0)
                    hintExt.setVisibility(View.GONE);
                else
                    hintExt.setVisibility(View.VISIBLE);
            }
        });
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtEmail.setTypeface(null, Typeface.NORMAL);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        // onResume reads the mode from ClaimTools, so it must be set here first.
        ClaimTools.getInstance().setMode(getIntent().getStringExtra("claimMode"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, so the buttons and fields follow the mode currently held by
        // ClaimTools.
        mode = ClaimTools.getInstance().getMode();
        // A saved profile wins over the user profile, and all seven fields are overwritten. In
        // editClaim mode, Next is hidden and the Save/Cancel row is shown instead.
        if (ClaimTools.getInstance().isProfileSaved()) {
            if (mode.equalsIgnoreCase("editClaim")) {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutSaveCancel);
                linearLayout.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.GONE);
            }
            if (txtCAANumber != null)
                txtCAANumber.setText(ClaimTools.getInstance().getMembershipNumber());
            if (txtPolicyNumber != null)
                txtPolicyNumber.setText(ClaimTools.getInstance().getPolicyNumber());
            if (txtFirstName != null)
                txtFirstName.setText(ClaimTools.getInstance().getFirstName());
            if (txtLastName != null)
                txtLastName.setText(ClaimTools.getInstance().getLastName());
            if (txtContactNumber != null)
                txtContactNumber.setText(ClaimTools.getInstance().getContactNumber().trim());

            if (txtContactExt != null)
                txtContactExt.setText(ClaimTools.getInstance().getContactNumberExt());
            if (txtEmail != null)
                txtEmail.setText(ClaimTools.getInstance().getEmail());
        } else {
            // Without a saved profile, only non-empty user-profile values are copied, so an empty
            // source value never blanks a field. The policy number, extension and email fields are
            // not touched here.
            if (txtCAANumber != null && !ProfileTools.getInstance().getMemberNumber().equalsIgnoreCase(""))
                txtCAANumber.setText(ProfileTools.getInstance().getMemberNumber());

            if (txtFirstName != null && !ProfileTools.getInstance().getFirstName().equalsIgnoreCase(""))
                txtFirstName.setText(ProfileTools.getInstance().getFirstName());

            if (txtLastName != null && !ProfileTools.getInstance().getLastName().equalsIgnoreCase(""))
                txtLastName.setText(ProfileTools.getInstance().getLastName());

            String txtPrimaryPhoneExt = ProfileTools.getInstance().getPhoneNumber().trim();

            if (txtPrimaryPhoneExt != null && txtContactNumber != null && !txtPrimaryPhoneExt.equalsIgnoreCase(""))
                txtContactNumber.setText(txtPrimaryPhoneExt);
        }
    }

    @Override
    public void onClick(View v) {
        // Special button handlers
        Hashtable<String, String> vars;
        // check both validates and stores the fields through addProfile, so on Next the profile is
        // already recorded before screen 404 opens in addClaim mode.
        if (v == btnNext) {
            if (check()) {
                vars = new Hashtable<String, String>();
                vars.put("claimMode", "addClaim");
                setScreen(404, vars);
            }
        } else if (v == btnSave) {
            if (check()) {
                // Runs only after check has passed the edited values to addProfile, and then
                // returns to the previous screen.
                ClaimTools.getInstance().saveClaimDTO();
                clickBackKey();
            }
        } else if (v == btnCancel) {
            clickBackKey();
        } else {
            // Any view not handled here goes to the parent handler.
            super.onClick(v);
        }
    }

    /**
     * Checks, in this order: the membership number length, first name, last name, that a contact
     * number is present, the contact number format, that an email is present, and the email
     * format. The first failure shows a one-button dismiss dialog and returns false. The policy
     * number and extension are never validated. When everything passes, the trimmed values go to
     * addProfile and the method returns true.
     */
    private boolean check() {
        String CAANumber = txtCAANumber.getText().toString().trim();
        String PolicyNumber = txtPolicyNumber.getText().toString().trim();
        String LastName = txtLastName.getText().toString().trim();
        String FirstName = txtFirstName.getText().toString().trim();
        // The contact number is trimmed like the other fields, so spaces alone fail the empty
        // check.
        String ContactNumber = txtContactNumber.getText().toString().trim();
        String ContactExt = txtContactExt.getText().toString().trim();
        String Email = txtEmail.getText().toString().trim();

        // The membership number is optional. An empty value passes, but a non-empty value under 16
        // characters fails, e.g. 15 characters fails while 16 or more passes.
        if (CAANumber.length() > 0 && CAANumber.length() < 16) {
            String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog md = new MessageDialog(InsuranceProfile.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
                    getString(R.string.MSG_TTL_INVALID_MEMBERSHIP), getString(R.string.MSG_TXT_INVALID_MEMBERSHIP), buttons);
            md.show();
            return false;
        }
        if (FirstName.equals("")) {
            String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog md = new MessageDialog(InsuranceProfile.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
                    getString(R.string.MSG_TTL_EMPTY_FIRSTNAME), getString(R.string.MSG_TXT_EMPTY_FIRSTNAME), buttons);
            md.show();
            return false;
        }
        if (LastName.equals("")) {
            String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog md = new MessageDialog(InsuranceProfile.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
                    getString(R.string.MSG_TTL_EMPTY_LASTNAME), getString(R.string.MSG_TXT_EMPTY_LASTNAME), buttons);
            md.show();
            return false;
        }
        if (ContactNumber.equals("")) {
            String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog md = new MessageDialog(InsuranceProfile.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
                    getString(R.string.MSG_TTL_EMPTY_CONTACT), getString(R.string.MSG_TXT_EMPTY_CONTACT), buttons);
            md.show();
            return false;
        }
        // The number needs at least 10 characters, dashes included. The format check sees it with
        // the dashes removed, so 604-555-1234 is checked as 6045551234.
        if (ContactNumber.length() < 10 || !ValidateTools.isPhoneNumberValidCheck(ContactNumber.replace("-", ""))) {
            String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog md = new MessageDialog(InsuranceProfile.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
                    getString(R.string.MSG_TTL_INVALID_NUMBER), getString(R.string.MSG_TXT_INVALID_NUMBER), buttons);
            md.show();
            return false;
        } else if (Email.equals("")) {
            String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog md = new MessageDialog(InsuranceProfile.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
                    getString(R.string.MSG_TTL_EMPTY_EMAIL), getString(R.string.MSG_TXT_EMPTY_EMAIL), buttons);
            md.show();
            return false;
        } else if (!ValidateTools.isEmailValidCheck(Email)) {
            String[] buttons = {getString(R.string.MSG_BTN_DISMISS)};
            MessageDialog md = new MessageDialog(InsuranceProfile.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
                    getString(R.string.MSG_TTL_INVALID_EMAIL), getString(R.string.MSG_TXT_INVALID_EMAIL), buttons);
            md.show();
            return false;
        } else {
            // Reached only when every check has passed. The contact number is stored as typed, so
            // any dashes are kept.
            ClaimTools.getInstance().addProfile(CAANumber, PolicyNumber, FirstName,
                    LastName, ContactNumber, ContactExt, Email);
        }
        return true;
    }
}
