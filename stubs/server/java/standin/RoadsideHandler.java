package standin;

import java.io.IOException;

/** Stand-in server (stubs/server): club app: roadside assistance, battery quote, POI and gas search. */
public class RoadsideHandler implements Handler {

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		return false;
	}
}
