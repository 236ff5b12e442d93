package a.renvazo.org.listener;

/** Told which button of a MessageDialog was pressed: its tag, the button number (1 = first) and the button's text. */
public interface OnDialogListener {
	/**
	 * tag tells apart dialogs that share one listener.
	 */
	void onDialogClick(String tag, int button, String value);
}
