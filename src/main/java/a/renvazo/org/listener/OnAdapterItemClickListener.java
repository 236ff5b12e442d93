package a.renvazo.org.listener;

/** Told which row of a slide list was acted on: the adapter's name and the row's position. */
public interface OnAdapterItemClickListener {
	/**
	 * The adapter arrives as its name, so one listener can serve several lists.
	 */
	void onAdapterItemClick(String adapter, int position);
}
