package a.renvazo.org.tools;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the app's push messages. Every message tells the open screens through the local broadcast
 * "new_push" (Home rebuilds itself); a message about an insurance claim (data claimID, claimNumber,
 * claimStatus) is also broadcast as "ama_insurance_push" for the claim screens, and its claim number is kept
 * under the message's id (data messageId) for the message centre's claim link. A new token is kept as
 * "newGCMToken", the one before as "oldGCMToken", for the next device registration.
 */
public class PushMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Map<String, String> data = message.getData();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
		String claimId = data.get("claimID");
		// Only a message with claimID is broadcast as ama_insurance_push. Every other message gets
		// new_push alone.
		if (claimId != null) {
			// The claim number is stored only when both the message id and the number are present.
			// The broadcast goes out either way.
			if (data.get("messageId") != null && data.get("claimNumber") != null) {
				Globals.store.edit().putString(data.get("messageId"), data.get("claimNumber")).commit();
			}
			Intent claim = new Intent("ama_insurance_push");
			claim.putExtra("claimID", claimId);
			claim.putExtra("claimNumber", data.get("claimNumber"));
			claim.putExtra("claimStatus", data.get("claimStatus"));
			broadcasts.sendBroadcast(claim);
		}
		broadcasts.sendBroadcast(new Intent("new_push"));
	}

	@Override
	public void onNewToken(String token) {
		String old = Globals.store.getString(Consts.SP_NEW_TOKEN, "");
		// On the very first token both keys get it; after that the old key holds the token before.
		// For example, tokens A then B leave old A and new B.
		Globals.store.edit().putString(Consts.SP_OLD_TOKEN, old.equals("") ? token : old).putString(Consts.SP_NEW_TOKEN, token).commit();
	}
}
