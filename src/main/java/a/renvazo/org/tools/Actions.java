package a.renvazo.org.tools;

import a.renvazo.bcaa.ApplicationCAA;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.bcaa.connections.JSONParser;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Hashtable;

/**
 * Runs a list of server commands, one after another, off the UI thread: each goes out through JSONConnection
 * and its answer through JSONParser, into one table for the whole run. The first command whose result is not
 * "0" ends the run with that result. start() executes the list; a second row {"i"} starts at command i.
 * After command i succeeds, publish(i) says how many of the next commands to skip (100: all of them).
 * By default the screen's progress bar is closed, then a good run is reported as onHandleEvent(actionCode,
 * table) and a failed one as showErrorDialog(status, command, message). The activity may be null: then the
 * application context runs the commands and nothing is reported.
 */
public abstract class Actions extends AsyncTask<String[], Integer, String[]> {

	protected ApplicationNavigationActivity activity;
	protected String actionCode;
	/**
	 * Shared by every command of the run and handed whole to onHandleEvent, so later commands see
	 * what earlier ones parsed.
	 */
	private final Hashtable<String, String> table = new Hashtable<String, String>();

	public Actions(ApplicationNavigationActivity activity) {
		// "100" is the action code reported when none is given.
		this(activity, "100");
	}

	public Actions(ApplicationNavigationActivity activity, String actionCode) {
		this.activity = activity;
		this.actionCode = actionCode;
	}

	public abstract void start();

	/** Starts the run at command index; an action that can start later overrides this. */
	public void start(int index) {
		start();
	}

	/** Called after command progress succeeded, on the worker thread: the number of following commands to skip. */
	public int publish(int progress) {
		return 0;
	}

	@Override
	protected String[] doInBackground(String[]... params) {
		// With no activity, the commands still run under the application context.
		Context context = activity != null ? activity : ApplicationCAA.getContext();
		String[] commands = params[0];
		// The start index comes from the first element of the second row; text that is not a
		// number throws NumberFormatException.
		int first = params.length > 1 ? Integer.parseInt(params[1][0]) : 0;
		String last = null;
		// A start index at or past the end runs nothing and returns {"0", null, null}.
		for (int i = first; i < commands.length; i++) {
			last = commands[i];
			String body = JSONConnection.getJSONResult(context, commands[i]);
			String[] result = JSONParser.parser(context, commands[i], body, table);
			// Only "0" continues the run; any other status, null included, ends it.
			if (!"0".equals(result[0])) {
				return result;
			}
			// The loop's own increment adds one more, so returning 2 after command 1 runs command
			// 4 next. Returning 100 ends the run.
			i += publish(i);
		}
		// Names the last command run; a good run carries no message.
		return new String[] { "0", last, null };
	}

	@Override
	protected void onPostExecute(String[] result) {
		// Without an activity, no progress bar is closed and nothing is reported.
		if (activity == null) {
			return;
		}
		activity.closeProcessBar();
		if ("0".equals(result[0])) {
			activity.onHandleEvent(actionCode, table);
		} else {
			// A failed result is laid out as {status, command, message}.
			activity.showErrorDialog(result[0], result[1], result[2]);
		}
	}
}
