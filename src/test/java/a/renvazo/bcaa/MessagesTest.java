/*
 * Signs Jane in, waits for the unread badge on the "My messages" button, then opens the inbox,
 * reads its first message, goes back and deletes the second. After each step it checks both the
 * list rows and the static Message.messages store that backs them.
 */
package a.renvazo.bcaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The message centre from Home's messages button: the unread badge, the inbox, a message read, a message deleted. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() throws Exception {
		ClubApp.fresh();
	}

	/**
	 * The inbox list fills after a server call, so reading it at once could find no adapter or an
	 * old count; this polls until the count matches, and fails after 20 s.
	 */
	private static void waitForRows(final Activity inbox, final int rows) throws Exception {
		ClubApp.waitFor(rows + " messages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) inbox.findViewById(R.id.message_list);
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	@Test
	public void inboxShowsReadsAndDeletesMessages() throws Exception {
		final Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		final View messages = HomeTest.button(home, R.id.home_dynamic_manager, "My messages");
		// The badge becomes visible only once the count has arrived, so its text is read after
		// this wait.
		ClubApp.waitFor("the unread badge", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return messages.findViewById(R.id.dynamic_button_badge).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("3", ((TextView) messages.findViewById(R.id.dynamic_button_badge)).getText().toString());

		Activity inbox = HomeTest.press(home, R.id.home_dynamic_manager, "My messages");
		assertTrue(inbox instanceof Message);
		waitForRows(inbox, 3);
		ListView list = (ListView) inbox.findViewById(R.id.message_list);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Welcome to the CAA app", ((TextView) first.findViewById(R.id.message_list_title)).getText().toString());

		// Clicks row 0, then idles so that the start of the detail screen is handled before
		// ClubApp.next looks for it.
		list.performItemClick(null, 0, 0);
		ClubApp.idle();
		final MessageDetail detail = (MessageDetail) ClubApp.next(inbox);
		// The subject is filled in after the detail screen shows, so the test polls for it.
		ClubApp.waitFor("the message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.message_list_subject)).getText().toString().equals("Welcome");
			}
		});
		assertTrue(((TextView) detail.findViewById(R.id.message_list_message)).getText().toString().startsWith("Thank you"));

		// back in the inbox the message is read
		inbox = ClubApp.back(detail);
		waitForRows(inbox, 3);
		// Field 5 of the first entry is expected to be "1" once that message has been opened.
		assertEquals("1", Message.messages.get(0)[5]);

		// delete the second message from its row
		list = (ListView) inbox.findViewById(R.id.message_list);
		// The delete control sits inside the row view that the adapter builds, and clicking it
		// asks for confirmation.
		list.getAdapter().getView(1, null, list).findViewById(R.id.slide_delete).performClick();
		AlertDialog confirm = ClubApp.dialog();
		assertEquals(inbox.getString(R.string.MSG_TXT_DELETE_NOTIFICATION), ClubApp.message(confirm));
		// Button 1, the positive button, confirms the deletion.
		ClubApp.press(confirm, 1);
		waitForRows(inbox, 2);
		// With the second message removed, index 1 is expected to hold the entry that followed it,
		// checked by field 4.
		assertEquals("Cold mornings drain batteries", Message.messages.get(1)[4]);
	}
}
