package standin;

import java.io.IOException;

/** Stand-in server (stubs/server): maps SDK: POI finder, DHI projects, booking provider, TDR lookup, TPT registration. */
public class MapsHandler implements Handler {

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		return false;
	}
}
