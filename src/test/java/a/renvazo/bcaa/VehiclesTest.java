/*
 * Drives My vehicles as member John, from Home through My CAA, and checks the screen's list
 * against the rows VehicleDTO stores. The test starts with one synced vehicle, adds a second
 * through the four pickers, changes its colour on the detail screen, then deletes it. As the
 * assertions read the stored rows, index 0 is the server's id, 3 the make, 4 the model and 5 the
 * colour. The helpers poll with ClubApp.waitFor because lists and picker values arrive after a
 * screen opens.
 */
package a.renvazo.bcaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import a.renvazo.bcaa.more.MyVehicles;
import a.renvazo.bcaa.more.MyVehiclesDetail;
import a.renvazo.data.VehicleDTO;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** My vehicles from My CAA: the saved vehicles synced, one added with the year/make/model pickers, edited and deleted again. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

	@Before
	public void setUp() throws Exception {
		ClubApp.fresh();
	}

	/**
	 * Polls until the picker's adapter holds the value, then selects it. The adapter is checked on
	 * each pass because it may still be null. Idling afterwards lets the selection's listeners run
	 * before the next picker is set.
	 */
	private static void choose(final Activity screen, final int picker, final String value) throws Exception {
		ClubApp.waitFor(value + " to choose", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Spinner spinner = (Spinner) screen.findViewById(picker);
				for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
					if (spinner.getAdapter().getItem(i).equals(value)) {
						spinner.setSelection(i);
						return true;
					}
				}
				return false;
			}
		});
		ClubApp.idle();
	}

	/**
	 * Reads the stored vehicles, then closes them. A null result becomes an empty array, so
	 * callers can use length and index.
	 */
	private static String[][] rows(Activity screen) {
		VehicleDTO vehicles = new VehicleDTO(screen);
		String[][] rows = vehicles.get();
		vehicles.close();
		return rows == null ? new String[0][] : rows;
	}

	private static void waitForRows(final Activity screen, final int count) throws Exception {
		ClubApp.waitFor(count + " vehicles", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) screen.findViewById(R.id.vehicle_cars);
				// Counts the list's adapter rather than the stored rows, so this waits for the
				// screen itself.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	@Test
	public void vehiclesAreSyncedAddedEditedAndDeleted() throws Exception {
		Home home = ClubApp.member(ClubApp.JOHN_POSTAL, ClubApp.JOHN);
		Activity myCaa = HomeTest.press(home, R.id.home_dynamic_manager, "My CAA");
		final Activity vehicles = HomeTest.press(myCaa, R.id.my_caa_dynamic_manager, "My vehicles");
		assertTrue(vehicles instanceof MyVehicles);
		waitForRows(vehicles, 1);
		ListView list = (ListView) vehicles.findViewById(R.id.vehicle_cars);
		assertEquals("2018 Honda Civic", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_round_text)).getText().toString());

		// Save is off before the pickers are set and on after all four are chosen.
		assertFalse(vehicles.findViewById(R.id.vehicle_save).isEnabled());
		choose(vehicles, R.id.vehicle_frame_year, "2020");
		choose(vehicles, R.id.vehicle_frame_make, "Toyota");
		choose(vehicles, R.id.vehicle_frame_model, "Corolla");
		choose(vehicles, R.id.vehicle_frame_color, "Red");
		assertTrue(vehicles.findViewById(R.id.vehicle_save).isEnabled());
		ClubApp.click(vehicles, R.id.vehicle_save);
		waitForRows(vehicles, 2);
		// the server gives the new vehicle its id
		ClubApp.waitFor("the new vehicle's id", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Row 1 can exist with an empty id, so the wait needs both the count and a
				// non-empty id.
				return rows(vehicles).length == 2 && !rows(vehicles)[1][0].equals("");
			}
		});
		assertEquals("Red", rows(vehicles)[1][5]);

		// edit: another colour
		list.performItemClick(null, 1, 0);
		ClubApp.idle();
		MyVehiclesDetail detail = (MyVehiclesDetail) ClubApp.next(vehicles);
		// On the detail screen's own pickers, the model is set again before the colour.
		choose(detail, R.id.vehicle_frame_model, "Corolla");
		choose(detail, R.id.vehicle_frame_color, "Black");
		ClubApp.click(detail, R.id.vehicle_update);
		// This presses button index 1 of the confirmation dialog, after which the detail screen
		// gives way to the list.
		ClubApp.press(ClubApp.dialog(), 1);
		Activity back = ClubApp.next(detail);
		assertEquals("Black", rows(back)[1][5]);
		assertEquals("Corolla", rows(back)[1][4]);

		// delete it again
		waitForRows(back, 2);
		((ListView) back.findViewById(R.id.vehicle_cars)).performItemClick(null, 1, 1);
		// The item click opens the detail screen, which ClubApp.next picks up only after idling.
		ClubApp.idle();
		detail = (MyVehiclesDetail) ClubApp.next(back);
		ClubApp.click(detail, R.id.vehicle_delete);
		ClubApp.press(ClubApp.dialog(), 1);
		back = ClubApp.next(detail);
		waitForRows(back, 1);
		// Only the first vehicle, the synced Honda, is left.
		assertEquals("Honda", rows(back)[0][3]);
	}
}
