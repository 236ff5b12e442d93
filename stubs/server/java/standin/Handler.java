package standin;

import java.io.IOException;

/** Stand-in server (stubs/server): one part's answers. The server asks each handler in turn; the first that answers wins. */
public interface Handler {

	/** Answers the request and returns true, or returns false when the request is not this part's. */
	boolean handle(Exchange exchange) throws IOException;
}
