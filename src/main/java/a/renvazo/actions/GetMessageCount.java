/*
 * Requests the notification count in one step and, when built with a listener, signals it with the
 * number 1000 once the step returns.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.listener.OnUIChangeListener;
import a.renvazo.org.tools.Actions;

public class GetMessageCount extends Actions {

    private OnUIChangeListener listener;

    public GetMessageCount(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    public GetMessageCount(ApplicationNavigationActivity activity, OnUIChangeListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public void start() {
        execute(new String[][]{
                {
                        "getNotificationCount"
                }
        });
    }

    /**
     * Built with the string constructor there is no listener, so nothing is signalled; the result
     * is never read and the activity is not called here.
     */
    @Override
    protected void onPostExecute(String[] result) {
        if (listener != null) {
            listener.onUiChangeFromHandle(1000);
        }
    }
}
