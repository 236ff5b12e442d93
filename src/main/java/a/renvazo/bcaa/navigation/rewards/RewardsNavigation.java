/*
 * Tab-controller screen whose only addition to TabController is setting the header bar to the
 * rewards title after the base onCreate runs.
 */
package a.renvazo.bcaa.navigation.rewards;

import a.renvazo.bcaa.R;
import a.renvazo.bcaa.navigation.TabController;

import android.os.Bundle;

/** Rewards navigation presenter **/
public class RewardsNavigation extends TabController {

	/* Layout controller */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Header Bar */
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_CAA_REWARDS));
	}

}
