/*
 * Handles the result of a My Places request. A success response with return code 0 runs the
 * optional success action and then broadcasts the new list locally. A non-zero code or a transport
 * failure runs only the optional failure action. Set both actions through the setters before the
 * response arrives.
 */
package com.jalrazo.android.aaamaps.service.myplaces;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jalrazo.android.aaamaps.controller.fragment.myplaces.Action;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlaces;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ListMyPlacesServiceCallback implements MyPlacesAPI.MyPlacesServiceCallback {
    private Context context;
    private Action postSuccessAction;
    private Action postFailureAction;

    public ListMyPlacesServiceCallback(Context context) {
        this.context = context;
    }

    @Override
    public void success(MyPlaces myPlaces, Response response) {
        // A return code of 0 is the only value treated as success.
        if (myPlaces.getRetCode() == 0 ) {
            if (postSuccessAction != null)
                postSuccessAction.execute();

            // sendBroadcastSync delivers to local receivers before success returns. The list is
            // copied into an ArrayList because the extra requires that type.
            Intent intent = new Intent("MY_PLACES_CHANGED");
            intent.putParcelableArrayListExtra("MY_PLACES_NEW_LIST", new ArrayList<>(myPlaces.getMyPlaces()));
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
        } else if (postFailureAction != null) {
            postFailureAction.execute();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        error.printStackTrace();
        if (postFailureAction !=null) postFailureAction.execute();
    }

    public void setPostSuccessAction(Action postSuccessAction) {
        this.postSuccessAction = postSuccessAction;
    }

    public void setPostFailureAction(Action postFailureAction) {
        this.postFailureAction = postFailureAction;
    }


}
