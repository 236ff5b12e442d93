package a.renvazo.org.listener;

/** Receives the events HandlerHelper posts to the UI thread, and the completion codes some actions report. */
public interface OnUIChangeListener {
	/**
	 * Handler events and completion codes both arrive through this one method.
	 */
	boolean onUiChangeFromHandle(int event);
}
