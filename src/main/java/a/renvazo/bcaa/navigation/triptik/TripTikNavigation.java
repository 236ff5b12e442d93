/*
 * Tab-controller screen whose only addition to TabController is setting the header bar to the trip
 * tik title after the base onCreate runs.
 */
package a.renvazo.bcaa.navigation.triptik;

import a.renvazo.bcaa.R;
import a.renvazo.bcaa.navigation.TabController;

import android.os.Bundle;

/** Trip tik navigation presenter **/
public class TripTikNavigation extends TabController {

	/* Layout controller */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Header Bar */
		createCustomNavigationBar(4, getString(R.string.TXT_TTL_TRIP_TIK_REG));
	}
}
