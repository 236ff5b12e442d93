package standin;

import java.io.IOException;

/** Stand-in server (stubs/server): rewards module back end. */
public class RewardsHandler implements Handler {

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		return false;
	}
}
