/*
 * Each test signs Jane in from a fresh app and walks Home, then My CAA, then My agents. One test
 * adds an agent on the detail screen and checks the list built from it and the intents its rows
 * start. The other checks that a missing title only brings up a message.
 */
package a.renvazo.bcaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.renvazo.bcaa.more.MyAgents;
import a.renvazo.bcaa.more.MyAgentsDetail;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** My agents from My CAA: an agent saved, then called and e-mailed from the list; an agent without a title is refused. */
@RunWith(RobolectricTestRunner.class)
public class AgentsTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset app with the server up, the cached singletons cleared and
		// the location set, so nothing saved in an earlier test carries over.
		ClubApp.fresh();
	}

	/**
	 * Returns the screen that the "My agents" button of the My CAA screen opens.
	 */
	private static Activity agents() throws Exception {
		Home home = ClubApp.member(ClubApp.JANE_POSTAL, ClubApp.JANE);
		Activity myCaa = HomeTest.press(home, R.id.home_dynamic_manager, "My CAA");
		return HomeTest.press(myCaa, R.id.my_caa_dynamic_manager, "My agents");
	}

	@Test
	public void agentIsSavedCalledAndEmailed() throws Exception {
		Activity agents = agents();
		assertTrue(agents instanceof MyAgents);
		ClubApp.click(agents, R.id.agent_add);
		MyAgentsDetail detail = (MyAgentsDetail) ClubApp.next(agents);
		ClubApp.type(detail, R.id.agent_title, "Travel agent");
		ClubApp.type(detail, R.id.agent_name, "Ann Lee");
		ClubApp.type(detail, R.id.agent_number, "6045550123");
		ClubApp.type(detail, R.id.agent_email, "ann@example.com");
		ClubApp.click(detail, R.id.agent_save);
		// Saving starts the agents list again as a new screen, so the list is read from the screen
		// that ClubApp.next builds and not from the first one.
		agents = ClubApp.next(detail);
		assertEquals("Travel agent", ((Spinner) agents.findViewById(R.id.agent_select)).getSelectedItem().toString());
		ListView rows = (ListView) agents.findViewById(R.id.agent_select_detail);
		List<String> shown = new ArrayList<String>();
		// Builds each row through the adapter and reads its round text view, so the list holds the
		// name, number and e-mail in row order.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			shown.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.list_round_text)).getText().toString());
		}
		assertEquals("[Ann Lee, 6045550123, ann@example.com]", shown.toString());

		// The number row (position 1) first asks in a dialog; its first, positive button starts a
		// dial intent with a tel: URI.
		rows.performItemClick(null, 1, 1);
		ClubApp.press(ClubApp.dialog(), 1);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:6045550123", dial.getDataString());

		// The e-mail row (position 2) starts its SENDTO intent directly, with no dialog to answer.
		rows.performItemClick(null, 2, 2);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("ann@example.com", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void agentWithoutTitleIsNotSaved() throws Exception {
		Activity agents = agents();
		ClubApp.click(agents, R.id.agent_add);
		MyAgentsDetail detail = (MyAgentsDetail) ClubApp.next(agents);
		ClubApp.type(detail, R.id.agent_name, "Ann Lee");
		ClubApp.type(detail, R.id.agent_number, "6045550123");
		ClubApp.click(detail, R.id.agent_save);
		// Only the title is left empty here, and the save brings up the "specify agent title"
		// message.
		assertEquals(detail.getString(R.string.MSG_TXT_SPECIFY_AGENT_TITLE), ClubApp.message(ClubApp.dialog()));
		// The detail screen is not finishing, so the agent was not saved and the screen was not
		// closed.
		assertTrue(!detail.isFinishing());
	}
}
