package a.renvazo.org.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The member name the roadside confirmation and status screens show. */
public class StringToolsTest {

	@Test
	public void memberNameLeavesOutAnEmptyPart() {
		// An empty first or last name drops out together with its space, so no leading, trailing
		// or lone space is left.
		assertEquals("Ann Lee", StringTools.convertName("Ann", "Lee"));
		assertEquals("Lee", StringTools.convertName("", "Lee"));
		assertEquals("Ann", StringTools.convertName("Ann", ""));
		assertEquals("", StringTools.convertName("", ""));
	}
}
