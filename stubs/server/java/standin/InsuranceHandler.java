package standin;

import java.io.IOException;

/** Stand-in server (stubs/server): club app: insurance claim upload gateway and the policy service. */
public class InsuranceHandler implements Handler {

	@Override
	public boolean handle(Exchange exchange) throws IOException {
		return false;
	}
}
