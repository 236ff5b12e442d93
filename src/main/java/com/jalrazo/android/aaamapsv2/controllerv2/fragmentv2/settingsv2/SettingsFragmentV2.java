/*
 * Shows a settings screen with three choices: in-app help on or off, distance units in miles or
 * kilometers, and English or French. onCreate obtains the sort-settings repository and app
 * preferences, and onViewCreated reads from both, so that order is required. onViewCreated binds
 * the views, sets each radio pair from the stored state and records the starting language. Radio
 * clicks go through one tag-keyed listener, and the language dialog writes each change to storage
 * at once. On leaving through popMeOffBackStack, the parent container gets a LANGUAGE_CHANGED
 * bundle if the language differs from the starting one.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.settingsv2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.repository.sortsettingsstate.SortSettingsStateRepo;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.repositoryv2.apppreferencesv2.AppPreferencesV2;
import com.jalrazo.android.aaamapsv2.repositoryv2.onboardingv2.OnBoardingStateRepoV2;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;
import com.afollestad.materialdialogs.MaterialDialog;

public class SettingsFragmentV2 extends ToolBarDialogFragment2 {
    /**
     * Bundle key sent to the parent container on exit; it is public so the receiving side can look
     * it up.
     */
    public static String LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
    /**
     * View tags attached to the four radio buttons so the shared radioSwitchListener can tell
     * which one was clicked, so each value must stay distinct.
     */
    private final String TAG_HELP_YES = "TAG_HELP_YES";
    private final String TAG_HELP_NO = "TAG_HELP_NO";
    private final String TAG_MILES_YES = "MILES_YES";
    private final String TAG_KILOMETERS_YES = "TAG_KILOMETERS_YES";

    private String language;
    /**
     * Language code captured in onViewCreated before any dialog choice; every later selection is
     * compared to it.
     */
    private String languageInitial;
    /**
     * Row preselected in the language dialog: 0 for English, 1 for French, kept in step by
     * updateLanguageVariables.
     */
    private int languageIndex;
    private String languageCommonName;
    private AppPreferencesV2 appPreferencesV2;
    /**
     * Only ever set to true, never reset, so picking French and then English again from an English
     * start still reports a change on exit.
     */
    private boolean wasLanguageChanged = false;

    private TextView txtAppHelp;
    private TextView txtSetLanguage;
    private RadioButton switchAppHelpYes;
    private RadioButton switchAppHelpNo;
    private TextView txtMilesKilometers;
    private RadioButton switchMilesYes;
    private RadioButton switchKilometersYes;
    private TextView appOptionsDone;
    private TextView btnSetLanguage;
    private Typeface typefaceLatoRegular;
    private SortSettingsStateRepo sortSettingsStateRepo;

    @Override
    protected View getInjectedLayoutView(LayoutInflater inflator, View parentView) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stores are created here so they exist before onViewCreated and the click listeners
        // use them.
        sortSettingsStateRepo = getAAAaaMapsApplicationContext().getSortSettingsStateRepo();
        appPreferencesV2 = new AppPreferencesV2(getAAAaaMapsApplicationContext());
    }

    /**
     * The flags and title are stored as fragment arguments through putArg, alongside the fragment
     * tag.
     */
    public static SettingsFragmentV2 newInstance(final String fragTag, final String title) {
        SettingsFragmentV2 fragment = new SettingsFragmentV2();
        fragment.setFragTag(fragTag);
        fragment.putArg("show_bottom_menu_bar", false);
        fragment.putArg("show_toolbar", true);
        fragment.putArg("title", title);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getContext();
        typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(context);
        setNavigationIcon(R.drawable.x_icon_white);

        language = appPreferencesV2.getSettingLanguage();
        // The snapshot is taken each time the view is created.
        languageInitial = language;

        btnSetLanguage = (TextView) view.findViewById(R.id.btnSetLanguage);
        btnSetLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPSettingsPageView","TTPLanguage");
                showLanguageSelectDialog();
            }
        });

        txtAppHelp = (TextView) view.findViewById(R.id.txtAppHelp);
        txtAppHelp.setTypeface(typefaceLatoRegular);

        txtSetLanguage = (TextView) view.findViewById(R.id.txtSetLanguage);
        txtSetLanguage.setTypeface(typefaceLatoRegular);

        switchAppHelpYes = (RadioButton) view.findViewById(R.id.switchAppHelpYes);
        switchAppHelpYes.setTypeface(typefaceLatoRegular);
        switchAppHelpYes.setTag(TAG_HELP_YES);

        switchAppHelpNo = (RadioButton) view.findViewById(R.id.switchAppHelpNo);
        switchAppHelpNo.setTypeface(typefaceLatoRegular);
        switchAppHelpNo.setTag(TAG_HELP_NO);

        switchAppHelpYes.setOnClickListener(radioSwitchListener);
        switchAppHelpNo.setOnClickListener(radioSwitchListener);

        // If any onboarding was shown, "No" is checked; if none was, "Yes" is checked, so exactly
        // one of the pair starts checked.
        boolean wereAnyOnBoardShown = OnBoardingStateRepoV2.wereAnyOnBoardShown(getContext());
        switchAppHelpYes.setChecked(!wereAnyOnBoardShown);
        switchAppHelpNo.setChecked(wereAnyOnBoardShown);

        txtMilesKilometers = (TextView) view.findViewById(R.id.txtMilesKilometers);
        txtMilesKilometers.setTypeface(typefaceLatoRegular);

        switchMilesYes = (RadioButton) view.findViewById(R.id.switchMilesYes);
        switchMilesYes.setTypeface(typefaceLatoRegular);
        switchMilesYes.setTag(TAG_MILES_YES);

        switchKilometersYes = (RadioButton) view.findViewById(R.id.switchKilometersYes);
        switchKilometersYes.setTypeface(typefaceLatoRegular);
        switchKilometersYes.setTag(TAG_KILOMETERS_YES);

        switchMilesYes.setOnClickListener(radioSwitchListener);
        switchKilometersYes.setOnClickListener(radioSwitchListener);

        DistanceUnits distanceUnits = sortSettingsStateRepo.getDistanceUnits();

        // Any value other than MILES, including null, checks kilometers.
        if(DistanceUnits.MILES == distanceUnits){
            switchMilesYes.setChecked(true);
        } else {
            switchKilometersYes.setChecked(true);
        }

        appOptionsDone = (TextView) view.findViewById(R.id.appOptionsDone);
        appOptionsDone.setTypeface(typefaceLatoRegular);
        appOptionsDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done leaves through the overridden popMeOffBackStack, so a language change is
                // still reported.
                popMeOffBackStack();
            }
        });
        // This runs after btnSetLanguage is bound because it writes the button text, and it sets
        // languageIndex before the dialog can open.
        updateLanguageVariables();
        TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPSettingsPageView");
    }

    private void showLanguageSelectDialog() {
        TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(),"logTTPLanguagePageView");
        // Rows are handled by position: 0 maps to English and 1 to French. Any other position only
        // returns true and leaves the dialog open.
        new MaterialDialog.Builder(getContext()).title(R.string.language).content(R.string.language_content).items(R.array.language_items).itemsCallbackSingleChoice(languageIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if(which == 0) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPLanguagePageView","TTPEnglish");
                    language = AppPreferencesV2.englishCode;
                    if(!languageInitial.equals(language)) {
                        wasLanguageChanged = true;
                    }
                    // The choice is saved immediately, not when Done is pressed, and the button
                    // label and dialog index are refreshed afterwards.
                    appPreferencesV2.setSettingLanguage(language);
                    updateLanguageVariables();
                    dialog.dismiss();
                } else if(which == 1) {
                    TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPLanguagePageView","TTPFrench");
                    language = AppPreferencesV2.frenchCode;
                    if(!languageInitial.equals(language)) {
                        wasLanguageChanged = true;
                    }
                    appPreferencesV2.setSettingLanguage(language);
                    updateLanguageVariables();
                    dialog.dismiss();
                }
                return true;
            }
        }).show();
    }

    private void updateLanguageVariables() {
        // The default code is shown as English. A code matching neither branch leaves the label
        // and languageIndex unchanged; languageIndex starts at 0.
        if(AppPreferencesV2.defaultLanguageCode.equals(language) || language.equals(AppPreferencesV2.englishCode)) {
            languageCommonName = getString(R.string.english_value);
            languageIndex = 0;
            btnSetLanguage.setText(languageCommonName + " >");
        } else if(language.equals(AppPreferencesV2.frenchCode)) {
            languageCommonName = getString(R.string.french_value);
            languageIndex = 1;
            btnSetLanguage.setText(languageCommonName + " >");
        }
    }

    @Override
    protected int getInjectedLayoutResId() {
        return R.layout.fragment_settings_v2;
    }

    @Override
    protected String getConcreteClassName() {
        return null;
    }

    @Override
    protected void popMeOffBackStack() {
        // The parent is messaged only after the base pop, and only when a language change was
        // recorded during this screen's life.
        super.popMeOffBackStack();
        if(wasLanguageChanged) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(LANGUAGE_CHANGED, true);
            sendMessageBundleToParentContainer(bundle);
        }
    }

    @Override
    protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {

    }

    @Override
    protected boolean actionNavigationCallback() {
        return false;
    }

    @Override
    protected int getMenuPosition() {
        return 0;
    }

    /**
     * Every choice is written to its store as soon as it is clicked; nothing waits for Done.
     */
    private OnClickListener radioSwitchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TAG_HELP_YES.equals(v.getTag())) {
                // Clearing the shown state lets the onboardings appear again.
                OnBoardingStateRepoV2.clearOnBoardShown(getContext());
            }else if (TAG_HELP_NO.equals(v.getTag())) {
                // Turning help off marks every onboarding as shown, so none comes back
                for (String onBoardId : new String[]{"ONBOARD_MAIN_MENU", "ONBOARD_MAP", "ONBOARD_MAP_POI_CARD",
                        "ONBOARD_MAP_POI_LIST", "ONBOARD_DIRECTIONS_ITINERARY", "ONBOARD_MAP_DIRECTIONS_PAGER"}) {
                    OnBoardingStateRepoV2.setWasOnBoardShown(getContext(), onBoardId, true);
                }
            } else if (TAG_MILES_YES.equals(v.getTag())) {
                // Each unit choice is logged and then saved to the sort-settings repository, which
                // onViewCreated reads to check the matching radio.
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPSettingsPageView","TTPUnitsMiles");
                sortSettingsStateRepo.setDistanceUnits(DistanceUnits.MILES);
            } else if (TAG_KILOMETERS_YES.equals(v.getTag())) {
                TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(),"logTTPSettingsPageView","TTPUnitsKilometers");
                sortSettingsStateRepo.setDistanceUnits(DistanceUnits.KILOMETERS);
            }
        }
    };
}
