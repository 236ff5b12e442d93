/*
 * Opens each settings screen from the Settings entry of My CAA and checks what each choice
 * changes: the stored language and map units, the push choice kept in Globals.store, and the asset
 * or server page that each web screen loads. A final test checks that signing out an OAuth member
 * clears the profile and that the server then refuses the old token.
 */
package a.renvazo.bcaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.settings.SettingAbout;
import a.renvazo.bcaa.settings.SettingFAQ;
import a.renvazo.bcaa.settings.SettingLanguage;
import a.renvazo.bcaa.settings.SettingMap;
import a.renvazo.bcaa.settings.SettingNotification;
import a.renvazo.bcaa.settings.SettingTerms;
import a.renvazo.bcaa.settings.Settings;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.SettingsTools;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Settings from My CAA (language, notifications, map units, FAQ, about, terms) and signing out from Home. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() throws Exception {
		ClubApp.fresh();
	}

	/**
	 * Home, then "My CAA", then "Settings"; the cast fails if that button opens any other screen.
	 */
	private static Settings settings(Home home) throws Exception {
		Activity myCaa = HomeTest.press(home, R.id.home_dynamic_manager, "My CAA");
		return (Settings) HomeTest.press(myCaa, R.id.my_caa_dynamic_manager, "Settings");
	}

	/**
	 * Clicks a row and returns the screen it starts, built by ClubApp.next, which waits up to 20 s
	 * for it.
	 */
	private static Activity open(Activity screen, int row) throws Exception {
		ClubApp.click(screen, row);
		return ClubApp.next(screen);
	}

	@Test
	public void languageIsSavedWithTheServerFirst() throws Exception {
		Settings settings = settings(ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE));
		SettingLanguage language = (SettingLanguage) open(settings, R.id.settings_language);
		assertEquals(View.VISIBLE, language.findViewById(R.id.settings_en_index).getVisibility());
		// The confirmation is awaited first, and only after it is the language expected to read 1,
		// with the French mark visible.
		ClubApp.click(language, R.id.settings_fr);
		assertEquals(language.getString(R.string.MSG_TXT_LANG_CONFIRM_SAVED), ClubApp.shownMessage());
		assertEquals(1, SettingsTools.getInstance().getLanguage());
		assertEquals(View.VISIBLE, language.findViewById(R.id.settings_fr_index).getVisibility());
	}

	@Test
	public void notificationChoiceIsSentAndKept() throws Exception {
		Settings settings = settings(ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE));
		SettingNotification notifications = (SettingNotification) open(settings, R.id.notification_setting);
		SwitchCompat push = (SwitchCompat) notifications.findViewById(R.id.pushSwitch);
		// Push starts on because the reset before each test sets the push switch to true.
		assertTrue(push.isChecked());
		push.setChecked(false);
		ClubApp.click(notifications, R.id.save_notification);
		assertEquals(notifications.getString(R.string.MSG_TXT_CONFIRM_SAVED), ClubApp.shownMessage());
		// The default of true makes a missing key fail the check as well, so the false value must
		// really have been stored.
		assertFalse(Globals.store.getBoolean("notificationAll", true));
	}

	@Test
	public void mapUnitsAboutFaqAndTermsOpen() throws Exception {
		Settings settings = settings(ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE));
		SettingMap map = (SettingMap) open(settings, R.id.settings_map);
		ClubApp.click(map, R.id.settings_miles);
		// Choosing miles takes effect at once, with no save step.
		assertEquals(SettingsTools.MAP_UNITS_MILES, SettingsTools.getInstance().getMapUnits());
		assertEquals(View.VISIBLE, map.findViewById(R.id.settings_miles_index).getVisibility());
		// Back returns a newly built Settings screen, and the next rows are clicked on that one.
		settings = (Settings) ClubApp.back(map);

		SettingAbout about = (SettingAbout) open(settings, R.id.settings_about);
		// texts collects only views that are shown, so the version line must be visible.
		assertTrue(ClubApp.texts(about).contains("Version 7.26.1018"));
		settings = (Settings) ClubApp.back(about);

		SettingTerms terms = (SettingTerms) open(settings, R.id.settings_terms);
		// The terms come from an English asset; the reset sets the current language to English.
		assertEquals("file:///android_asset/terms_en.html", shadowOf((WebView) terms.findViewById(R.id.settings_faq_web)).getLastLoadedUrl());
		settings = (Settings) ClubApp.back(terms);

		SettingFAQ faq = (SettingFAQ) open(settings, R.id.settings_faq);
		WebView web = (WebView) faq.findViewById(R.id.settings_faq_web);
		String address = shadowOf(web).getLastLoadedUrl();
		// The FAQ comes from the server, with the device and language in the query.
		assertEquals("https://motorclub.example/service-war/getFaq?device=android&language=en", address);
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		// The web view sends the device PIN in a serial_number header.
		assertEquals(Globals.DevicePIN, headers.get("serial_number"));
		// Fetching the same address outside the web view checks that the server answers it with
		// 200.
		HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
		assertEquals(200, page.getResponseCode());
	}

	@Test
	public void oauthMemberSignsOutFromHome() throws Exception {
		Home home = ClubApp.oauthMember(ClubApp.ALEX_POSTAL, ClubApp.ALEX);
		// The token is kept before sign-out so that it can be checked against the server
		// afterwards.
		String token = ProfileTools.getInstance().getAccessToken();
		ClubApp.click(home, R.id.layout_logout);
		// Button 1 confirms sign-out, and Home is then started again, which ClubApp.next picks up.
		ClubApp.press(ClubApp.dialog(), 1);
		Home after = (Home) ClubApp.next(home);
		assertEquals(View.GONE, after.findViewById(R.id.home_person).getVisibility());
		assertEquals(View.VISIBLE, after.findViewById(R.id.layout_login).getVisibility());
		assertEquals("", ProfileTools.getInstance().getMemberNumber());
		assertEquals("", ProfileTools.getInstance().getAccessToken());
		// A 401 for the old token at club 272's validate address shows that the sign-out also
		// ended the token on the server.
		HttpURLConnection validate = (HttpURLConnection) new URL("https://www.motorclub.example/oauth/272/validate").openConnection();
		validate.setRequestProperty("Authorization", "Bearer " + token);
		assertEquals(401, validate.getResponseCode());
	}
}
