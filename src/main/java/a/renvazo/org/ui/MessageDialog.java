package a.renvazo.org.ui;

import a.renvazo.org.listener.OnDialogListener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's message box: a title, a message and one, two or three buttons in a row (STYLE_HORIZONTAL_1/2/3).
 * A press closes it and tells the listener the dialog's tag, the button's number (1 = the first button given)
 * and the button's text.
 */
public class MessageDialog extends AlertDialog {

	public static final int STYLE_HORIZONTAL_1 = 1;
	public static final int STYLE_HORIZONTAL_2 = 2;
	public static final int STYLE_HORIZONTAL_3 = 3;

	/** The platform's button slots, in the order of the buttons given. */
	private static final int[] SLOTS = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };

	private final String tag;
	private OnDialogListener listener;

	public MessageDialog(Context context, String tag, int style, String title, String message, final String[] buttons) {
		super(context);
		this.tag = tag;
		if (title != null && !title.equals("")) {
			setTitle(title);
		}
		setMessage(message);
		// Only a button closes the dialog; the back key and touches outside it do nothing.
		setCancelable(false);
		// The style caps the number of buttons. STYLE_HORIZONTAL_2 with three texts shows the
		// first two, and a null array shows none.
		int count = Math.min(Math.min(style, SLOTS.length), buttons == null ? 0 : buttons.length);
		for (int i = 0; i < count; i++) {
			final int number = i + 1;
			final String text = buttons[i];
			// Slots are filled positive, negative, neutral in the given order. The platform
			// decides where on screen each slot sits.
			setButton(SLOTS[i], text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Without a listener, a press only closes the dialog.
					if (listener != null) {
						listener.onDialogClick(MessageDialog.this.tag, number, text);
					}
				}
			});
		}
	}

	public void setOnDialogListener(OnDialogListener listener) {
		this.listener = listener;
	}
}
