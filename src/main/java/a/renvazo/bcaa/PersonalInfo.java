/*
 * Fills a read-only profile screen with the membership fields ProfileTools holds, one TextView
 * each through show. Nothing is fetched or saved here.
 */
package a.renvazo.bcaa;

import a.renvazo.org.tools.ProfileTools;

import android.os.Bundle;
import android.widget.TextView;

/** The member's profile (screen 504, native://myProfile), as the last membership check delivered it. */
public class PersonalInfo extends ApplicationNavigationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		createCustomNavigationBar(NAVIGATION_STYLE_OTHERS, getString(R.string.start_title_personal_info));
		ProfileTools profile = ProfileTools.getInstance();
		// First name "A" and last name "B" read "A B".
		show(R.id.personal_info_name, profile.getFirstName() + " " + profile.getLastName());
		show(R.id.personal_info_number, profile.getMemberNumber());
		show(R.id.personal_info_club, profile.clubIdTranslation());
		show(R.id.personal_info_level, profile.membershipLevel(this));
		show(R.id.personal_info_status, profile.getMemberStatus());
		show(R.id.personal_info_since, profile.getMemberSince());
		show(R.id.personal_info_expiry, profile.getMemberExpiryDate());
		show(R.id.personal_info_address, profile.getAddress());
		// The city is followed by ", " and the province's name, which ProfileTools looks up from
		// the stored province code.
		show(R.id.personal_info_city, profile.getCity() + ", " + profile.getProvinceNameFromProvinceCode(this));
		show(R.id.personal_info_postal, profile.getPostalCode());
		show(R.id.personal_info_phone, profile.getPhoneNumber());
	}

	/**
	 * Sets the text of the TextView with this id; every id used above must exist in personal_info.
	 */
	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
