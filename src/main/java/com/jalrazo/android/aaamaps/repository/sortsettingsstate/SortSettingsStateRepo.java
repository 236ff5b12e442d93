/*
 * Stores the user's list-sorting and fuel-station display choices in SharedPreferences. Each enum
 * choice is kept as its constant name string and rebuilt with valueOf on read. Each getter falls
 * back to a fixed default when its key is absent: DISTANCE, ALL, PRICE, REGULAR, CURRENT_LOCATION
 * and MILES. A separate boolean records whether the current sort order came from the user or was
 * set by code. The two gas-grade helpers turn a PreferredGasGrade into a numeric code string and
 * into a localized label taken from the app's string resources.
 */
package com.jalrazo.android.aaamaps.repository.sortsettingsstate;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.FuelStationType;
import com.jalrazo.android.aaamaps.model.PreferredGasGrade;
import com.jalrazo.android.aaamaps.util.DistanceUnits;
import com.jalrazo.android.aaamapsv2.R;

public class SortSettingsStateRepo
{

    public static String Key_Sort_List_Set_By_User = "SortListSetByUser";

    public static String Key_Sort_List_By = "SortListBy";
    public static String Key_Preferred_Fuel_Station_Type = "key_Fuel_Station_Type";
    public static String Key_Sort_Gas_Stations = "SortGasStations";
    public static String Key_Preferred_Gas_Grade = "PreferredGasGrade";
    public static String Key_Distance_Measured_From = "DistanceMeasuredFrom";
    public static String Key_Distance_Units = "DistanceUnits";

    private SharedPreferences sharedPreferences;
    private final Resources resources;

    public SortSettingsStateRepo(AAAMapsApplicationContext aaaMapsApplicationContext)
    {
        this.sharedPreferences = aaaMapsApplicationContext.getSharedPreferences();
        this.resources = aaaMapsApplicationContext.getResources();
    }

    public boolean wasSortSetByUser()
    {
        return sharedPreferences.getBoolean(Key_Sort_List_Set_By_User, false);
    }


    /**
     * valueOf throws IllegalArgumentException if the stored string is not a current constant name,
     * for instance after a constant is renamed; the same holds for every enum getter here.
     */
    public SortListBy getSortListBy()
    {
        return SortListBy.valueOf(sharedPreferences.getString(Key_Sort_List_By, SortListBy.DISTANCE.name()));
    }

    /**
     * Written as two separate edits, each applied on its own; wasSortSetByUser reads back the
     * second one.
     */
    public void setSortListBy(SortListBy sortListBy, boolean wasSetByUser)
    {
        this.sharedPreferences.edit().putString(Key_Sort_List_By, sortListBy.name()).apply();
        this.sharedPreferences.edit().putBoolean(Key_Sort_List_Set_By_User, wasSetByUser).apply();
    }

    public FuelStationType getFuelStationType()
    {
        return FuelStationType.valueOf(sharedPreferences.getString(Key_Preferred_Fuel_Station_Type, FuelStationType.ALL.name()));
    }

    public void setPreferredFuelStationType(FuelStationType fuelStationType)
    {
        this.sharedPreferences.edit().putString(Key_Preferred_Fuel_Station_Type, fuelStationType.name()).apply();
    }

    public SortGasStations getSortGasStations()
    {
        return SortGasStations.valueOf(sharedPreferences.getString(Key_Sort_Gas_Stations, SortGasStations.PRICE.name()));
    }

    public void setSortGasStations(SortGasStations sortGasStations)
    {
        this.sharedPreferences.edit().putString(Key_Sort_Gas_Stations, sortGasStations.name()).apply();
    }


    /**
     * Maps each grade to a fixed code string, for example E85 to "21". Switching on a null grade
     * throws NullPointerException.
     */
    public String getPreferredGasGradeCode(PreferredGasGrade preferredGasGrade)
    {
        String preferredGasCode = "0";

        switch(preferredGasGrade)
        {
            // The default label shares the NONE branch, so any constant not listed here still
            // yields "0".
            default:
            case NONE:
                preferredGasCode = "0";
                break;

            case DIESEL:
                preferredGasCode = "1";
                break;

            case BIO_DIESEL:
                preferredGasCode = "2";
                break;

            case REGULAR:
                preferredGasCode = "3";
                break;

            case MID_GRADE:
                preferredGasCode = "4";
                break;

            case PREMIUM:
                preferredGasCode = "5";
                break;

            case E85:
                preferredGasCode = "21";
                break;
        }

        return preferredGasCode;
    }

    /**
     * Uses the same grade-to-case mapping as getPreferredGasGradeCode, but resolves a display
     * label through the Resources captured in the constructor, so the text follows the device's
     * locale.
     */
    public String getPreferredGasGradeCodeString(PreferredGasGrade preferredGasGrade)
    {
        String preferredGasString;

        switch(preferredGasGrade)
        {
            default:
            case NONE:
                preferredGasString = resources.getString(R.string.none);
                break;

            case DIESEL:
                preferredGasString = resources.getString(R.string.diesel);
                break;

            case BIO_DIESEL:
                preferredGasString = resources.getString(R.string.bio_diesel);
                break;

            case REGULAR:
                preferredGasString = resources.getString(R.string.regular);
                break;

            case MID_GRADE:
                preferredGasString = resources.getString(R.string.mid_grade);
                break;

            case PREMIUM:
                preferredGasString = resources.getString(R.string.premium);
                break;

            case E85:
                preferredGasString = resources.getString(R.string.e_85);
                break;
        }

        return preferredGasString;
    }

    /**
     * Defaults to REGULAR when the key is unset, so passing the result to getPreferredGasGradeCode
     * gives "3" rather than the NONE code "0".
     */
    public PreferredGasGrade getPreferredGasGrade()
    {
        return PreferredGasGrade.valueOf(sharedPreferences.getString(Key_Preferred_Gas_Grade, PreferredGasGrade.REGULAR.name()));
    }

    public void setPreferredGasGrade(PreferredGasGrade preferredGasGrade)
    {
        this.sharedPreferences.edit().putString(Key_Preferred_Gas_Grade, preferredGasGrade.name()).apply();
    }

    public DistanceMeasuredFrom getDistanceMeasuredFrom()
    {
        return DistanceMeasuredFrom.valueOf(sharedPreferences.getString(Key_Distance_Measured_From, DistanceMeasuredFrom.CURRENT_LOCATION.name()));
    }

    public void setDistanceMeasuredFrom(DistanceMeasuredFrom distanceMeasuredFrom)
    {
        this.sharedPreferences.edit().putString(Key_Distance_Measured_From, distanceMeasuredFrom.name()).apply();
    }

    /**
     * Kept under its own key as an enum name, separate from the boolean units flag that
     * RouteOptionsRepo stores.
     */
    public DistanceUnits getDistanceUnits()
    {
        return DistanceUnits.valueOf(sharedPreferences.getString(Key_Distance_Units, DistanceUnits.MILES.name()));
    }

    public void setDistanceUnits(DistanceUnits distanceUnits)
    {
        this.sharedPreferences.edit().putString(Key_Distance_Units, distanceUnits.name()).apply();
    }

    public enum SortListBy
    {
        NAME,
        DISTANCE
    }

    public enum SortGasStations
    {
        PRICE, DEFAULT
    }

    public enum DistanceMeasuredFrom
    {
        CURRENT_LOCATION,
        SEARCHED_LOCATION
    }
}
