/*
 * Runs Robolectric tests of Home and the screens reached from it. Each test starts from
 * ClubApp.fresh() and usually signs in as a member through ClubApp.member(). It then drives Home's
 * views, dialogs and dynamic buttons, and asserts on what they show. The expected names, numbers,
 * times and button labels come from the server's member data for JANE and JOHN. The helpers
 * button() and press() find a dynamic button by its visible text and follow it to the next screen.
 */
package a.renvazo.bcaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import a.renvazo.bcaa.navigation.rewards.RewardsLanding;
import a.renvazo.bcaa.navigation.triptik.TriptikLanding;
import a.renvazo.bcaa.settings.Settings;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.PushMessagingService;
import a.renvazo.org.ui.DynamicButton;
import a.renvazo.org.ui.DynamicMenuButtonNEW;
import a.renvazo.org.ui.DynamicRewardButton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalrazo.android.aaamapsv2.Maps;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.jalrazo.android.common.model.User;
import com.renvazo.a.ama_reward.utils.DynamicTile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Home: the live service tracker, the virtual membership card, push messages, the side menu, the landing pages of
 * its buttons, the rewards tile and the maps SDK behind them, and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so no screen, static or broadcast receiver of the previous test
		// leaks into this one.
		ClubApp.fresh();
	}

	@Test
	public void serviceTrackerShowsTheCallsEtaAndState() throws Exception {
		final Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		// The tracker becomes visible only after the call details arrive from the server, so a
		// single idle would not be enough.
		ClubApp.waitFor("the service tracker", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.linearLayoutServiceTracker).getVisibility() == View.VISIBLE;
			}
		});
		// The ETA is split across two views: time without the suffix, and AM/PM separately.
		assertEquals("10:45", ((TextView) home.findViewById(R.id.textViewETATime)).getText().toString());
		assertEquals("AM", ((TextView) home.findViewById(R.id.textViewETAAMPM)).getText().toString());
		assertNotNull(((ImageView) home.findViewById(R.id.server_tracker_process)).getDrawable());
	}

	@Test
	public void memberWithoutACallHasNoTracker() throws Exception {
		Home home = ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		// Waiting for a non-null call state proves the details have arrived. Without it, GONE
		// could simply be the tracker's state before any answer.
		ClubApp.waitFor("the call details", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.renvazo.org.tools.RSOTools.getInstance().getCallState() != null;
			}
		});
		// Lets the UI thread apply the answer to the tracker's visibility.
		ClubApp.idle();
		assertEquals(View.GONE, home.findViewById(R.id.linearLayoutServiceTracker).getVisibility());
	}

	@Test
	public void membershipCardShowsNumberExpiryAndBarcode() throws Exception {
		Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		home.findViewById(R.id.home_open).performClick();
		ClubApp.idle();
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card.isShowing());
		assertEquals("Jane Doe", ((TextView) card.findViewById(R.id.fullName)).getText().toString());
		// The 16-digit number 6202731234567892 is shown in groups of 3, 3, 7 and 3: 620, 273,
		// 1234567, 892.
		assertEquals("620", ((TextView) card.findViewById(R.id.memberNumber1)).getText().toString());
		assertEquals("273", ((TextView) card.findViewById(R.id.memberNumber2)).getText().toString());
		assertEquals("1234567", ((TextView) card.findViewById(R.id.memberNumber3)).getText().toString());
		assertEquals("892", ((TextView) card.findViewById(R.id.memberNumber4)).getText().toString());
		assertEquals("March 31, 2027", ((TextView) card.findViewById(R.id.validThrough)).getText().toString());
		ImageView barcode = (ImageView) card.findViewById(R.id.imageViewBarcode);
		assertEquals(View.VISIBLE, barcode.getVisibility());
		assertTrue(((BitmapDrawable) barcode.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void aNonMembersCardIconOpensNoCard() throws Exception {
		Activity define = ClubApp.launch();
		ClubApp.type(define, R.id.member_define_postal_code, ClubApp.JOHN_POSTAL);
		((android.widget.CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
		// Choosing "not a member" first shows a dialog. Pressing its first button leads on to
		// Home.
		ClubApp.click(define, R.id.member_define_not_member);
		ClubApp.press(ClubApp.dialog(), 1);
		Home home = (Home) ClubApp.next(define);
		// The card icon still shows for a non-member; only what tapping it does is checked.
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_open).getVisibility());
		home.findViewById(R.id.home_open).performClick();
		ClubApp.idle();
		// no card is built for the member number a non-member lacks
		Dialog latest = ShadowDialog.getLatestDialog();
		// Passes if no dialog was ever shown, or if the latest dialog has no card layout.
		assertTrue(latest == null || latest.findViewById(R.id.memberNumber1) == null);
	}

	@Test
	public void pushMessageRefreshesHomeAndKeepsTheClaimNumber() throws Exception {
		Home home = ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		// the tips cover Home at first: a push then only waits for them to close
		home.findViewById(R.id.popup_button_1).performClick();
		ClubApp.idle();
		Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
		push.putExtra("messageId", "N7");
		push.putExtra("claimID", "C-100");
		push.putExtra("claimNumber", "CLM-2024-0042");
		push.putExtra("claimStatus", "Received");
		// Delivers the intent to the app's messaging service the way the messaging library would,
		// with the claim fields as extras.
		Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
		assertTrue(ClubApp.next(home) instanceof Home);
		// The claim number is stored under the message id, "N7" here.
		assertEquals("CLM-2024-0042", Globals.store.getString("N7", ""));
	}

	@Test
	public void sideMenuRowsComeFromTheServerAndOpenTheirScreens() throws Exception {
		final Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		final List<DynamicMenuButtonNEW> rows = new ArrayList<DynamicMenuButtonNEW>();
		// The drawer rows are built from a server answer, so the test polls until at least one row
		// exists.
		ClubApp.waitFor("the side menu", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				rows.clear();
				collect(home.findViewById(R.id.left_drawer), rows);
				return rows.size() > 0;
			}
		});
		List<String> ids = new ArrayList<String>();
		for (DynamicMenuButtonNEW row : rows) {
			ids.add(row.getEntryMenuBtn().getId());
		}
		// The order of the ids is the server's order. Index 5 is the "settings" row clicked below.
		assertEquals("[home, messages, mycaa, vehicles, news, settings]", ids.toString());
		rows.get(5).performClick();
		ClubApp.idle();
		assertTrue(ClubApp.next(home) instanceof Settings);
	}

	/**
	 * Depth-first walk that collects rows in layout order. It does not descend into a row once
	 * found.
	 */
	private static void collect(View view, List<DynamicMenuButtonNEW> rows) {
		if (view instanceof DynamicMenuButtonNEW) {
			rows.add((DynamicMenuButtonNEW) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), rows);
			}
		}
	}

	/** The button of a screen's dynamic buttons that shows the text. */
	static DynamicButton button(Activity screen, int manager, String text) {
		LinearLayout buttons = (LinearLayout) screen.findViewById(manager);
		// A button matches if any shown text in its subtree equals the label, and the first match
		// wins. A missing label fails with the texts that were found.
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View button = buttons.getChildAt(i);
			if (button instanceof DynamicButton && ClubApp.texts(button).contains(text)) {
				return (DynamicButton) button;
			}
		}
		throw new AssertionError("no button " + text + " in " + ClubApp.texts(buttons));
	}

	static Activity press(Activity screen, int manager, String text) throws Exception {
		button(screen, manager, text).performClick();
		ClubApp.idle();
		// The click starts the next screen, which next() waits for and builds.
		return ClubApp.next(screen);
	}

	@Test
	public void landingPagesShowTheirButtons() throws Exception {
		Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		Activity triptik = press(home, R.id.home_dynamic_manager, "Travel and TripTik");
		assertTrue(triptik instanceof TriptikLanding);
		assertEquals("[Plan a trip, Find EV charging, My saved trips, Call a travel agent]",
				ClubApp.texts(triptik.findViewById(R.id.triptik_dynamic_manager)).toString());

		// back() returns a newly built Home, so later presses must use that instance rather than
		// the first one.
		home = (Home) ClubApp.back((TriptikLanding) triptik);
		Activity savings = press(home, R.id.home_dynamic_manager, "Savings");
		assertTrue(savings instanceof RewardsLanding);
		// Savings is checked only for one label, not the full list.
		assertTrue(ClubApp.texts(savings.findViewById(R.id.triptik_dynamic_manager)).contains("Savings near me"));

		home = (Home) ClubApp.back((RewardsLanding) savings);
		Activity myCaa = press(home, R.id.home_dynamic_manager, "My CAA");
		assertTrue(myCaa instanceof MyCAA);
		assertEquals("[My profile, My vehicles, My agents, Settings]", ClubApp.texts(myCaa.findViewById(R.id.my_caa_dynamic_manager)).toString());
	}

	@Test
	public void rewardsTileIsBuiltByTheRewardsModule() throws Exception {
		Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		LinearLayout buttons = (LinearLayout) home.findViewById(R.id.home_dynamic_manager);
		DynamicRewardButton tile = null;
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Keeps the last reward tile among Home's dynamic buttons.
			if (buttons.getChildAt(i) instanceof DynamicRewardButton) {
				tile = (DynamicRewardButton) buttons.getChildAt(i);
			}
		}
		ViewGroup rewards = (ViewGroup) tile.findViewById(R.id.reward_dynamic_manager);
		assertTrue(rewards.getChildAt(0) instanceof DynamicTile);
		// Signing in passes the membership number into the rewards module's own Globals.
		assertEquals(ClubApp.JANE, com.renvazo.a.ama_reward.utils.Globals.MemberShipNumber);
	}

	@Test
	public void planATripOpensTheMapsSdk() throws Exception {
		Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		Activity triptik = press(home, R.id.home_dynamic_manager, "Travel and TripTik");
		Activity maps = press(triptik, R.id.triptik_dynamic_manager, "Plan a trip");
		assertTrue(maps instanceof AAAMapsActivityV2);
		// The maps screen reads the member through its own User singleton, which must carry the
		// signed-in number.
		assertEquals(ClubApp.JANE, User.getInstance(maps).getMemberNumber());
	}

	@Test
	public void findEvChargingOpensTheMapOnChargingStations() throws Exception {
		Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		Activity triptik = press(home, R.id.home_dynamic_manager, "Travel and TripTik");
		AAAMapsActivityV2 maps = (AAAMapsActivityV2) press(triptik, R.id.triptik_dynamic_manager, "Find EV charging");
		// Opening from "Find EV charging" turns on exactly one map category.
		assertEquals(Arrays.asList("CAT010"), maps.getAaaMapsController().getMapCategoriesRepo().getOnCategories());
		// the map goes to the club's place first; once it has, the user moves it downtown, where a charging station is
		final MarkerPoiItemsRepo spotted = Maps.ready(maps).getAAAMapsApplicationContext().getBaseMapMarkerPoiItemsManager().getMarkerPoiItemsRepo();
		// Waits until the marker repository has no pending LatLng click, then gives the map 2000
		// ms before the camera is moved.
		Maps.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return spotted.getPendingLatLngClick() == null;
			}
		});
		Maps.idle(2000);
		// Downtown Vancouver at zoom 14, where the test data places the charging station.
		Maps.map(maps).userMoveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.287, -123.112), 14f));
		Maps.marker(maps, "EVCS", "3003");
	}

	@Test
	public void profileShowsTheMembership() throws Exception {
		Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		Activity myCaa = press(home, R.id.home_dynamic_manager, "My CAA");
		Activity profile = press(myCaa, R.id.my_caa_dynamic_manager, "My profile");
		// Reached through two dynamic-button presses: My CAA, then My profile.
		assertTrue(profile instanceof PersonalInfo);
		assertEquals("Jane Doe", ((TextView) profile.findViewById(R.id.personal_info_name)).getText().toString());
		assertEquals("Plus", ((TextView) profile.findViewById(R.id.personal_info_level)).getText().toString());
		assertEquals("BCAA", ((TextView) profile.findViewById(R.id.personal_info_club)).getText().toString());
		assertEquals("Vancouver, British Columbia", ((TextView) profile.findViewById(R.id.personal_info_city)).getText().toString());
		// The address is expected as one line, street followed by unit.
		assertEquals("123 Main St Unit 4", ((TextView) profile.findViewById(R.id.personal_info_address)).getText().toString());
	}
}
