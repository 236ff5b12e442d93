/*
 * Drives the first screen from ClubApp.launch down each sign-in branch and checks the dialogs, the
 * next screen and what ProfileTools keeps: club ID, sign-in flag, access token and member number.
 * The numbers and postal codes must match members in the server's data. The postal code also
 * decides whether the member button leads to the membership-number screen or to the club's OAuth
 * page, and every dialog is answered with button 1.
 */
package a.renvazo.bcaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.org.tools.ProfileTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Signing in from the launcher: postal code to club and terms, the membership number (and what a short, wrong or
 * unknown number shows), OAuth sign-in at the club's page (also when the maps SDK asks for it), and going on as a
 * non-member.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		// Clears ProfileTools along with the other singletons, so each test begins with no club
		// and no sign-in.
		ClubApp.fresh();
	}

	@Test
	public void postalCodeFindsTheClubAndTheTermsOpen() throws Exception {
		Activity define = ClubApp.launch();
		// Lowercase and without a space; the number screen later shows "V6B 4Y8", so the code is
		// accepted in this form and shown in standard form.
		ClubApp.type(define, R.id.member_define_postal_code, "v6b4y8");
		// Terms open even before the box is ticked, and the first screen stays usable below them.
		ClubApp.click(define, R.id.member_define_terms);
		LoginTerms terms = (LoginTerms) ClubApp.next(define);
		assertEquals("file:///android_asset/terms_en.html", shadowOf((WebView) terms.findViewById(R.id.settings_faq_web)).getLastLoadedUrl());

		((CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
		ClubApp.click(define, R.id.member_define_member);
		Activity cdx = ClubApp.next(define);
		assertTrue(cdx instanceof MemberCDX);
		// This postal code is expected to choose club 273.
		assertEquals(273, ProfileTools.getInstance().getClubID());
		assertEquals("V6B 4Y8", ((TextView) cdx.findViewById(R.id.member_cdx_postal_code)).getText().toString());
	}

	@Test
	public void postalCodeAndTermsAreCheckedFirst() throws Exception {
		Activity define = ClubApp.launch();
		// Six digits fail the postal-code check before the terms are checked; after a valid code,
		// the unticked box gives the terms message.
		ClubApp.type(define, R.id.member_define_postal_code, "123456");
		ClubApp.click(define, R.id.member_define_member);
		AlertDialog dialog = ClubApp.dialog();
		assertEquals(define.getString(R.string.MSG_TXT_INVALID_POSTALCODE), ClubApp.message(dialog));
		ClubApp.press(dialog, 1);

		ClubApp.type(define, R.id.member_define_postal_code, "V6B 4Y8");
		ClubApp.click(define, R.id.member_define_member);
		assertEquals(define.getString(R.string.MSG_TXT_TERMS_CONDITIONS), ClubApp.message(ClubApp.dialog()));
		// Neither failure chose a club, so the club ID is still 0.
		assertEquals(0, ProfileTools.getInstance().getClubID());
	}

	@Test
	public void memberSignsInWithTheMembershipNumber() throws Exception {
		Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		// The name is shown after a comma and a space, as ", Jane".
		assertEquals(", Jane", ((TextView) home.findViewById(R.id.homePersonName)).getText().toString());
		assertEquals("Vancouver, BC", ((TextView) home.findViewById(R.id.homePersonLocation)).getText().toString());
		assertEquals("Member since 2009", ((TextView) home.findViewById(R.id.homePersonMemberSince)).getText().toString());
		// The sign-in flag is the string "true"; the failed attempts below leave it as "".
		assertEquals("true", ProfileTools.getInstance().getSignIn());
	}

	/**
	 * Returns whatever the member button opens: MemberCDX for a club without OAuth, or OauthLogin
	 * for the AMA postal code.
	 */
	private static Activity numberScreen(String postalCode) throws Exception {
		Activity define = ClubApp.launch();
		ClubApp.type(define, R.id.member_define_postal_code, postalCode);
		((CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
		ClubApp.click(define, R.id.member_define_member);
		return ClubApp.next(define);
	}

	@Test
	public void shortWrongAndUnknownNumbersShowTheirMessages() throws Exception {
		Activity cdx = numberScreen(ClubApp.JANE_POSTAL);
		// An 8-digit number gives the invalid-membership message.
		ClubApp.type(cdx, R.id.member_cdx_txtMemberNumber, "62027312");
		ClubApp.click(cdx, R.id.member_cdx_btnContinue);
		AlertDialog dialog = ClubApp.dialog();
		assertEquals(cdx.getString(R.string.MSG_TXT_INVALID_MEMBERSHIP), ClubApp.message(dialog));
		ClubApp.press(dialog, 1);

		// 16 digits that fail the check digit
		ClubApp.type(cdx, R.id.member_cdx_txtMemberNumber, "6202731234567891");
		ClubApp.click(cdx, R.id.member_cdx_btnContinue);
		dialog = ClubApp.dialog();
		// A failed check digit is told apart by the dialog's title, not by its message.
		assertEquals(cdx.getString(R.string.MSG_TTL_INVALID_MEMBERSHIP), ClubApp.title(dialog));
		ClubApp.press(dialog, 1);

		// a good number the club does not know: "no match", and "try again" asks for the postal code too
		ClubApp.type(cdx, R.id.member_cdx_txtMemberNumber, "6202735555555550");
		ClubApp.click(cdx, R.id.member_cdx_btnContinue);
		dialog = ClubApp.dialog();
		assertTrue(ClubApp.message(dialog).startsWith(cdx.getString(R.string.MSG_TXT_MEMBER_POSTAL_NO_MATCH)));
		ClubApp.press(dialog, 1);
		// After "try again", the postal-code field becomes visible so that both values can be
		// entered.
		assertEquals(View.VISIBLE, cdx.findViewById(R.id.member_cdx_postal_code).getVisibility());

		// the right number with another postal code: the titled "no match"
		ClubApp.type(cdx, R.id.member_cdx_postal_code, "V5K 0A1");
		ClubApp.type(cdx, R.id.member_cdx_txtMemberNumber, ClubApp.JANE);
		ClubApp.click(cdx, R.id.member_cdx_btnContinue);
		dialog = ClubApp.dialog();
		assertEquals(cdx.getString(R.string.MSG_TTL_INVALID_MEMBERSHIP), ClubApp.title(dialog));
		// None of the four attempts signed Jane in.
		assertEquals("", ProfileTools.getInstance().getSignIn());
	}

	@Test
	public void membershipThatIsNotActiveIsNotSignedIn() throws Exception {
		Activity cdx = numberScreen("V6B 4Y8");
		// A membership that is not active gets the same message as a non-member skipping sign-in,
		// and stays signed out.
		ClubApp.type(cdx, R.id.member_cdx_txtMemberNumber, "6202732000000035");
		ClubApp.click(cdx, R.id.member_cdx_btnContinue);
		assertEquals(cdx.getString(R.string.MSG_TXT_SKIP_OAUTH_SIGNIN), ClubApp.message(ClubApp.dialog()));
		assertEquals("", ProfileTools.getInstance().getSignIn());
	}

	@Test
	public void oauthMemberSignsInAtTheClubsPage() throws Exception {
		Activity oauth = numberScreen("T2P 1J9");
		assertTrue(oauth instanceof OauthLogin);
		// Loads the page with the web view's headers, posts the form and hands the redirect to the
		// web client; the returned text doubles as the failure message below.
		String page = ClubApp.browserSignIn(oauth, "6202725550001239", "T2P 1J9");
		// The page comes back with the postal code already filled in.
		assertTrue(page, page.contains("AMA sign-in") && page.contains("value=\"T2P 1J9\""));
		Home home = (Home) ClubApp.next(oauth);
		assertEquals(", Alex", ((TextView) home.findViewById(R.id.homePersonName)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_logout).getVisibility());
		assertEquals(272, ProfileTools.getInstance().getClubID());
		assertTrue(ProfileTools.getInstance().getAccessToken().length() > 0);
	}

	@Test
	public void mapsSdkAsksANonMemberToSignInAndGetsTheResult() throws Exception {
		// a non-member of a club that signs non-members in through OAuth too
		Activity define = ClubApp.launch();
		ClubApp.type(define, R.id.member_define_postal_code, ClubApp.ALEX_POSTAL);
		((CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
		// For this club the not-member button leads to the OAuth page, unlike the dialog at 972.
		ClubApp.click(define, R.id.member_define_not_member);
		Activity guest = ClubApp.next(define);
		// A null number leaves membership_number out of the form.
		String page = ClubApp.browserSignIn(guest, null, ClubApp.ALEX_POSTAL);
		assertTrue(page, !page.contains("Membership number"));
		Home home = (Home) ClubApp.next(guest);
		assertEquals(View.GONE, home.findViewById(R.id.home_person).getVisibility());

		// the maps SDK's sign-in request
		Activity login = Robolectric.buildActivity(AAAMapLogin.class, new Intent("android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT")).setup().get();
		// AAAMapLogin finishes at once after starting the OAuth screen, which ClubApp.next picks
		// up.
		assertTrue(login.isFinishing());
		final Activity oauth = ClubApp.next(login);
		ClubApp.browserSignIn(oauth, ClubApp.ALEX, ClubApp.ALEX_POSTAL);
		// The result is set after the sign-in completes, so the test waits for the OAuth screen to
		// finish.
		ClubApp.waitFor("the sign-in's result", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return oauth.isFinishing();
			}
		});
		// The maps request gets RESULT_OK, and the member number is now Alex's.
		assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());
		assertEquals(ClubApp.ALEX, ProfileTools.getInstance().getMemberNumber());
	}

	@Test
	public void nonMemberGoesOnWithoutSigningIn() throws Exception {
		Activity define = ClubApp.launch();
		ClubApp.type(define, R.id.member_define_postal_code, "V5K 0A1");
		((CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
		ClubApp.click(define, R.id.member_define_not_member);
		// For a club without OAuth, the not-member button asks whether to go on; button 1 goes on
		// to Home.
		AlertDialog dialog = ClubApp.dialog();
		assertEquals(define.getString(R.string.MSG_TXT_SKIP_OAUTH_SIGNIN), ClubApp.message(dialog));
		ClubApp.press(dialog, 1);
		Home home = (Home) ClubApp.next(define);
		assertEquals(View.GONE, home.findViewById(R.id.home_person).getVisibility());
		// Only the visible texts of the dynamic buttons are collected.
		List<String> buttons = ClubApp.texts(home.findViewById(R.id.home_dynamic_manager));
		assertTrue(buttons.toString(), buttons.contains("Join CAA"));
		assertTrue(buttons.contains("Now a member? Sign in"));
		// The V5K postal code is expected to choose club 273, the same club as Jane's.
		assertEquals(273, ProfileTools.getInstance().getClubID());
	}
}
