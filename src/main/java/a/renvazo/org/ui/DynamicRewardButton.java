package a.renvazo.org.ui;

import android.content.Context;

/** The rewards tile (bannerType rewardsThumbnailButton): the rewards module builds it into the layout's reward_dynamic_manager. */
public class DynamicRewardButton extends DynamicButton {

	public DynamicRewardButton(Context context, String screenID, String[] data, int layout) {
		// This constructor takes no data, so screenID and info are set here by hand, and no click
		// listener is attached.
		super(context, layout, true);
		this.screenID = screenID;
		this.info = data;
	}
}
