package a.renvazo.bcaa;

import a.renvazo.data.DynamicMenuContentsDTO;
import a.renvazo.data.DynamicMenuEntry;
import a.renvazo.org.tools.DynamicButtonTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.ui.DynamicMenuButtonNEW;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvazo.a.ama_reward.Interface.AppInterface;

import java.util.List;

/**
 * The side menu of every screen (and of the rewards module's drawer): one row per entry of the server's
 * dynamic menu (getDynamicMenuContents). A row's action runs on the club screen that shows the menu; inside
 * the rewards module it runs on the club screen that opened it, and the rewards screen closes.
 */
public class CAADynamicMenuFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.caa_dynamic_menu, container, false);
		LinearLayout rows = (LinearLayout) view.findViewById(R.id.caa_dynamic_menu_rows);
		DynamicMenuContentsDTO menu = new DynamicMenuContentsDTO(getActivity());
		List<DynamicMenuEntry> entries = menu.parseDynamicContents();
		// The DTO is closed as soon as the entries are parsed; the buttons are built from the list
		// alone.
		menu.close();
		DynamicButtonTools.createDynamicMenuButton(getActivity(), this, rows, entries);
		return view;
	}

	@Override
	public void onClick(View view) {
		// Only menu rows act; any other view that reports a click here is ignored.
		if (!(view instanceof DynamicMenuButtonNEW)) {
			return;
		}
		FragmentActivity activity = getActivity();
		ApplicationNavigationActivity screen;
		if (activity instanceof ApplicationNavigationActivity) {
			screen = (ApplicationNavigationActivity) activity;
			screen.closeMenu(ApplicationNavigationActivity.POSITION_LEFT_DRAWERLAYOUT);
		} else if (AppInterface.app instanceof ApplicationNavigationActivity) {
			screen = (ApplicationNavigationActivity) AppInterface.app;
			activity.finish();
		} else {
			// With no club screen to run on, the click does nothing and the flag below stays
			// unset.
			return;
		}
		// Set just before the action so the target screen sees that the jump came from the menu.
		Globals.JumpFromMenuButton = true;
		DynamicButtonTools.actionDynamicMenuButton(screen, (DynamicMenuButtonNEW) view);
	}
}
