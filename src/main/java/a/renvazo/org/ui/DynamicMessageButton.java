/*
 * Extends the image button with an unread badge. The constructor starts GetMessageCount, which
 * answers through onUiChangeFromHandle with event 1000.
 */
package a.renvazo.org.ui;

import a.renvazo.actions.GetMessageCount;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.Globals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** The view-messages button: an image button with a badge of the unread notifications (getNotificationCount). */
public class DynamicMessageButton extends DynamicImageButton {

	private final TextView badge;

	public DynamicMessageButton(Context context, String screenID, String[] data, View.OnClickListener listener) {
		// The package constructor is used, so no gas lookup starts.
		super(context, screenID, data, listener, R.layout.dynamic_image_button);
		badge = (TextView) findViewById(R.id.dynamic_button_badge);
		// The count is requested only with a non-empty push id and a navigation activity.
		// Otherwise the badge keeps its layout state.
		if (Globals.EMPPushID != null && !Globals.EMPPushID.equals("") && context instanceof ApplicationNavigationActivity) {
			new GetMessageCount((ApplicationNavigationActivity) context, this).start();
		}
	}

	/** 1000: the count arrived (Globals.MessageCount). */
	@Override
	public boolean onUiChangeFromHandle(int event) {
		if (event == 1000) {
			badge.setText(String.valueOf(Globals.MessageCount));
			// A count of zero or less hides the badge.
			badge.setVisibility(Globals.MessageCount > 0 ? View.VISIBLE : View.GONE);
		}
		return true;
	}
}
