/*
 * Tests the Auto and driving screen reached from Home's button. The member signs in through
 * ClubApp.member or, in the gas test, through the sign-in screens after a GPS fix. The home field
 * carries the signed-in Home from each test or batteryScreen to landing, which taps its button and
 * checks that AutoLanding opened. The web roadside request is checked by decrypting the member
 * number and postal code from the URL the WebView loaded. The battery quote is checked by choosing
 * each picker in turn and reading the result screen or the dialog.
 */
package a.renvazo.bcaa.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.ClubApp;
import a.renvazo.bcaa.Home;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.more.WebRSO;
import a.renvazo.bcaa.roadside.RoadsideTest;
import a.renvazo.org.tools.AESEncryptorServer;
import a.renvazo.org.tools.AppInfoTools;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** The auto and driving page from Home: its buttons, the web roadside request, the battery quote, the gas buttons. */
@RunWith(RobolectricTestRunner.class)
public class AutoTest {

	/**
	 * This must be set before landing() is called, since landing taps a button on it.
	 */
	private Home home;

	@Before
	public void setUp() throws Exception {
		ClubApp.fresh();
	}

	@Test
	public void theAutoPageOpensTheWebRoadsideRequestForTheMember() throws Exception {
		home = ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		Activity auto = landing();
		List<String> buttons = ClubApp.texts(auto.findViewById(R.id.auto_dynamic_manager));
		assertTrue(buttons.toString(), buttons.contains("Request roadside assistance online"));
		assertTrue(buttons.contains("Get a battery quote"));
		RoadsideTest.tap(auto, "Request roadside assistance online");
		Activity web = ClubApp.next(auto);
		assertTrue(web instanceof WebRSO);
		// Robolectric's shadow records the address the WebView was last told to load.
		Uri page = Uri.parse(shadowOf((WebView) web.findViewById(R.id.rso_web)).getLastLoadedUrl());
		assertEquals("member-portal.example", page.getHost());
		assertEquals("273", page.getQueryParameter("club"));
		// The query's key comes from the app info for club 273, which is itself decrypted first.
		// With that key, the mem and post parameters must give back John's number and postal code.
		String key = AESEncryptorServer.decrypt("ENCRYPTION_PASSPHRASE_PLACEHOLDER", AppInfoTools.getAppInfoByKey(273, "encryption_key"));
		assertEquals(ClubApp.JOHN, AESEncryptorServer.decrypt(key, page.getQueryParameter("mem")));
		assertEquals(ClubApp.JOHN_POSTAL, AESEncryptorServer.decrypt(key, page.getQueryParameter("post")));
	}

	@Test
	public void aBatteryQuoteShowsMemberAndNonMemberPrices() throws Exception {
		Activity select = batteryScreen();
		choose(select, R.id.battery_year, "2018");
		choose(select, R.id.battery_make, "Honda");
		choose(select, R.id.battery_model, "Civic");
		choose(select, R.id.battery_engine, "2.0L I4");
		ClubApp.click(select, R.id.battery_get_quote);
		Activity result = ClubApp.next(select);
		assertTrue(result instanceof BatteryResult);
		assertEquals("2018 Honda Civic", RoadsideTest.text(result, R.id.battery_result_vehicle));
		assertEquals("Group 51R, 500 CCA", RoadsideTest.text(result, R.id.battery_result_battery));
		assertEquals("$151.99", RoadsideTest.text(result, R.id.battery_result_member_price));
		assertEquals("$189.99", RoadsideTest.text(result, R.id.battery_result_non_member_price));
	}

	@Test
	public void aVehicleWithoutBatteryInformationGetsItsMessage() throws Exception {
		Activity select = batteryScreen();
		// Get quote is off before any picker is chosen.
		assertFalse(select.findViewById(R.id.battery_get_quote).isEnabled());
		choose(select, R.id.battery_year, "2021");
		choose(select, R.id.battery_make, "Tesla");
		choose(select, R.id.battery_model, "Model Y");
		choose(select, R.id.battery_engine, "Electric");
		ClubApp.click(select, R.id.battery_get_quote);
		// Here the quote ends in a dialog whose message is the no-battery-information string.
		assertEquals(select.getString(R.string.MSG_TXT_BATTERY_INFO_NO_AVAILABLE), ClubApp.message(ClubApp.dialog()));
	}

	@Test
	public void theGasButtonsShowTheCheapestAndTheNearestStation() throws Exception {
		// the device finds its position while the member signs in
		Activity define = ClubApp.launch();
		// Sign-in is done by hand, through MemberDefine and the member number screen, rather than
		// by ClubApp.member, so the fix comes before it.
		RoadsideTest.gpsFix();
		ClubApp.type(define, R.id.member_define_postal_code, ClubApp.JOHN_POSTAL);
		((CheckBox) define.findViewById(R.id.member_define_login_agree)).setChecked(true);
		ClubApp.click(define, R.id.member_define_member);
		Activity cdx = ClubApp.next(define);
		ClubApp.type(cdx, R.id.member_cdx_txtMemberNumber, ClubApp.JOHN);
		ClubApp.click(cdx, R.id.member_cdx_btnContinue);
		home = (Home) ClubApp.next(cdx);
		// Home shows the cheapest station's name and price, and the Auto page, opened after it,
		// shows the nearest station.
		waitForText(home, "Shell Hornby 1.799");
		waitForText(landing(), "Esso Robson 0.19");
	}

	private Activity landing() throws Exception {
		RoadsideTest.tap(home, "Auto and driving");
		Activity auto = ClubApp.next(home);
		assertTrue(auto instanceof AutoLanding);
		return auto;
	}

	private Activity batteryScreen() throws Exception {
		home = ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		Activity auto = landing();
		RoadsideTest.tap(auto, "Get a battery quote");
		return ClubApp.next(auto);
	}

	/** Waits for the server's list in the picker, and chooses the item. */
	private static void choose(final Activity screen, final int id, final String item) throws Exception {
		// The spinner is looked up once. Each poll accepts an item only while the spinner is
		// enabled, so a list shown while it is disabled is not chosen from.
		final Spinner spinner = (Spinner) screen.findViewById(id);
		ClubApp.waitFor(item, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; spinner.isEnabled() && i < spinner.getCount(); i++) {
					if (item.equals(spinner.getItemAtPosition(i))) {
						spinner.setSelection(i);
						return true;
					}
				}
				return false;
			}
		});
		// Idling runs whatever the selection set off before the next picker is chosen.
		ClubApp.idle();
	}

	/**
	 * Polls the screen's whole text list until it holds this text.
	 */
	private static void waitForText(final Activity screen, final String text) throws Exception {
		ClubApp.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ClubApp.texts(screen).contains(text);
			}
		});
	}
}
