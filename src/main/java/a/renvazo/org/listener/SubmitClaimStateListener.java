package a.renvazo.org.listener;

/** Told how a claim upload goes (UploadFileTools): the state and its sub-state. */
public interface SubmitClaimStateListener {
	/**
	 * subState refines state; both codes come from UploadFileTools.
	 */
	boolean onSubmitStateCallBack(int state, int subState);
}
