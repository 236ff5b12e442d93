package standin;

import java.io.IOException;

/** Stand-in server (stubs/server): Google web APIs (maps.googleapis.com): geocoding, directions, places. */
public class GoogleHandler implements Handler {

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		return false;
	}
}
