/*
 * Starts the app from its launcher in four cases, each after ClubApp.fresh(). When the member is
 * not signed in, the start reaches MemberDefine and fills the tracking id, cipher key and push id.
 * A signed-in member reaches Home with that member's buttons, and an OAuth access token survives
 * ClubApp.reset(). An application id the server refuses ends in a dialog with no next screen.
 */
package a.renvazo.bcaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.Callable;

/** Start-up from the launcher, not signed in and signed in (the OAuth sign-in kept), and when the app cannot start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		ClubApp.fresh();
	}

	/**
	 * Globals is static and outlives a test, so the application id that the refusal test changes
	 * is put back here.
	 */
	@After
	public void tearDown() {
		Globals.ApplicationID = "YOUR_APPLICATION_ID";
	}

	@Test
	public void notSignedInStartRegistersTheDeviceAndAsksMemberOrNot() throws Exception {
		Activity first = ClubApp.launch();
		assertTrue(first instanceof MemberDefine);
		assertTrue(Globals.TrackingID.startsWith("TRK-"));
		assertEquals("club-app-cipher-1018", AppInfoTools.cipherKey);
		assertTrue(Globals.EMPPushID.startsWith("EMP"));
		List<String> texts = ClubApp.texts(first);
		// The list itself is the failure message, so a missing label shows what the screen did
		// show.
		assertTrue(texts.toString(), texts.contains("I AM A MEMBER"));
		assertTrue(texts.contains("I AM NOT A MEMBER"));
	}

	@Test
	public void signedInStartGoesHomeWithTheMembersButtons() throws Exception {
		ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		ClubApp.reset();
		final Activity home = ClubApp.launch();
		assertTrue(home instanceof Home);
		// Home adds its buttons to the dynamic manager after it opens, so the texts are read only
		// once the manager has children.
		ClubApp.waitFor("Home's buttons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((LinearLayout) home.findViewById(R.id.home_dynamic_manager)).getChildCount() > 0;
			}
		});
		List<String> texts = ClubApp.texts(home.findViewById(R.id.home_dynamic_manager));
		assertTrue(texts.toString(), texts.contains("Request roadside assistance"));
		assertTrue(texts.contains("My CAA"));
		assertFalse(texts.contains("Join CAA"));
		// The name label holds the first name after a comma and a space.
		assertEquals(", John", ((TextView) home.findViewById(R.id.homePersonName)).getText().toString());
	}

	@Test
	public void oauthMemberKeepsTheSignInOverARestart() throws Exception {
		ClubApp.oauthMember(ClubApp.ALEX_POSTAL, ClubApp.ALEX);
		String token = ProfileTools.getInstance().getAccessToken();
		ClubApp.reset();
		Home home = (Home) ClubApp.launch();
		// The token read before the reset must be the one found after the restart.
		assertEquals(token, ProfileTools.getInstance().getAccessToken());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_logout).getVisibility());
	}

	@Test
	public void startThatTheServerRefusesCannotGoOn() throws Exception {
		Globals.ApplicationID = "UNKNOWN_APPLICATION";
		Launch launch = org.robolectric.Robolectric.buildActivity(Launch.class).setup().get();
		AlertDialog dialog = ClubApp.dialog();
		assertEquals(launch.getString(R.string.MSG_TXT_GETAPPINFO_FAIL), ClubApp.message(dialog));
		// This presses button index 1 of the failure dialog. The screen must then move its task to
		// the back and start no other screen.
		ClubApp.press(dialog, 1);
		assertTrue(Shadows.shadowOf(launch).isTaskMovedToBack());
		assertEquals(null, Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
