/*
 * Runs the single remote method TextToSpeech via execute and relies on the base class for all
 * result handling.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class TextToSpeechAction extends Actions {

	public TextToSpeechAction(ApplicationNavigationActivity activity) {
		super(activity);
	}

	@Override
	public void start() {
		String[][] methodNames = new String[][] { new String[] { "TextToSpeech" } };
		execute(methodNames);
	}

}
