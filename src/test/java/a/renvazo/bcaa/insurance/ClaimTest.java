/*
 * Robolectric tests that drive an insurance claim screen by screen, from Home's Insurance button
 * to the upload and the claims list. Each test starts from the state that Claims.fresh resets in
 * setUp. It then moves between activities with the Claims and ClubApp helpers: press a button,
 * pause the screen being left, and take the activity it started. Assertions read what the screens
 * show, the ClaimTools singleton the screens fill in, and the byte counts the upload service
 * reports through Claims.uploaded. The private step methods build on one another: vehicleStep,
 * then incidentStep, then incident, then partyStep.
 */
package a.renvazo.bcaa.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.ClubApp;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.UploadFileTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Filing an insurance claim: from Home's insurance button through the claim's screens to its upload and review. */
@RunWith(RobolectricTestRunner.class)
public class ClaimTest {

	/**
	 * Runs before every test, so no test sees another test's claim, singletons, granted
	 * permissions or media-store rows.
	 */
	@Before
	public void setUp() throws Exception {
		Claims.fresh();
	}

	/**
	 * Covers the GPS address, then one photo, one video and one recording, then the summary. It
	 * ends with a check that each file's full length reached the service under the stored claim
	 * ID.
	 */
	@Test
	public void aClaimWithPhotoVideoAndAudioIsUploadedAndShowsItsReference() throws Exception {
		// The fix must be simulated before the location screen opens, because that screen reads it
		// to look up the address.
		at(53.543, -113.4937);
		Activity incident = incidentStep();
		Claims.choose(incident, R.id.spinnerIncidentTypes, incident.getString(R.string.TXT_BTN_COLLISION_NO_OTHER_VEHICLE));
		Claims.pickDate(incident, R.id.txtDate, Claims.daysAgo(2));
		Claims.pickTime(incident, R.id.txtTime, 14, 5);

		// the incident's place from the GPS fix
		final Activity location = Claims.go(incident, R.id.btnUseGPS);
		// The city is filled in only when the address lookup ends, so the street and province are
		// asserted only after it has text.
		ClubApp.waitFor("the address of the GPS fix", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Claims.text(location, R.id.txtCity).equals("");
			}
		});
		assertEquals("10180 101 St NW", Claims.text(location, R.id.txtStreetAddress));
		assertEquals("AB", Claims.text(location, R.id.txtProvince));
		incident = Claims.go(location, R.id.btnNext);
		// Set as 14:05 on the picker, the time shows in 12-hour form with a lowercase "p.m.", and
		// it survives the round trip through the location screen.
		assertEquals("02:05 p.m.", Claims.text(incident, R.id.txtTime));
		assertEquals(incident.getString(R.string.TXT_BTN_COLLISION_NO_OTHER_VEHICLE),
				((Spinner) incident.findViewById(R.id.spinnerIncidentTypes)).getSelectedItem());

		// a photo and a video from the camera, then a recording
		assertEquals(Arrays.asList("Take Photo", "Record Video", "View Attached Media", "Cancel"), cameraMenu(incident, -1));
		cameraMenu(incident, 0);
		File photo = Claims.photo(incident, 150000);
		cameraMenu(incident, 1);
		File video = Claims.video(incident, 1500000);
		// The photos button counts the photo and the video together, so it shows 2 of its 10.
		assertEquals("2 of 10 Added", Claims.text(incident, R.id.btnPhotosTaken));
		Activity recorder = Claims.go(incident, R.id.btnAudio);
		ClubApp.click(recorder, R.id.btnRecord);
		assertTrue(recorder.findViewById(R.id.btnStop).isEnabled());
		assertFalse(recorder.findViewById(R.id.btnSave).isEnabled());
		ClubApp.click(recorder, R.id.btnStop);
		assertTrue(recorder.findViewById(R.id.btnSave).isEnabled());
		incident = Claims.go(recorder, R.id.btnSave);
		// what the microphone heard, in the file the recorder was given
		File audio = Claims.write(new File(ClaimTools.getInstance().tempAccidentAudio.get(0)), 48000);
		assertEquals("1 of 10 Added", Claims.text(incident, R.id.btnAudioTaken));

		// the attached media screen lists them
		cameraMenu(incident, 2);
		// The menu click has already started the attached-media screen, so this only leaves the
		// current screen and does not press anything.
		Activity attached = Claims.leave(incident);
		assertEquals("2 of 10 Added", Claims.text(attached, R.id.textViewPhotos));
		assertEquals(1, ((ViewGroup) attached.findViewById(R.id.tableLayoutPhotos)).getChildCount());
		assertEquals(1, ((ViewGroup) attached.findViewById(R.id.tableLayoutVideos)).getChildCount());
		assertEquals(1, ((ViewGroup) attached.findViewById(R.id.linearLayoutAudios)).getChildCount());
		incident = Claims.go(attached, R.id.btnSave);
		ClubApp.type(incident, R.id.txtIncidentDetails, "Backed into a post in the parkade.");

		Activity summary = Claims.go(incident, R.id.btnNext);
		assertEquals(InsuranceSubmitClaim.class, summary.getClass());
		// The summary writes the vehicle as "year make model, colour" and the place as "city -
		// street". These formats differ from the plain space-joined form that assertVehicle
		// checks.
		assertEquals(Arrays.asList("Alex Martin", "Membership # " + ClubApp.ALEX, "2015 Mazda 3, Red",
				summary.getString(R.string.TXT_BTN_COLLISION_NO_OTHER_VEHICLE), "Edmonton - 10180 101 St NW"),
				Arrays.asList(Claims.text(summary, R.id.textViewName), Claims.text(summary, R.id.textViewMemberNum),
						Claims.text(summary, R.id.textViewMyVehicle), Claims.text(summary, R.id.textViewIncidentType),
						Claims.text(summary, R.id.textViewLocation)));
		// For a collision with no other vehicle, the involved-party section is hidden. The party
		// test expects it to be visible.
		assertEquals(View.GONE, summary.findViewById(R.id.relativeLayoutInvolvedParty).getVisibility());

		// The progress set records only messages that were showing when the wait polled. So the
		// test checks that it contains the 0% message, not that it holds every step.
		Set<String> progress = submit(summary);
		assertTrue(progress.toString(), progress.contains(summary.getString(R.string.TXT_STR_RR_SUBMITTING) + " 0%"));
		Activity confirmation = ClubApp.next(summary);
		// The empty default means that if no ID was stored, the reference-number assertion on the
		// next line fails.
		String id = Globals.store.getString("UploadedClaimID", "");
		assertEquals("Your reference number is " + id, Claims.text(confirmation, R.id.textViewReferenceNum));
		// Claims.uploaded gives -1 when the service knows no such claim. Equality with the local
		// length means every byte arrived.
		assertEquals(photo.length(), Claims.uploaded(id, photo.getName()));
		assertEquals(video.length(), Claims.uploaded(id, video.getName()));
		assertEquals(audio.length(), Claims.uploaded(id, audio.getName()));
	}

	/**
	 * Checks all three ways to get a vehicle, and checks that a vehicle chosen by either of the
	 * first two ways becomes a saved vehicle.
	 */
	@Test
	public void theVehicleIsPickedByYearMakeAndModelScannedOrChosenFromTheSavedOnes() throws Exception {
		Activity vehicle = vehicleStep();
		// After a fresh start no vehicle is saved yet, so this button starts out disabled.
		assertFalse(vehicle.findViewById(R.id.btnSelectASavedVehicle).isEnabled());

		Activity pickers = Claims.go(vehicle, R.id.btnSelectVehicleManually);
		Claims.choose(pickers, R.id.vehicle_frame_year, "2020");
		Claims.choose(pickers, R.id.vehicle_frame_make, "Toyota");
		Claims.choose(pickers, R.id.vehicle_frame_model, "Corolla");
		Claims.choose(pickers, R.id.vehicle_frame_color, "Red");
		Activity incident = Claims.go(pickers, R.id.btnNext);
		assertVehicle(InsuranceIncidentDetails.class, incident, "2020 Toyota Corolla Red");
		// Two back steps return from incident details, through the picker screen, to the vehicle
		// screen.
		vehicle = ClubApp.back((InsuranceSelectVehicleManually) ClubApp.back((InsuranceIncidentDetails) incident));

		// the VIN scanner: the VIN's vehicle, with the colour added by hand
		ClubApp.click(vehicle, R.id.btnScanYourVehicle);
		// Taking the started intent removes it from the app's queue. ClubApp.next on the vehicle
		// screen afterwards therefore finds the scanned-vehicle screen, not the scanner.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The scanner is built with the scanned text already in its intent. Its result code and
		// intent are then handed back to the vehicle screen as the answer to its request.
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class,
				started.putExtra(ZBarScannerActivity.SCANNED_TEXT, "2HGFC2F51GH000001")).setup().get();
		shadowOf(vehicle).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Activity scanned = ClubApp.next(vehicle);
		// The test expects the vehicle screen to fill year, make and model from the scanned VIN.
		// The colour is left for the user to type.
		assertEquals(Arrays.asList("2016", "Honda", "Civic"), Arrays.asList(Claims.text(scanned, R.id.txtYear),
				Claims.text(scanned, R.id.txtMake), Claims.text(scanned, R.id.txtModel)));
		ClubApp.type(scanned, R.id.txtColor, "Grey");
		incident = Claims.go(scanned, R.id.btnNext);
		assertVehicle(InsuranceIncidentDetails.class, incident, "2016 Honda Civic Grey");
		vehicle = ClubApp.back((InsuranceScannedVehicle) ClubApp.back((InsuranceIncidentDetails) incident));

		// both are saved vehicles now
		assertTrue(vehicle.findViewById(R.id.btnSelectASavedVehicle).isEnabled());
		ClubApp.click(vehicle, R.id.btnSelectASavedVehicle);
		final ViewGroup saved = (ViewGroup) vehicle.findViewById(R.id.linearLayoutSavedVehicles);
		ClubApp.waitFor("the saved vehicles", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return saved.getChildCount() > 0;
			}
		});
		assertTrue(ClubApp.texts(saved).containsAll(Arrays.asList("2020 Toyota Corolla Red", "2016 Honda Civic Grey")));
		// The index in the texts list is used as a child index. This holds only while each saved
		// row contributes exactly one text.
		saved.getChildAt(ClubApp.texts(saved).indexOf("2020 Toyota Corolla Red")).performClick();
		assertVehicle(InsuranceIncidentDetails.class, Claims.leave(vehicle), "2020 Toyota Corolla Red");
	}

	/**
	 * Covers two parties, one of them complete and one with only a name, plus one witness. Each
	 * must appear on the summary, the licence picture must be uploaded, and the claim must be
	 * shown again in the claims list's review.
	 */
	@Test
	public void partiesAndWitnessesAreListedUploadedAndReviewed() throws Exception {
		Activity incident = incidentStep();
		incident = incident(incident, incident.getString(R.string.TXT_BTN_COLLISION_OTHER_VEHICLE));
		Activity summary = Claims.go(incident, R.id.btnNext);
		assertEquals(View.VISIBLE, summary.findViewById(R.id.relativeLayoutInvolvedParty).getVisibility());

		// a party with their profile, insurance, vehicle and a picture of their licence
		Activity party = Claims.go(summary, R.id.btnAddParty);
		ClubApp.type(party, R.id.txtContactNumber, "7805550123");
		Activity profile = Claims.go(party, R.id.btnPartyProfile);
		ClubApp.type(profile, R.id.txtLastName, "Nolan");
		ClubApp.type(profile, R.id.txtFirstName, "Chris");
		ClubApp.type(profile, R.id.txtLicense, "N1234-56789");
		ClubApp.type(profile, R.id.txtAddress, "12 Jasper Ave");
		party = Claims.go(profile, R.id.btnSave);
		// Ten digits typed plainly come back formatted as 780-555-0123 after the profile screen
		// saves.
		assertEquals("780-555-0123", Claims.text(party, R.id.txtContactNumber));
		Activity insurance = Claims.go(party, R.id.btnPartyInsurance);
		Activity theirVehicle = Claims.go(insurance, R.id.btnEnterVehicleManually);
		ClubApp.type(theirVehicle, R.id.txtYear, "2015");
		ClubApp.type(theirVehicle, R.id.txtMake, "Ford");
		ClubApp.type(theirVehicle, R.id.txtModel, "Focus");
		ClubApp.type(theirVehicle, R.id.txtColor, "Blue");
		insurance = Claims.go(theirVehicle, R.id.btnSave);
		ClubApp.type(insurance, R.id.txtInsuranceComp, "Prairie Mutual");
		ClubApp.type(insurance, R.id.txtInsurancePolicyNum, "PM-7781");
		party = Claims.go(insurance, R.id.btnSave);
		ClubApp.click(party, R.id.btnPhotographOrAttachLicense);
		// Item 1 of the licence menu opens the gallery, which Claims.picked then answers with a
		// media-store picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File licence = Claims.picked(party, 60000);
		summary = Claims.go(party, R.id.btnSave);

		// a second party starts blank
		party = Claims.go(summary, R.id.btnAddParty);
		// The second party's contact number and (below) last name start empty, so nothing is
		// carried over from the first party.
		assertEquals("", Claims.text(party, R.id.txtContactNumber));
		profile = Claims.go(party, R.id.btnPartyProfile);
		assertEquals("", Claims.text(profile, R.id.txtLastName));
		ClubApp.type(profile, R.id.txtLastName, "Kim");
		ClubApp.type(profile, R.id.txtFirstName, "Pat");
		party = Claims.go(profile, R.id.btnSave);
		summary = Claims.go(party, R.id.btnSave);

		Activity witness = Claims.go(summary, R.id.btnAddWitness);
		ClubApp.type(witness, R.id.txtLastName, "Singh");
		ClubApp.type(witness, R.id.txtFirstName, "Ravi");
		ClubApp.type(witness, R.id.txtContactNumber, "7805550188");
		summary = Claims.go(witness, R.id.btnSave);
		// Each party's entry lists the name, then the vehicle if one was entered, then "[Edit]".
		// Pat Kim has no vehicle, so only two texts follow the first party's three.
		assertEquals(Arrays.asList("Chris Nolan", "2015 Ford Focus Blue", "[Edit]", "Pat Kim", "[Edit]"),
				ClubApp.texts(summary.findViewById(R.id.linearLayoutInvolvedParty)));
		assertEquals(Arrays.asList("Ravi Singh", "780-555-0188", "[Edit]"), ClubApp.texts(summary.findViewById(R.id.linearLayoutWitnessses)));

		submit(summary);
		Activity confirmation = ClubApp.next(summary);
		String id = Globals.store.getString("UploadedClaimID", "");
		assertEquals(licence.length(), Claims.uploaded(id, licence.getName()));

		// the claim in the claims list, and its review
		Activity home = Claims.go(confirmation, R.id.btnBackToHome);
		Activity claims = Claims.tap(Claims.tap(home, R.id.home_dynamic_manager, "Insurance"), R.id.insurance_dynamic_manager,
				"Report a claim");
		ViewGroup list = (ViewGroup) claims.findViewById(R.id.linearLayoutSavedClaims);
		// The claims list row reads: label, the uploaded claim's ID, its status, and the Review
		// button.
		assertEquals(Arrays.asList(claims.getString(R.string.TXT_LBL_REFERENCE_NUMBER), id, "In Progress", "Review"), ClubApp.texts(list));
		Activity review = Claims.go(claims, R.id.btnReviewClaim);
		assertEquals(id, Claims.text(review, R.id.textViewClaimNumber));
		assertEquals(Arrays.asList("Chris Nolan", "2015 Ford Focus Blue", "Pat Kim"),
				ClubApp.texts(review.findViewById(R.id.linearLayoutInvolvedParty)));
		assertEquals(Arrays.asList("Ravi Singh", "780-555-0188"), ClubApp.texts(review.findViewById(R.id.linearLayoutWitnessses)));
	}

	@Test
	public void aPartysLicencePhotographOpensTheCameraWithAContentAddress() throws Exception {
		Activity party = partyStep();
		licenceMenu(party, 0);
		Claims.noPhoto(party);
	}

	@Test
	public void aPictureWithoutAFileLeavesThePartysAttachedLicence() throws Exception {
		Activity party = partyStep();
		licenceMenu(party, 1);
		File licence = Claims.picked(party, 60000);
		// a picture of a cloud app, which has no file of it on the device
		licenceMenu(party, 1);
		Claims.pickedWithoutFile(party);
		// A pick that resolves to no file keeps the earlier licence path rather than clearing or
		// replacing it.
		assertEquals(licence.getPath(), ClaimTools.getInstance().tempLicenseImage);
	}

	@Test
	public void aRequiredFieldLeftEmptyShowsTheScreensMessage() throws Exception {
		Activity claims = Claims.tap(Claims.insuranceLanding(), R.id.insurance_dynamic_manager, "Report a claim");
		Activity profile = Claims.go(claims, R.id.btnEnterNewClaim);
		// A single space counts as an empty first name.
		ClubApp.type(profile, R.id.txtFirstName, " ");
		refused(profile, R.id.btnNext, R.string.MSG_TTL_EMPTY_FIRSTNAME, R.string.MSG_TXT_EMPTY_FIRSTNAME);
		ClubApp.type(profile, R.id.txtFirstName, "Alex");
		// The first name is checked before the e-mail, so the e-mail message shows only once a
		// real first name is typed.
		refused(profile, R.id.btnNext, R.string.MSG_TTL_EMPTY_EMAIL, R.string.MSG_TXT_EMPTY_EMAIL);
		ClubApp.type(profile, R.id.txtEmail, "alex.martin@mail.ca");
		Activity vehicle = Claims.go(profile, R.id.btnNext);

		Activity manual = Claims.go(Claims.go(vehicle, R.id.btnSelectVehicleManually), R.id.btnEnterVehicleManually);
		ClubApp.type(manual, R.id.txtMake, "Mazda");
		ClubApp.type(manual, R.id.txtModel, "3");
		ClubApp.type(manual, R.id.txtColor, "Red");
		// Make, model and colour are filled in, so the only thing missing is the year.
		refused(manual, R.id.btnNext, R.string.MSG_TTL_EMPTY_VEHICLE_YEAR, R.string.MSG_TXT_EMPTY_VEHICLE_YEAR);
		ClubApp.type(manual, R.id.txtYear, "2015");
		Activity incident = Claims.go(manual, R.id.btnNext);

		refused(incident, R.id.btnNext, R.string.MSG_TTL_EMPTY_INCIDENT_TYPE, R.string.MSG_TXT_EMPTY_INCIDENT_TYPE);
		Claims.choose(incident, R.id.spinnerIncidentTypes, incident.getString(R.string.TXT_BTN_ALL_OTHER));
		Claims.pickDate(incident, R.id.txtDate, Claims.daysAgo(1));
		// A date with no time is still refused, with the combined date-and-time message.
		refused(incident, R.id.btnNext, R.string.MSG_TTL_EMPTY_DATE_TIME, R.string.MSG_TXT_EMPTY_DATE_TIME);
		Claims.pickTime(incident, R.id.txtTime, 8, 30);
		refused(incident, R.id.btnNext, R.string.MSG_TTL_EMPTY_LOCATION_INFO, R.string.MSG_TXT_EMPTY_LOCATION_INFO);

		Activity location = Claims.go(incident, R.id.btnEnterAddressManually);
		ClubApp.type(location, R.id.txtCity, "Edmonton");
		ClubApp.type(location, R.id.txtProvince, "AB");
		refused(location, R.id.btnNext, R.string.MSG_TTL_EMPTY_STREET_ADDRESS, R.string.MSG_TXT_EMPTY_STREET_ADDRESS);
		// A refused location screen leaves the claim's location unsaved.
		assertFalse(ClaimTools.getInstance().locationSaved);
	}

	/**
	 * Interrupts the upload midway and expects it to finish from what the service already holds.
	 */
	@Test
	public void anUploadCutOffWhenTheServiceStopsGoesOnFromWhatItHoldsBeforeTheConfirmationShows() throws Exception {
		Activity incident = incident(incidentStep(), RuntimeEnvironment.getApplication().getString(R.string.TXT_BTN_ALL_OTHER));
		// three photos attached, of a phone camera's size
		int size = 5000000;
		List<File> photos = new ArrayList<File>();
		for (int i = 1; i <= 3; i++) {
			File photo = Claims.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"Camera/IMG_hail_" + i + ".jpg"), size);
			// The photos go straight into the claim's photo list, skipping the camera, so that
			// each is a known 5,000,000 bytes.
			ClaimTools.getInstance().tempAccidentPhoto.add(photo.getPath());
			photos.add(photo);
		}
		Activity summary = Claims.go(incident, R.id.btnNext);
		ClubApp.click(summary, R.id.btnSubmitClaim);
		// Answers the submit confirmation with button 1, as submit does.
		ClubApp.press(ClubApp.dialog(), 1);

		// the upload service stops while the third photo is on its way, and is back once the app has seen that upload
		// fail and waits to try again
		long end = System.currentTimeMillis() + 20000;
		// With each photo 5,000,000 bytes, a count above 10,000,000 means the first two photos are
		// past and the third is being sent. The deadline fails the test if it takes more than 20
		// seconds.
		while (UploadFileTools.uploadingInstance == null || UploadFileTools.uploadingInstance.currentFileBytes <= 2 * size) {
			assertTrue("the third photo on its way", System.currentTimeMillis() < end);
			Thread.yield(); // a call: the upload thread's count is read anew each time
		}
		StandInServer.stop();
		ClubApp.waitFor("the app to try again later", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The retry counter must pass 1, so the app has seen the failed upload before
				// StandInServer is started again.
				return UploadFileTools.instance.RETRY > 1;
			}
		});
		StandInServer.start();

		// ClubApp.next picks up the confirmation screen that the finished upload starts.
		ClubApp.next(summary);
		String id = Globals.store.getString("UploadedClaimID", "");
		for (File photo : photos) {
			// Every photo, the cut-off third included, must end at its full 5,000,000 bytes on the
			// service.
			assertEquals(photo.getName(), photo.length(), Claims.uploaded(id, photo.getName()));
		}
	}

	// ---- the way there

	/** Home, its insurance landing, "Report a claim", a new claim and My Info (Alex's, with an e-mail added). */
	private static Activity vehicleStep() throws Exception {
		Activity claims = Claims.tap(Claims.insuranceLanding(), R.id.insurance_dynamic_manager, "Report a claim");
		// Alex is signed in as an AMA member, so the not-a-member notice is hidden.
		assertEquals(View.GONE, claims.findViewById(R.id.txtNotAMAMember).getVisibility());
		Activity profile = Claims.go(claims, R.id.btnEnterNewClaim);
		// My Info is filled in from the signed-in member. The e-mail is typed because the screen
		// refuses to go on without it.
		assertEquals(Arrays.asList(ClubApp.ALEX, "Alex", "Martin", "403-555-0110"), Arrays.asList(Claims.text(profile, R.id.txtCAANumber),
				Claims.text(profile, R.id.txtFirstName), Claims.text(profile, R.id.txtLastName), Claims.text(profile, R.id.txtContactNumber)));
		ClubApp.type(profile, R.id.txtEmail, "alex.martin@mail.ca");
		Activity vehicle = Claims.go(profile, R.id.btnNext);
		assertEquals(InsuranceInvolvedVehicle.class, vehicle.getClass());
		return vehicle;
	}

	/** The vehicle step with the vehicle entered by hand, to the incident details. */
	private static Activity incidentStep() throws Exception {
		// Manual entry takes two presses: "select manually", then "enter manually" on the pickers
		// screen.
		Activity manual = Claims.go(Claims.go(vehicleStep(), R.id.btnSelectVehicleManually), R.id.btnEnterVehicleManually);
		ClubApp.type(manual, R.id.txtYear, "2015");
		ClubApp.type(manual, R.id.txtMake, "Mazda");
		ClubApp.type(manual, R.id.txtModel, "3");
		ClubApp.type(manual, R.id.txtColor, "Red");
		return Claims.go(manual, R.id.btnNext);
	}

	/** The incident's type, day, time and an address entered by hand. */
	private static Activity incident(Activity incident, String type) throws Exception {
		// Uses a date three days back at 17:40 and a typed Edmonton address, so no GPS fix is
		// needed.
		Claims.choose(incident, R.id.spinnerIncidentTypes, type);
		Claims.pickDate(incident, R.id.txtDate, Claims.daysAgo(3));
		Claims.pickTime(incident, R.id.txtTime, 17, 40);
		Activity location = Claims.go(incident, R.id.btnEnterAddressManually);
		ClubApp.type(location, R.id.txtStreetAddress, "10180 101 St NW");
		ClubApp.type(location, R.id.txtCity, "Edmonton");
		ClubApp.type(location, R.id.txtProvince, "AB");
		return Claims.go(location, R.id.btnNext);
	}

	/** An incident with another vehicle, its summary, and a new involved party. */
	private static Activity partyStep() throws Exception {
		Activity incident = incidentStep();
		incident = incident(incident, incident.getString(R.string.TXT_BTN_COLLISION_OTHER_VEHICLE));
		// The summary is passed through only to press its add-party button.
		return Claims.go(Claims.go(incident, R.id.btnNext), R.id.btnAddParty);
	}

	private static void at(double latitude, double longitude) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix carries the current time as well as the coordinates.
		location.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(location);
	}

	/** The camera button's menu: its items, or (item >= 0) the item chosen. */
	private static List<String> cameraMenu(Activity incident, int item) {
		ClubApp.click(incident, R.id.btnCamera);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<String>();
		for (CharSequence text : shadowOf(menu).getItems()) {
			items.add(text.toString());
		}
		if (item >= 0) {
			shadowOf(menu).clickOnItem(item);
		} else {
			menu.dismiss();
		}
		// Lets the chosen item's handler run, for example starting the camera, before the caller
		// looks for its result.
		ClubApp.idle();
		return items;
	}

	/** The party's "Photograph or Attach License" menu, and the item chosen. */
	private static void licenceMenu(Activity party, int item) {
		ClubApp.click(party, R.id.btnPhotographOrAttachLicense);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Joins the claim's vehicle fields with single spaces, for example "2020 Toyota Corolla Red".
	 */
	private static void assertVehicle(Class<?> screen, Activity shown, String vehicle) {
		assertEquals(screen, shown.getClass());
		ClaimTools claim = ClaimTools.getInstance();
		assertEquals(vehicle, claim.getVehicleYear() + " " + claim.getVehicleMake() + " " + claim.getVehicleModel() + " "
				+ claim.getVehicleColor());
	}

	/** The button does not move on: the screen's message for the field, and no other screen. */
	private static void refused(Activity screen, int button, int title, int message) throws Exception {
		ClubApp.click(screen, button);
		AlertDialog dialog = ClubApp.dialog();
		assertEquals(screen.getString(title), ClubApp.title(dialog));
		assertEquals(screen.getString(message), ClubApp.message(dialog));
		// Button 1 closes the message, leaving the same screen.
		ClubApp.press(dialog, 1);
		// This peeks without taking, so a screen started by mistake stays queued and is reported
		// here as a failure.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** Submits the claim from its summary and waits for the upload to end; returns the progress messages shown. */
	private static Set<String> submit(final Activity summary) throws Exception {
		ClubApp.click(summary, R.id.btnSubmitClaim);
		ClubApp.press(ClubApp.dialog(), 1);
		// A LinkedHashSet keeps messages in the order they were first seen and drops the repeats
		// that come from polling the same message many times.
		final Set<String> shown = new LinkedHashSet<String>();
		ClubApp.waitFor("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					shown.add(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()));
				}
				// The wait ends when any activity is started, which is the confirmation screen
				// that callers then take with ClubApp.next.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		return shown;
	}
}
