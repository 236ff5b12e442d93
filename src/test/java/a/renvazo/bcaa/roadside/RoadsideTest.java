/*
 * Walks the roadside-assistance flow under Robolectric: the membership check behind Home's button,
 * the location screens fed by a simulated GPS fix or a typed address, problem and tow choices,
 * vehicle choice from the saved list, a scan or hand entry, then confirmation, status, tracking
 * and cancellation. Tests chain screens with ClubApp.next and act on them through the static
 * helpers at the end; TripPlannerTest also uses these helpers. Every lookup helper polls with
 * waitFor, because screens fill asynchronously. Request data lives in static RSOTools fields, so
 * some tests set those fields and build a later screen alone with Robolectric.buildActivity
 * instead of walking every step.
 */
package a.renvazo.bcaa.roadside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.adapter.PlaceArrayAdapter;
import a.renvazo.bcaa.ClubApp;
import a.renvazo.bcaa.Home;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.ui.DynamicButton;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Roadside assistance, from Home's button: status check, location, problem, vehicle, confirmation, status, cancel. */
@RunWith(RobolectricTestRunner.class)
public class RoadsideTest {

	@Before
	public void setUp() throws Exception {
		// Starts each test from a fresh app state; each test signs in its own member.
		ClubApp.fresh();
	}

	@Test
	public void memberRequestsATowTracksItAndCancels() throws Exception {
		// The GPS fix follows the sign-in, so the location screen reached below already has a
		// position to resolve.
		Home home = ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		gpsFix();
		Activity request = requestScreen(home);
		// The advisory box must be visible before its message is compared.
		waitShown(request, R.id.auto_rso_request_advisory);
		assertEquals("Heavy snow on mountain passes: wait times are longer than usual.", text(request, R.id.auto_rso_request_advisory_message));

		ClubApp.click(request, R.id.auto_rso_request_submit);
		final Activity location = ClubApp.next(request);
		waitFor("the address of the GPS fix", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both must hold: the city field filled from the fix's address, and the location
				// bitmap kept in RSOTools set.
				return text(location, R.id.auto_rso_location_city).equals("Vancouver") && RSOTools.currentlocationBitmap != null;
			}
		});
		// Index of the province spinner's selection, set from the resolved address.
		assertEquals(2, ((Spinner) location.findViewById(R.id.auto_rso_location_provinces)).getSelectedItemPosition());
		ClubApp.click(location, R.id.auto_rso_location_continue);
		AlertDialog confirm = ClubApp.dialog();
		assertEquals(location.getString(R.string.MSG_TXT_RR_ADDRESS_CONFIRMATION) + "1055 W Georgia St, Vancouver, BC, V6E 3P3",
				ClubApp.message(confirm));
		// Button index 1 accepts the address, which leads to the second location screen.
		ClubApp.press(confirm, 1);

		Activity location2 = ClubApp.next(location);
		// Chooses location type index 1 and adds landmarks; then Continue goes on to the problem
		// list.
		select(location2, R.id.auto_rso_location_type, 1);
		ClubApp.type(location2, R.id.auto_rso_location_landmarks, "Blue awning");
		ClubApp.click(location2, R.id.auto_rso_location_continue);

		Activity problem = ClubApp.next(location2);
		// Two picks in the same list: the first opens a group of problems, the second picks one
		// inside it. After that the tow-information screen must follow.
		pick(problem, R.id.auto_rso_problem_listProblemItems, "Vehicle won't start");
		pick(problem, R.id.auto_rso_problem_listProblemItems, "Engine cranks but won't start");
		Activity tow = ClubApp.next(problem);
		assertTrue(tow instanceof AutoRsoTowInfo);
		// Tow type index 1, then a destination address typed in, before Next.
		select(tow, R.id.auto_rso_two_selection_type, 1);
		ClubApp.type(tow, R.id.auto_rso_two_selection_address, "3010 Main St, Vancouver");
		ClubApp.click(tow, R.id.auto_rso_two_selection_next);

		Activity vehicle = ClubApp.next(tow);
		// Opens the saved vehicles and picks the row whose text contains the model.
		ClubApp.click(vehicle, R.id.auto_rso_problem_vehicle_btnSelectASavedVehicle);
		pick(vehicle, R.id.auto_rso_problem_vehicle_ListView, "Civic");
		Activity confirmation = ClubApp.next(vehicle);
		// The confirmation shows the member's name, the saved vehicle as year, make, model and
		// colour, and the problem picked earlier.
		assertEquals("John Smith", text(confirmation, R.id.auto_rso_request_confirmation_txtMemberName));
		assertEquals("2018 Honda Civic Blue", text(confirmation, R.id.auto_rso_request_confirmation_txtVehicle));
		assertEquals("Engine cranks but won't start", text(confirmation, R.id.auto_rso_request_confirmation_txtProblem));
		// A phone number is typed before Next.
		ClubApp.type(confirmation, R.id.auto_rso_request_confirmation_txtNumber, "6045550177");
		ClubApp.click(confirmation, R.id.auto_rso_request_confirmation_btnNext);

		Activity status = ClubApp.next(confirmation);
		// The member's name is joined to the appreciation string with no separator.
		assertEquals("John Smith" + status.getString(R.string.TXT_LBL_RR_APPRECIATE), text(status, R.id.auto_rso_request_status_txtAppreciate));
		// A request id starting with CSI shows the request was created.
		assertTrue(RSOTools.getInstance().getRoadsideCsiID().startsWith("CSI"));
		// estimated_time must hold exactly one run of digits, and the stored value is the failure
		// message. For example, "25 min" passes, while "1 h 5 min" fails because of its two runs.
		assertTrue(Globals.store.getString("estimated_time", ""), Globals.store.getString("estimated_time", "").matches("\\D*\\d+\\D*"));

		ClubApp.click(status, R.id.auto_rso_request_status_st);
		Activity tracker = ClubApp.next(status);
		// The tracker loads its page in a WebView; the shadow gives the last URL loaded.
		String page = shadowOf((WebView) tracker.findViewById(R.id.webView)).getLastLoadedUrl();
		// The URL carries the member's number and postal code and the language as query
		// parameters.
		assertEquals("https://www.motorclub.example/tracker?club=273&membershipNumber=" + ClubApp.JOHN + "&postalCode=V5K 0A1&lang=en", page);

		ClubApp.click(status, R.id.auto_rso_request_status_btnCancelRequest);
		// The first dialog asks whether to cancel; button index 1 goes ahead.
		ClubApp.press(ClubApp.dialog(), 1);
		AlertDialog cancelled = ClubApp.dialog();
		assertEquals(status.getString(R.string.MSG_TXT_RR_CANCELLED), ClubApp.message(cancelled));
		ClubApp.press(cancelled, 1);
		// Once the cancelled dialog is accepted, the request id is cleared and the next screen is
		// Home.
		assertEquals("", RSOTools.getInstance().getRoadsideCsiID());
		assertTrue(ClubApp.next(status) instanceof Home);
	}

	@Test
	public void aClubWithRequestsPausedLeavesNoProgressBarShowing() throws Exception {
		// Signs in another member, opens the request screen, and lets its load settle before the
		// check.
		requestScreen(ClubApp.member("R3C 4T3", "6202751000000068"));
		ClubApp.settle();
		assertFalse("a progress bar shows", ClubApp.progressBarShows());
	}

	@Test
	public void aConfirmedAddressWithNoMapOfItLeavesNoProgressBarShowing() throws Exception {
		ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		gpsFix();
		// addressSaved is set before the screen is built, so AutoRSOLocation starts as if the
		// address were already confirmed. setup() runs the activity through its lifecycle to
		// resumed and visible.
		RSOTools.addressSaved = true;
		Robolectric.buildActivity(AutoRSOLocation.class).setup();
		ClubApp.settle();
		assertFalse("a progress bar shows", ClubApp.progressBarShows());
	}

	@Test
	public void anAddressSearchedByTextPlacesTheVehicle() throws Exception {
		Activity request = requestScreen(ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN));
		ClubApp.click(request, R.id.auto_rso_request_submit);
		final Activity location = ClubApp.next(request);
		// Typing into the autocomplete field starts a place lookup; the test waits until its
		// adapter has suggestions.
		final AutoCompleteTextView street = (AutoCompleteTextView) location.findViewById(R.id.auto_rso_location_address);
		street.setText("1055 W Georgia");
		waitFor("the places the text names", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return street.getAdapter().getCount() > 0;
			}
		});
		// Keeps the first suggestion's primary text, then calls the item-click listener directly
		// for position 0, with null parent and view.
		String place = String.valueOf(((PlaceArrayAdapter) street.getAdapter()).getItem(0).primaryText);
		street.getOnItemClickListener().onItemClick(null, null, 0, 0);
		waitFor("the place", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The coordinates are stored as strings; these are the same values gpsFix uses, so
				// the lookup resolves to that point.
				return RSOTools.roadsideLatitude.equals("49.2856");
			}
		});
		// The field shows the chosen suggestion's text.
		assertEquals(place, street.getText().toString());
		assertEquals("-123.1222", RSOTools.roadsideLongitude);
		// the place's city, province and postal code, from the device's geocoder
		waitFor("the place's city", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(location, R.id.auto_rso_location_city).equals("Vancouver");
			}
		});
		assertEquals(2, ((Spinner) location.findViewById(R.id.auto_rso_location_provinces)).getSelectedItemPosition());
		assertEquals("V6E 3P3", text(location, R.id.auto_rso_location_postal_code));
	}

	@Test
	public void aBlockedMembershipGetsNoRequestScreen() throws Exception {
		Home home = ClubApp.member("V8W 1P6", "6202739000000022");
		// For this member the button shows a dialog instead of opening the request screen.
		tap(home, "Request roadside assistance");
		AlertDialog dialog = ClubApp.dialog();
		assertEquals(home.getString(R.string.MSG_TXT_RRA_REQUEST_UNAVAILABLE), ClubApp.message(dialog));
		// getNextStartedActivity returns null when nothing was started, so no screen opened.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anExpiredMembershipIsOfferedTheClubsJoinLine() throws Exception {
		Home home = ClubApp.member("S4P 3Y2", "6202864000000077");
		tap(home, "Request roadside assistance");
		AlertDialog call = ClubApp.dialog();
		assertEquals(home.getString(R.string.MSG_TXT_CALL_CONFIRMATION), ClubApp.message(call));
		// Button index 1 accepts the offered call.
		ClubApp.press(call, 1);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The call is placed as ACTION_DIAL with a tel: URI, so the dialer opens with the number
		// filled in.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1-800-555-0186", dial.getDataString());
	}

	@Test
	public void aScannedVinIsLookedUpAndAWrongOneRefused() throws Exception {
		Activity vehicle = vehicleScreen();
		// A VIN that is found opens a confirmation screen titled with its year, make and model.
		scan(vehicle, "2HGFC2F51GH000001");
		Activity confirm = ClubApp.next(vehicle);
		assertEquals("2016 Honda Civic", text(confirm, R.id.txt_car));
		// Choosing colour index 2 enables the Next button.
		select(confirm, R.id.spinner_color, 2);
		assertTrue(confirm.findViewById(R.id.btnNext_vin).isEnabled());

		// A VIN differing in one character is refused with the not-in-system dialog.
		scan(vehicle, "2HGFC2F52GH000001");
		assertEquals(vehicle.getString(R.string.MSG_VIN_NOT_IN_SYSTEM), ClubApp.message(ClubApp.dialog()));
	}

	@Test
	public void aVehicleEnteredByHandNeedsEveryField() throws Exception {
		final Activity vehicle = vehicleScreen();
		ClubApp.click(vehicle, R.id.auto_rso_problem_vehicle_btnEnterVehicleManually);
		// Entering the vehicle by hand loads the year spinner; the test waits until it has more
		// than one entry.
		waitFor("the years to pick from", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((Spinner) vehicle.findViewById(R.id.vehicle_frame_year)).getCount() > 1;
			}
		});
		ClubApp.click(vehicle, R.id.auto_rso_problem_vehicle_btnDidntFindTheirVehicle);
		Activity manual = ClubApp.next(vehicle);
		ClubApp.type(manual, R.id.auto_rso_add_vehicle_manually_txtYear, "2012");
		ClubApp.type(manual, R.id.auto_rso_add_vehicle_manually_txtMake, "Mazda");
		ClubApp.type(manual, R.id.auto_rso_add_vehicle_manually_txtModel, "3");
		// Year, make and model are filled but colour is not, so Next must show the colour-required
		// dialog.
		ClubApp.click(manual, R.id.auto_rso_add_vehicle_manually_btnNext);
		assertEquals(manual.getString(R.string.MSG_TXT_VEHICLE_COLOUR_REQUIRED), ClubApp.message(ClubApp.dialog()));
		ClubApp.type(manual, R.id.auto_rso_add_vehicle_manually_txtColor, "Red");
		ClubApp.click(manual, R.id.auto_rso_add_vehicle_manually_btnNext);
		Activity confirmation = ClubApp.next(manual);
		// With colour filled in, the confirmation shows year, make, model and colour joined by
		// spaces.
		assertEquals("2012 Mazda 3 Red", text(confirmation, R.id.auto_rso_request_confirmation_txtVehicle));
	}

	@Test
	public void anAddressOutsideItsProvinceIsNotAccepted() throws Exception {
		ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		// Writes the request's address, province, postal code and problem status straight into
		// RSOTools, then builds the confirmation screen alone.
		RSOTools.roadsideStreetAddress = "100 Queen St W";
		RSOTools.roadsideProvince = "BC";
		RSOTools.roadsidePostalcode = "M5H 2N2";
		RSOTools.roadsideProblemStatus = "T3";
		Activity confirmation = Robolectric.buildActivity(AutoRSORequestConfirmation.class).setup().get();
		ClubApp.type(confirmation, R.id.auto_rso_request_confirmation_txtNumber, "6045550177");
		ClubApp.click(confirmation, R.id.auto_rso_request_confirmation_btnNext);
		AlertDialog failed = ClubApp.dialog();
		// Validation fails with the address-not-validated dialog.
		assertEquals(confirmation.getString(R.string.MSG_TXT_ADDRESS_NOT_VALIDATED), ClubApp.message(failed));
		// Next stays enabled after the failure, and no request id is stored.
		assertTrue(confirmation.findViewById(R.id.auto_rso_request_confirmation_btnNext).isEnabled());
		assertEquals("", RSOTools.getInstance().getRoadsideCsiID());
	}

	// ---- the way there

	/** The device's GPS reports its position (1055 W Georgia St, Vancouver) to the screens that asked for updates. */
	public static void gpsFix() {
		// Shadow of the real location service: simulateLocation sets the last known location and
		// sends the fix to the registered listeners.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(49.2856);
		fix.setLongitude(-123.1222);
		// A current timestamp keeps the fix from looking stale to code that checks its age.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		// Runs the work the listeners posted, so callers see its effects at once.
		ClubApp.idle();
	}

	/** Home's "Request roadside assistance" button, through the membership status check, to the request screen. */
	static Activity requestScreen(Home home) throws Exception {
		tap(home, "Request roadside assistance");
		Activity request = ClubApp.next(home);
		// Fails here if the status check led to a dialog or to another screen.
		assertTrue(request instanceof AutoRSORequest);
		return request;
	}

	/** A signed-in member at the vehicle step of a request (the steps before it as the program saves them). */
	private static Activity vehicleScreen() throws Exception {
		// Builds the vehicle screen directly, with only the member signed in, and runs it through
		// setup().
		ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		return Robolectric.buildActivity(AutoRSOVehicleSelected.class).setup().get();
	}

	/** The scanner the screen starts, with the text in front of its camera, and its answer back to the screen. */
	private static void scan(Activity screen, String text) throws Exception {
		// Grants CAMERA to the application before the scan button is clicked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ClubApp.click(screen, R.id.auto_rso_problem_vehicle_btnScanYourVehicle);
		// The intent the screen started must name the scanner activity.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ZBarScannerActivity.class.getName(), started.getComponent().getClassName());
		// Builds the scanner from that same intent, with the text to scan added as its
		// SCANNED_TEXT extra. The scanner's result code and data are then handed back through
		// receiveResult, as onActivityResult would get them.
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class,
				started.putExtra(ZBarScannerActivity.SCANNED_TEXT, text)).setup().get();
		shadowOf(screen).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		ClubApp.idle();
	}

	/** Waits for the screen's dynamic button with this label, and presses it. */
	public static void tap(final Activity screen, final String label) throws Exception {
		// One-element array, so the anonymous Callable can return the button it found.
		final View[] button = new View[1];
		waitFor("the button " + label, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Searches the whole window's view tree each time, because dynamic buttons appear
				// only after their data loads.
				button[0] = find(screen.getWindow().getDecorView(), label);
				return button[0] != null;
			}
		});
		// idle runs whatever the click posted, such as starting the next activity.
		button[0].performClick();
		ClubApp.idle();
	}

	/**
	 * Depth-first search that returns the first DynamicButton whose texts include the label, or
	 * null if the tree has none.
	 */
	private static View find(View view, String label) {
		if (view instanceof DynamicButton && ClubApp.texts(view).contains(label)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the list row that shows this text, and picks it. */
	public static void pick(Activity screen, int list, final String label) throws Exception {
		// row starts at -1 and is set only when a match is found.
		final AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		final int[] row = {-1};
		waitFor("the row " + label, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getView(i, null, view) builds a fresh row for each position, so rows are found
				// even when the list has not been laid out.
				for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
					if (rowText(view.getAdapter().getView(i, null, view)).contains(label)) {
						row[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		// Clicks the matched row, passing its index both as position and as id.
		view.performItemClick(view.getAdapter().getView(row[0], null, view), row[0], row[0]);
		ClubApp.idle();
	}

	/** The texts a list row shows (it is not on screen while looked at). */
	private static String rowText(View row) {
		// A TextView gives its own text. A ViewGroup gives each child's text followed by a
		// newline, so two TextViews "A" and "B" give "A\nB\n". Any other view gives "".
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			text.append(rowText(((ViewGroup) row).getChildAt(i))).append('\n');
		}
		return text.toString();
	}

	public static void select(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		// Runs any work the selection posted before the caller reads the screen.
		ClubApp.idle();
	}

	public static String text(Activity screen, int id) {
		// Throws if the id is missing or not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void waitShown(final Activity screen, final int id) throws Exception {
		waitFor("view shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Checks only the view's own visibility, not its ancestors'. The view must already
				// exist, because a null one would throw inside the condition.
				return screen.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Lets the helpers and tests call the polling wait by a short name.
		ClubApp.waitFor(what, condition);
	}
}
