package standin;

import java.io.IOException;

/** Stand-in server (stubs/server): club app: start-up, sign-in, Home, messages, vehicles, settings (mobile-gateway.example and the club hosts). */
public class ClubHandler implements Handler {

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		return false;
	}
}
