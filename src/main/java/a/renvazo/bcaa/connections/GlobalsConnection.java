package a.renvazo.bcaa.connections;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The network check and the addresses of the insurance policy service. */
public class GlobalsConnection {

	/** The policy service (OAuth Bearer calls of the insurance screens). */
	public static final String POLICY_URL = "https://www.motorclub.example/insurance/";

	public static boolean isNetworkAvailable(Context context) {
		// No connectivity service or no active network both count as offline.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The address of a policy call; "{id}" in a summary address stands for the policy number. Null for another key. */
	public static String getPolicyURL(String key) {
		// key must not be null.
		if (key.equals("user_show")) {
			return POLICY_URL + "user";
		} else if (key.equals("auto_policy_holder_policies")) {
			return POLICY_URL + "auto/policies";
		} else if (key.equals("home_policy_holder_policies")) {
			return POLICY_URL + "home/policies";
		} else if (key.equals("auto_policy_summary")) {
			// The caller replaces "{id}" with the policy number. For example,
			// "auto_policy_summary" gives POLICY_URL + "auto/policies/{id}".
			return POLICY_URL + "auto/policies/{id}";
		} else if (key.equals("home_policy_summary")) {
			return POLICY_URL + "home/policies/{id}";
		} else if (key.equals("auto_policy_holder_verify")) {
			return POLICY_URL + "auto/policy_holder";
		} else if (key.equals("home_policy_holder_verify")) {
			return POLICY_URL + "home/policy_holder";
		}
		return null;
	}
}
