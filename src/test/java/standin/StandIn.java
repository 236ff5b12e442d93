package standin;

/** Test helper: the stand-in server (stubs/server) is started once, before the app makes its first call. */
public final class StandIn {

	private StandIn() {
	}

	public static void server() {
		try {
			StandInServer.start();
		} catch (Exception e) {
			throw new AssertionError("stand-in server did not start", e);
		}
	}
}
