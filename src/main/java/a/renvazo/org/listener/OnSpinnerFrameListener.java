package a.renvazo.org.listener;

/** Told by VehicleFrameForSpinner whether all of year, make, model and colour are chosen. */
public interface OnSpinnerFrameListener {
	/**
	 * The two calls are opposites: this one means not all four are chosen.
	 */
	void onSpinnerNonSelected();

	void onSpinnerHadSelectedAll();
}
