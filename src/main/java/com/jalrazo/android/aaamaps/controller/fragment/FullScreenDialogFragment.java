package com.jalrazo.android.aaamaps.controller.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalrazo.android.aaamaps.AAAMapsApplication;
import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;

/**
 * A dialog that covers the screen with the layout its subclass injects, and reports to the
 * listener that opened it.
 */
public abstract class FullScreenDialogFragment extends DialogFragment {

    /** Where a reveal animation starts. */
    public enum RevealLocation {
        CENTER_SCREEN
    }

    /** The reveal centre, in pixels. */
    protected int cx;
    protected int cy;

    private DialogFragmentListener dialogFragmentListener;

    /** The layout to show, when getInjectedLayoutView gives none. */
    protected abstract int getInjectedLayoutResId();

    /** A ready view to show, or null to inflate getInjectedLayoutResId. */
    protected abstract View getInjectedLayoutView(LayoutInflater inflater, View parent);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, so the injected layout fills the dialog; theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getInjectedLayoutView(inflater, container);
        if (view == null) {
            // attachToRoot is false because the dialog attaches the view itself.
            view = inflater.inflate(getInjectedLayoutResId(), container, false);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when this fragment is shown embedded rather than as a dialog; the
        // window is null before the dialog is set up.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // MATCH_PARENT on both sides makes the dialog cover the screen.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public void setDialogFragmentListener(DialogFragmentListener dialogFragmentListener) {
        this.dialogFragmentListener = dialogFragmentListener;
    }

    /** Hands a message to the listener that opened this dialog. */
    protected void sendMessageBundle(Bundle bundle) {
        // Without a listener the message is dropped.
        if (dialogFragmentListener != null) {
            dialogFragmentListener.onDialogFragmentMessage(bundle);
        }
    }

    protected void onCloseDialog() {
        // dismissAllowingStateLoss works even after the state is saved; isAdded skips a dialog
        // that is already removed.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public AAAMapsApplicationContext getAAAaaMapsApplicationContext() throws IllegalStateException {
        FragmentActivity activity = getActivity();
        // Also throws when detached, since getActivity is then null and instanceof fails.
        if (!(activity instanceof AAAMapsApplication)) {
            throw new IllegalStateException("Hosting activity needs to implement AAAMapsApplication interface or activity is null");
        }
        return ((AAAMapsApplication) activity).getAAAMapsApplicationContext();
    }

    public boolean isActivityAttached() {
        return isAdded() && getActivity() != null;
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The application context (the print screens are an AAAMapsView). */
    public android.content.Context getApplicationContext() {
        // null when the fragment is detached.
        return getActivity() != null ? getActivity().getApplicationContext() : null;
    }
}
