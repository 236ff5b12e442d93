/*
 * A broadcast receiver whose onReceive does nothing, so every broadcast delivered to it is
 * ignored.
 */
package a.renvazo.org.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
