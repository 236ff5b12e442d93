package com.jalrazo.android.aaamaps.model.myplaces;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrazo.android.aaamaps.model.poi.Poi;

/**
 * A saved place of the member (GETMYPLACESLIST, ADDMYPLACETOMYPLACES, DELETEMYPLACEFROMMYPLACES): the
 * place's POI fields plus its saved-place id, change id, the name it was saved under and its active
 * category. On the map it may wrap the plain POI it was saved from (getPoi), which comes back when it
 * is unsaved. Parcelled through its Java serialisation (the MY_PLACES_CHANGED broadcast).
 */
public class MyPlace extends Poi implements Parcelable {

    private int retCode;
    private String retDesc;
    private String myPlaceId;
    private String changeId;
    private String myPlaceName;
    private String activeCat;
    private Poi poi;

    public MyPlace() {
    }

    /**
     * Copies every field, but the wrapped poi is shared rather than copied, so both instances
     * point to the same Poi.
     */
    public MyPlace(MyPlace myPlace) {
        super(myPlace);
        this.retCode = myPlace.retCode;
        this.retDesc = myPlace.retDesc;
        this.myPlaceId = myPlace.myPlaceId;
        this.changeId = myPlace.changeId;
        this.myPlaceName = myPlace.myPlaceName;
        this.activeCat = myPlace.activeCat;
        this.poi = myPlace.poi;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    public String getMyPlaceId() {
        return myPlaceId;
    }

    public String getChangeId() {
        return changeId;
    }

    public String getMyPlaceName() {
        return myPlaceName;
    }

    public String getActiveCat() {
        return activeCat;
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, wrapped poi included, goes through Java serialisation, so every field
        // type reachable from here must stay Serializable.
        dest.writeSerializable(this);
    }

    public static final Creator<MyPlace> CREATOR = new Creator<MyPlace>() {
        @Override
        public MyPlace createFromParcel(Parcel source) {
            // Must mirror writeToParcel: one serialisable read, cast back to MyPlace.
            return (MyPlace) source.readSerializable();
        }

        @Override
        public MyPlace[] newArray(int size) {
            return new MyPlace[size];
        }
    };
}
