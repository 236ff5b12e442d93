/*
 * Requests the cheapest gas station in one step, then either signals a listener with the number
 * 20000 or reports this action's code to the activity.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.Actions;

import android.util.Log;

public class GetCheapeastGas extends Actions {

    private OnUIChangeListener listener;

    public GetCheapeastGas(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetCheapeastGas(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    /**
     * Only this constructor sets the listener; with it, onPostExecute goes to the listener instead
     * of the activity.
     */
    public GetCheapeastGas(ApplicationNavigationActivity activity, OnUIChangeListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void start() {
        Log.i("tag"," in start");
        execute(new String[][]{
                {
                        "getCheapestGasStation"
                }
        });
    }

    @Override
    protected void onPostExecute(String[] result) {
        // The result array is never read, so success and failure look alike to the receiver; 20000
        // keeps this apart from the 10000 sent by GetNearestGas and the 1000 sent by
        // GetMessageCount.
        if (listener != null) {
            listener.onUiChangeFromHandle(20000);
        }
        else {
            if (activity != null) {
                Log.i("tag","in post exe");
            }
            if (activity != null) {
                activity.onHandleEvent(actionCode, null);
            }
        }
    }
}
