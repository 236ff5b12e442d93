package a.renvazo.bcaa;

import android.widget.LinearLayout;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.hosttoolbarv2.HostToolbarFragmentV2;
import com.jalrazo.android.aaamapsv2.controllerv2.mapv2.activityv2.AAAMapsActivityV2;

/**
 * The maps SDK's main screen with the SDK's host toolbar above it (the club's "My Trips" opens
 * the saved trips here).
 */
public class AAAMapsActivityV2HostToolbar extends AAAMapsActivityV2 {

	@Override
	protected LinearLayout getHostToolbarFragmentContainer() {
		// The layout must hold a LinearLayout with this id, or the cast fails.
		return (LinearLayout) findViewById(R.id.host_toolbar_fragment_container);
	}

	@Override
	protected ContainedFragment loadHostToolbarFragment() {
		// A new toolbar fragment is made on each load, tagged by its class.
		return HostToolbarFragmentV2.newInstance(getFragmentTagName(HostToolbarFragmentV2.class));
	}

	@Override
	protected boolean hasHostToolbar() {
		return true;
	}
}
