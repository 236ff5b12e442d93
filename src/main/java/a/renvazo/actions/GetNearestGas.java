/*
 * Requests the nearest gas station in one step and signals an optional listener with 10000 once it
 * finishes.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.Actions;

public class GetNearestGas extends Actions {

    private OnUIChangeListener listener;

    public GetNearestGas(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetNearestGas(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    public GetNearestGas(ApplicationNavigationActivity activity, OnUIChangeListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "getNearestGasStation"
                }
        });
    }

    /**
     * Only the listener constructor sets the listener; with the other two constructors the
     * activity gets no event here, and the result is ignored either way.
     */
    @Override
    protected void onPostExecute(String[] result) {
        if (listener != null) {
            listener.onUiChangeFromHandle(10000);
        }
    }
}
