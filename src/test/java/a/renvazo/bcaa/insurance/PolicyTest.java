/*
 * Drives the insurance screens in a Robolectric run, from the insurance landing screen to the
 * add-a-policy form, then the policies list, each policy's detail screen, and back again. holder
 * fills the form and sets the birth date through the date picker dialog. refused submits the form
 * and checks that an alert appears and that no activity was started. open waits for a row with a
 * given text, clicks it and takes the screen that follows. find searches the view tree depth-first
 * for a TextView with exactly that text. The test's final step relies on the holder verification
 * made earlier in the same test.
 */
package a.renvazo.bcaa.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.ClubApp;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.Globals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Insurance policies: verifying a policy holder, the holder's auto and home policies, and a policy's details. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test begins from the state Claims.fresh sets up rather
		// than from an earlier test's verification.
		Claims.fresh();
	}

	@Test
	public void aPolicyHolderIsVerifiedAndSeesTheirPoliciesAndTheirDetails() throws Exception {
		Activity landing = Claims.insuranceLanding();
		Activity add = Claims.tap(landing, R.id.insurance_dynamic_manager, "View my insurance");
		assertEquals(ViewAddPolicy.class, add.getClass());
		// With nothing filled in, the first refusal is for the missing policy type.
		refused(add, R.string.MSG_TTL_EMPTY_POLICY_TYPE, R.string.MSG_TXT_EMPTY_POLICY_TYPE);
		// one day off the holder's birth date, then a policy of another holder
		holder(add, "Home", "Alex", "Martin", 1984, 7, 23, "HOM2205561");
		// The 23rd is one day after the holder's birth date, so verification fails and the alert
		// reports an invalid policy.
		refused(add, R.string.MSG_TTL_INVALID_POLICY, R.string.MSG_TXT_INVALID_POLICY);
		holder(add, "Home", "Alex", "Martin", 1984, 7, 22, "HOM3310027");
		// The birth date is right this time, but the number belongs to another holder, so the same
		// refusal follows.
		refused(add, R.string.MSG_TTL_INVALID_POLICY, R.string.MSG_TXT_INVALID_POLICY);
		// Neither refusal stored the holder, so the first name key is still empty in
		// Globals.store.
		assertEquals("", Globals.store.getString("2FA_first_name", ""));

		holder(add, "Auto", "Alex", "Martin", 1984, 7, 22, "AUT1048812");
		// The month passed to holder as 7 shows here as 07, after the zero-based conversion in
		// holder.
		assertEquals("22/07/1984", Claims.text(add, R.id.txtBirthDate));
		final Activity policies = Claims.go(add, R.id.btnSubmit);
		assertEquals(ViewPolicy.class, policies.getClass());
		// Policies load asynchronously, so the test waits until the list holds two children, one
		// for each policy in the texts below.
		ClubApp.waitFor("the policies", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) policies.findViewById(R.id.linearLayoutPolicies)).getChildCount() == 2;
			}
		});
		// The list's texts in view order: for each policy, its type placeholder, number and
		// expiry, then each insured item and its kind label.
		assertEquals(Arrays.asList("[policy type]", "Policy AUT1048812", "Valid thru\nMAY 31, 2027", "VEHICLE", "2019 Toyota Rav4", "VEHICLE",
				"2012 Honda Civic", "[policy type]", "Policy HOM2205561", "Valid thru\nNOV 30, 2026", "RESIDENCE", "Comprehensive Homeowners"),
				ClubApp.texts(policies.findViewById(R.id.linearLayoutPolicies)));

		// a vehicle's drivers, details, coverages and endorsements (those without a limit are left out)
		final Activity auto = open(policies, "2019 Toyota Rav4");
		ClubApp.waitFor("the vehicle's details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) auto.findViewById(R.id.linearLayoutDrivers)).getChildCount() > 0;
			}
		});
		// The drivers section starts hidden; the toggle shows it and changes the button's text to
		// a dash.
		ClubApp.click(auto, R.id.btnToggleDrivers);
		assertEquals(View.VISIBLE, auto.findViewById(R.id.linearLayoutDrivers).getVisibility());
		assertEquals("—", Claims.text(auto, R.id.btnToggleDrivers));
		assertEquals(Arrays.asList("Alex Martin", "PRINCIPAL", "Jordan Martin", "OCCASIONAL"), shown(auto, R.id.linearLayoutDrivers));
		ClubApp.click(auto, R.id.btnToggleDetails);
		assertEquals(Arrays.asList("Sport Utility", "BODY TYPE", "2T3BFREV5KW123456", "VIN", "Pleasure", "PRIMARY USE"),
				shown(auto, R.id.linearLayoutDetails));
		ClubApp.click(auto, R.id.btnToggleCoverages);
		assertEquals(Arrays.asList("Third Party Liability", "Limit", "$2,000,000.00", "Deductible", "$0.00", "Collision", "Limit", "$35,000.00",
				"Deductible", "$500.00", "Comprehensive", "Limit", "$35,000.00", "Deductible", "$300.00"), shown(auto, R.id.linearLayoutCoverages));
		ClubApp.click(auto, R.id.btnToggleEndorsements);
		assertEquals(Arrays.asList("Loss of Use", "Limit", "$1,500.00", "Deductible", "$0.00"), shown(auto, R.id.linearLayoutEndorsements));

		// the home: its risk details and the floaters that have a value
		final Activity home = open(ClubApp.back((ViewPolicyDetails) auto), "Comprehensive Homeowners");
		ClubApp.waitFor("the home's details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) home.findViewById(R.id.linearLayoutLocationDetails)).getChildCount() > 0;
			}
		});
		ClubApp.click(home, R.id.btnToggleLocation);
		assertEquals(Arrays.asList("COMPREHENSIVE HOMEOWNERS", "DESCRIPTION", "Owner Occupied", "OCCUPANCY", "Detached", "STRUCTURE",
				"Deductible", "$1,000.00", "Dwelling Limit", "$650,000.00"), shown(home, R.id.linearLayoutLocation));
		ClubApp.click(home, R.id.btnToggleFloaters);
		assertEquals(Arrays.asList("Jewellery", "ENGAGEMENT RING", "Items", "1", "Value", "$8,500.00"), shown(home, R.id.linearLayoutFloaters));

		// once verified, the insurance button goes straight to the policies
		Activity again = ClubApp.back((ViewAddPolicy) ClubApp.back((ViewPolicy) ClubApp.back((ViewPolicyDetails) home)));
		// Once the holder is verified, the same landing button skips the form and opens the
		// policies list directly.
		assertEquals(ViewPolicy.class, Claims.tap(again, R.id.insurance_dynamic_manager, "View my insurance").getClass());
	}

	/** Fills in the add-a-policy form: the policy type, the holder's name and birth date (from the date picker) and the number. */
	private static void holder(Activity add, String type, String first, String last, int year, int month, int day, String number)
			throws Exception {
		Claims.choose(add, R.id.spinnerPolicyTypes, type);
		ClubApp.type(add, R.id.txtFirstName, first);
		ClubApp.type(add, R.id.txtLastName, last);
		ClubApp.type(add, R.id.txtPolicyNumber, number);
		// a tap on the field focuses it (Robolectric is told which view has the focus), and the focus opens the picker
		add.findViewById(R.id.txtPolicyNumber).requestFocus();
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.txtBirthDate));
		add.findViewById(R.id.txtBirthDate).requestFocus();
		// Runs the posted work so the picker dialog is showing before getLatestDialog reads it.
		ClubApp.idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so July, passed as 7, is set as 6.
		picker.updateDate(year, month - 1, day);
		// The positive button commits the date to txtBirthDate, and idling afterwards lets that
		// update reach the field.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ClubApp.idle();
	}

	/** Submit does not move on: the screen's message, and no other screen. */
	private static void refused(Activity add, int title, int message) throws Exception {
		ClubApp.click(add, R.id.btnSubmit);
		AlertDialog dialog = ClubApp.dialog();
		assertEquals(add.getString(title), ClubApp.title(dialog));
		assertEquals(add.getString(message), ClubApp.message(dialog));
		ClubApp.press(dialog, 1);
		// peekNextStartedActivity leaves the queue unchanged; null means the refused submit
		// launched no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** Opens the details of the policy's vehicle or home with this name. */
	private static Activity open(final Activity policies, final String name) throws Exception {
		// A one-element array lets the anonymous Callable pass the found view back out, because
		// captured locals must be final.
		final View[] detail = new View[1];
		ClubApp.waitFor(name + " among the policies", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The search is repeated on each poll, because rows can arrive after the list
				// first draws; a null result keeps the wait going.
				detail[0] = find(policies.findViewById(R.id.linearLayoutPolicies), name);
				return detail[0] != null;
			}
		});
		detail[0].performClick();
		return Claims.leave(policies);
	}

	private static View find(View view, String text) {
		// Matches the full text exactly, case-sensitive, and checks a view before its children, so
		// the first match in depth-first order wins; null means no match anywhere in the tree.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> shown(Activity screen, int section) {
		return ClubApp.texts(screen.findViewById(section));
	}
}
