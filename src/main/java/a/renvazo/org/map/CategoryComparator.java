package a.renvazo.org.map;

import java.util.Comparator;

/** Orders the POI categories of the list screen by their names. */
public class CategoryComparator implements Comparator<String> {

	@Override
	public int compare(String first, String second) {
		// Case-sensitive order, so uppercase names sort before lowercase ones; a null name throws.
		return first.compareTo(second);
	}
}
