package standin;

import java.io.IOException;

/** Stand-in server (stubs/server): maps SDK: my trips, my places, route exceptions, route PDF, drive trips. */
public class TripsHandler implements Handler {

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		return false;
	}
}
