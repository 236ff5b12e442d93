/*
 * Concrete host activity that inflates the host container layout and gives its base class the
 * toolbar fragment and the two container views to fill. Broadcasts are passed to the base
 * implementation and closing finishes the activity. The notify, menu, button and data-message
 * callbacks do nothing here.
 */
package com.jalrazo.android.aaamaps.hostcontainer.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrazo.android.aaamaps.hostcontainer.fragment.ContainedFragment;
import com.jalrazo.android.aaamaps.hostcontainer.fragment.HostToolbarFragment;
import com.jalrazo.android.aaamapsv2.R;

public class MainImplementationActivity extends BaseParentContainerActivity {


    @Override
    public void sendMessageBundleBroadcast(@NonNull String watchTag, @NonNull Bundle bundle) {
        sendMessageBundleBroadcastBase(watchTag, bundle);
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void onNotify(String watchTag) {

    }

    @Override
    public void onMenuClicked(int menuItemPosition) {

    }

    @Override
    public void onButtonClicked(int buttonId) {

    }

    @Override
    public void onDataBundleMessage(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two container getters below look their views up in this layout, so they return null
        // if called before this line has run.
        setContentView(R.layout.hostcontainer_activity);
    }


    @Override
    protected ContainedFragment loadHostToolbarFragment() {
        // The tag comes from the container's class-based naming and is stored in the fragment's
        // arguments, where the fragment's onCreate reads it back.
        HostToolbarFragment hostToolbarFragment = HostToolbarFragment.newInstance(getFragmentTagName(HostToolbarFragment.class));
        return hostToolbarFragment;
    }

    @Override
    protected FrameLayout getChildFragmentContainer() {
        return (FrameLayout) findViewById(R.id.child_fragment_container);
    }

    @Override
    protected LinearLayout getHostToolbarFragmentContainer() {
        return (LinearLayout) findViewById(R.id.host_toolbar_fragment_container);
    }
}
