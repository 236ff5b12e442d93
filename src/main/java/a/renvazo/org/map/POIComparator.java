package a.renvazo.org.map;

import a.renvazo.model.POI;

import java.util.Comparator;

/** Orders a POI list by name (0), by distance (1, nearest first) or by gas price (SORT_BY_PRICE, cheapest first). */
public class POIComparator implements Comparator<POI> {

	public static final int SORT_BY_PRICE = 2;

	private final int sortBy;

	public POIComparator(int sortBy) {
		this.sortBy = sortBy;
	}

	@Override
	public int compare(POI first, POI second) {
		// Any sortBy other than 0 or SORT_BY_PRICE sorts by distance.
		if (sortBy == 0) {
			return first.getName().compareToIgnoreCase(second.getName());
		} else if (sortBy == SORT_BY_PRICE) {
			return Double.compare(number(first.getGasPrice()), number(second.getGasPrice()));
		}
		return Double.compare(number(first.getDistance()), number(second.getDistance()));
	}

	/** A distance or price as a number; one that is missing sorts last. */
	private static double number(String text) {
		try {
			// Trimmed, so " 1.5 " parses. Null or non-numeric text gives MAX_VALUE, which sorts
			// that POI last.
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}
}
