/*
 * Handles the registration reply. A return code of zero records the registration in
 * SharedPreferences and runs the optional success action, while any other code or a request
 * failure runs the optional failure action. An action that is not set is skipped, so set actions
 * before the request completes.
 */
package com.jalrazo.android.aaamaps.service.registration;

import android.content.SharedPreferences;

import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.model.registration.Registration;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TPTRegistrationServiceCallback implements TPTRegistrationAPI.TPTRegistrationServiceCallback {

    private Action postSuccessAction;

    private Action postFailAction;

    private SharedPreferences sharedPreferences;

    public TPTRegistrationServiceCallback(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void success(Registration registration, Response response) {
        // Only 0 counts as success; any other code goes to the failure action without touching
        // preferences.
        if (registration.getRetCode() == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(TPTRegistrationAPI.TPT_REGISTRATION_STATUS, true);
            // apply writes asynchronously, so the flag is visible in memory at once but may not
            // yet be on disk.
            editor.apply();
            performPostSuccessAction();
        } else {
            performPostFailureAction();
        }

    }

    private void performPostSuccessAction() {
        if (postSuccessAction != null) {
            postSuccessAction.execute();
        }
    }

    private void performPostFailureAction() {
        if (postFailAction != null) {
            postFailAction.execute();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // Retrofit routes network, HTTP and conversion errors here; the trace is printed before
        // the failure action runs.
        error.printStackTrace();
        performPostFailureAction();
    }

    public void setPostSuccessAction(Action signUpDialogAction) {
        this.postSuccessAction = signUpDialogAction;
    }

    public void setPostFailAction(Action postFailAction) {
        this.postFailAction = postFailAction;
    }
}
