/*
 * Hosts the view side of printing. onCreate builds PrintControllerImpl with the download and
 * connectivity services, and onViewCreated binds the widgets and starts print(false). The
 * controller calls back through PrintFragmentView to show the generating,
 * downloading-with-progress, offline or cellular-warning state. It closes the dialog through
 * hideLoadingIndicator and hands the result to a viewer app through sendIntent. onResume, onPause
 * and onDestroy are forwarded to the controller. The widget fields are shared state, bound once in
 * bindUIControls, and the warning screen reassigns the button listeners.
 */
package com.jalrazo.android.aaamaps.controller.fragment.print;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrazo.android.aaamaps.controller.fragment.FullScreenDialogFragment;
import com.jalrazo.android.aaamaps.repository.preferences.PreferenceRepo;
import com.jalrazo.android.aaamapsv2.R;

import java.lang.reflect.Method;

/**
 * Full-screen dialog that drives a print request of the route (or, in dialog mode, of the drive
 * trip) through its controller: generating, downloading, offline or cellular-warning states.
 */
public class PrintFragment extends FullScreenDialogFragment implements PrintFragmentView {

    public static final String PRINT_FRAGMENT_TAG = "maplayer_frag";
    /**
     * Arguments key for the dialog-mode flag, which onCreate reads back.
     */
    private static final String IS_DIALOG_MODE = "IS_DIALOG_MODE";

    private PrintController printController;
    private ProgressBar loadingProgress;
    private LinearLayout loadingSectionLayout;
    private LinearLayout errorSectionLayout;
    private Button buttonPositive;
    private Button buttonNeutral;
    private Button buttonNegative;
    private TextView errorMessageTextView;
    private TextView loadingTextView;
    private CheckBox stopAsking;
    private PreferenceRepo preferenceRepo;
    private TextView buttonCancelDownload;
    private boolean isDialogMode;

    /**
     * Keeps the flag in the arguments bundle rather than a field, so it survives the fragment
     * being recreated by the system.
     */
    public static PrintFragment newInstance(boolean isDialogMode) {
        PrintFragment fragment = new PrintFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_DIALOG_MODE, isDialogMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_print;
    }

    /**
     * Looks up every widget and sets the first state: an indeterminate spinner and fixed button
     * texts. It returns early with nothing bound if there is no view yet. It must run before the
     * first print call, because the controller's callbacks write to these fields.
     */
    private void bindUIControls() {
        View view = getView();
        if (view == null) return;
        loadingProgress = view.findViewById(R.id.loadingProgress);
        loadingProgress.setIndeterminate(true);
        loadingProgress.setVisibility(View.VISIBLE);

        loadingSectionLayout = view.findViewById(R.id.loading_indicator_section_layout);
        errorSectionLayout = view.findViewById(R.id.error_section_layout);
        buttonPositive = view.findViewById(R.id.btnPositive);
        buttonNeutral = view.findViewById(R.id.btnNeutral);
        buttonNegative = view.findViewById(R.id.btnNegative);
        buttonPositive.setText(R.string.continue_str);
        buttonNeutral.setText(R.string.settings);
        buttonNegative.setText(R.string.cancel);
        // The checkbox shows only while the stored ignore preference is false. Once the user ticks
        // it and continues past the warning, it stays hidden.
        boolean settingsMode = preferenceRepo.isIgnoreSettings();
        stopAsking = view.findViewById(R.id.stopAsking);
        stopAsking.setVisibility(settingsMode ? View.GONE : View.VISIBLE);
        errorMessageTextView = view.findViewById(R.id.errorMessageTextview);
        loadingTextView = view.findViewById(R.id.loadingTextView);

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onCloseDialog();

            }
        });
        buttonNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Asks for the print again with print(false) after a half-second delay on the main
                // thread. showNotOnWifiWarningMessage later replaces this listener with one that
                // opens Wi-Fi settings.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        printController.print(false);
                    }
                }, 500); // 0.5 seconds
            }
        });
        // Acts on key release only, so one press cancels once. The request is cancelled instead of
        // the dialog simply closing. Returning true consumes the event, while the key-down half
        // and other keys fall through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    printController.cancelPrintRequest();
                    return true;
                }
                return false;
            }
        });

        buttonCancelDownload = view.findViewById(R.id.btnCancelDownload);
        buttonCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                printController.cancelPrintRequest();
            }
        });
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindUIControls();
        // The first attempt runs here, after the widgets exist. Only the warning's Continue button
        // calls print(true).
        printController.print(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps do not dismiss the dialog on their own. Leaving goes through the
        // buttons, the key listener or the controller.
        this.setCancelable(false);
        isDialogMode = getArguments().getBoolean(IS_DIALOG_MODE);
        // Both system services and the application context are handed to the controller, which
        // does the downloading and network checks.
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        this.preferenceRepo = getAAAaaMapsApplicationContext().getPreferenceRepo();
        this.printController = new PrintControllerImpl(isDialogMode, this, downloadManager, connectivityManager,
                getAAAaaMapsApplicationContext());
    }


    @Override
    public void onResume() {
        super.onResume();
        this.printController.onResume();
    }

    @Override
    public void onPause() {
        // The controller is told before the base pause, the reverse of onResume, which tells it
        // after.
        this.printController.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.printController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showOfflineView() {
        // Each state method returns early once the fragment has left its activity, because getText
        // and the widgets need one.
        if(!isActivityAttached()) return;
        errorSectionLayout.setVisibility(View.VISIBLE);
        stopAsking.setVisibility(View.GONE);
        buttonPositive.setVisibility(View.GONE);
        buttonNeutral.setVisibility(View.GONE);
        errorMessageTextView.setText(getText(R.string.error_creating_route_pdf));
        loadingSectionLayout.setVisibility(View.GONE);
    }

    @Override
    public void showDownloadingPdfMessageLoadingIndicator(final int progress) {
        if(!isActivityAttached()) return;
        loadingTextView.setText(getText(R.string.downloading_route_pdf));
        loadingSectionLayout.setVisibility(View.VISIBLE);
        loadingProgress.setIndeterminate(false);
        loadingProgress.setProgress(progress);
        errorSectionLayout.setVisibility(View.GONE);
    }

    @Override
    public void showGeneratingPdfMessageLoadingIndicator() {
        if(!isActivityAttached()) return;
        loadingTextView.setText(getText(R.string.creating_route_pdf));
        loadingSectionLayout.setVisibility(View.VISIBLE);
        loadingProgress.setIndeterminate(true);
        errorSectionLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLoadingIndicator() {
        if(!isActivityAttached()) return;
        // Closes the whole dialog rather than only hiding the spinner.
        onCloseDialog();
    }

    @Override
    public void sendIntent(final Intent intent) {
        // Without an activity there is no package manager to resolve against, so nothing is sent.
        if ((getActivity() == null)) {
            return;
        }

        PackageManager packageManager = getActivity().getPackageManager();
        // A null result means no installed app takes the intent. In that case a toast is shown
        // instead of calling startActivity, which would throw.
        ComponentName componentName = intent.resolveActivity(packageManager);

        if (componentName != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.no_pdf_viewers_found_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showNotOnWifiWarningMessage() {
        if(!isActivityAttached()) return;
        String text = "You are currently connected to the internet\n"
                      + "over the cellular network. To avoid delays or\n"
                      + "extra data charges, you may want to\n"
                      + "download using Wi-Fi.";
        errorMessageTextView.setText(text);
        loadingSectionLayout.setVisibility(View.GONE);
        errorSectionLayout.setVisibility(View.VISIBLE);
        // Continue first stores the checkbox state as the ignore preference, then retries with
        // print(true).
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                preferenceRepo.setIgnoreSettings(stopAsking.isChecked());
                printController.print(true);
            }
        });
        buttonNeutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // Here Cancel cancels the request instead of closing the dialog as the first listener
        // does.
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                printController.cancelPrintRequest();
            }
        });
        // Shows all four controls, undoing showOfflineView, which hides the checkbox and two
        // buttons.
        stopAsking.setVisibility(View.VISIBLE);
        buttonPositive.setVisibility(View.VISIBLE);
        buttonNeutral.setVisibility(View.VISIBLE);
        buttonNegative.setVisibility(View.VISIBLE);
    }

    @Override
    protected View getInjectedLayoutView(final LayoutInflater inflater, final View container) {
        return null;
    }
}
