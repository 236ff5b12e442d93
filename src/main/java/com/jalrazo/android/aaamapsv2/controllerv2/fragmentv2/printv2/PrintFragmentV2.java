/*
 * Full-screen dialog that shows the state of a route PDF print request and forwards the user's
 * choices to a PrintControllerV2. onCreate builds the controller from the download and
 * connectivity services and passes this fragment in as its view; onViewCreated binds the widgets
 * and then makes the first print(false) call. The controller answers through the
 * PrintFragmentViewV2 methods. These switch between a loading section (indeterminate while
 * generating, determinate while downloading) and an error section with up to three buttons, and in
 * the end close the dialog or start an intent. Lifecycle events are passed on to the controller.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.printv2;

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

public class PrintFragmentV2 extends FullScreenDialogFragment implements PrintFragmentViewV2 {

    public static final String PRINT_FRAGMENT_TAG = "maplayer_frag";
    /**
     * Argument key for the dialog-mode flag; onCreate reads it back and passes it to the
     * controller.
     */
    private static final String IS_DIALOG_MODE = "IS_DIALOG_MODE";

    private PrintControllerV2 printController;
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
     * onCreate reads the flag from getArguments(), so the fragment must be created here so that
     * the bundle is present.
     */
    public static PrintFragmentV2 newInstance(boolean isDialogMode) {
        PrintFragmentV2 fragment = new PrintFragmentV2();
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
     * Looks up every widget and sets the default button labels and listeners. It returns early
     * when there is no view, which leaves the fields null. It reads preferenceRepo, so onCreate
     * must have run first. The stop-asking box starts hidden when the ignore-settings preference
     * is already true.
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
                // Runs print(false) again after a 500 ms delay, posted to a Handler on the thread
                // that handles the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        printController.print(false);
                    }
                }, 500); // 0.5 seconds
            }
        });
        // A non-cancelable dialog ignores back, so back is caught here. Only the key-up of back is
        // consumed and turned into a cancel request, so one press sends one request.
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
        // Widgets are bound before the first print call because the controller may call the show
        // methods, which use these fields.
        bindUIControls();
        printController.print(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches never dismiss the dialog directly; back reaches the
        // controller through the key listener instead.
        this.setCancelable(false);
        isDialogMode = getArguments().getBoolean(IS_DIALOG_MODE);
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        this.preferenceRepo = getAAAaaMapsApplicationContext().getPreferenceRepo();
        // setPrintController can replace the controller built here later.
        this.printController = new PrintControllerImplV2(isDialogMode, this, downloadManager, connectivityManager,
                getAAAaaMapsApplicationContext());
    }

    /**
     * Replaces the controller built in onCreate; a call made before onCreate would be overwritten
     * there.
     */
    void setPrintController(PrintControllerV2 printController) {
        this.printController = printController;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.printController.onResume();
    }

    @Override
    public void onPause() {
        // The controller is notified before the superclass handles onPause and onDestroy.
        this.printController.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.printController.onDestroy();
        super.onDestroy();
    }

    /**
     * Only the negative button stays visible. Its listener is whichever one was set last: close
     * from bindUIControls, or a cancel request from the cellular warning.
     */
    @Override
    public void showOfflineView() {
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
        // Switches the bar to determinate. Repeated calls only update the value and keep the error
        // section hidden.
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
        // Closes the whole dialog rather than only hiding the bar.
        onCloseDialog();
    }

    @Override
    public void sendIntent(final Intent intent) {
        // This method checks getActivity() rather than isActivityAttached. When no installed
        // activity resolves the intent, a toast is shown instead of starting it.
        if ((getActivity() == null)) {
            return;
        }

        PackageManager packageManager = getActivity().getPackageManager();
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
        // Reuses the error section for a cellular-data warning and rebinds all three buttons.
        // Continue stores the checkbox choice and calls print(true), the neutral button opens the
        // system Wi-Fi settings, and the negative button now sends a cancel request instead of
        // closing. The checkbox is shown even when bindUIControls hid it.
        if(!isActivityAttached()) return;
        String text = "You are currently connected to the internet\n"
                      + "over the cellular network. To avoid delays or\n"
                      + "extra data charges, you may want to\n"
                      + "download using Wi-Fi.";
        errorMessageTextView.setText(text);
        loadingSectionLayout.setVisibility(View.GONE);
        errorSectionLayout.setVisibility(View.VISIBLE);
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The checkbox is read here; it is shown a few lines below so the user can tick
                // it.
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
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                printController.cancelPrintRequest();
            }
        });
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
