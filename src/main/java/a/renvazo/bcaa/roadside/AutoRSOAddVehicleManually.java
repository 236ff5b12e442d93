/*
 * Collects a vehicle's year, make, model and colour typed by the user, keeps them in static
 * RSOTools fields, and stores the vehicle through VehicleDTO when they pass the checks. onResume
 * refills the fields from the RSOTools ...Manaually values, so entries survive leaving and
 * returning to the screen. A click on btnNext runs validateData, which trims each field and shows
 * a dialog for the first empty one. Only then are the values copied, the year range checked, the
 * row saved, VehicleTools started for a user with a member number, and the next screen opened.
 */
package a.renvazo.bcaa.roadside;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.data.VehicleDTO;
import a.renvazo.org.tools.ProfileTools;
import a.renvazo.org.tools.RSOTools;
import a.renvazo.org.tools.VehicleTools;
import a.renvazo.org.ui.MessageDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Calendar;

public class AutoRSOAddVehicleManually extends ApplicationNavigationActivity {

    private EditText txtYear;
    private EditText txtMake;
    private EditText txtModel;
    private EditText txtColor;

    private Button   btnNext;

    /**
     * Holds the most recent validation dialog; each failed check replaces it with a new one.
     */
    private MessageDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_rso_add_vehicle_manually);

        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_RR_VEHICLE_INFORMATION));

        txtYear  = (EditText) findViewById(R.id.auto_rso_add_vehicle_manually_txtYear);
        txtMake  = (EditText) findViewById(R.id.auto_rso_add_vehicle_manually_txtMake);
        txtModel = (EditText) findViewById(R.id.auto_rso_add_vehicle_manually_txtModel);
        txtColor = (EditText) findViewById(R.id.auto_rso_add_vehicle_manually_txtColor);

        btnNext = (Button) findViewById(R.id.auto_rso_add_vehicle_manually_btnNext);

        ImageView mapImage = (ImageView) findViewById(R.id.auto_rso_add_vehicle_manually_map);
        // Only the current-location bitmap is used here; when it is null the image keeps whatever
        // the layout sets.
        if (RSOTools.currentlocationBitmap != null) // Current location
            mapImage.setImageBitmap(RSOTools.currentlocationBitmap);

        btnNext.setOnClickListener(this);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Null or empty stored values are skipped, so the field keeps its layout text; the same
        // rule applies to make, model and colour below.
        if (RSOTools.vehicleYearManaually != null && !RSOTools.vehicleYearManaually.equals("")) {
            txtYear.setText(RSOTools.vehicleYearManaually);
        }

        if (RSOTools.vehicleMakeManaually != null && !RSOTools.vehicleMakeManaually.equals("")) {
            txtMake.setText(RSOTools.vehicleMakeManaually);
        }

        if (RSOTools.vehicleModelManaually != null && !RSOTools.vehicleModelManaually.equals("")) {
            txtModel.setText(RSOTools.vehicleModelManaually);
        }

        if (RSOTools.vehicleColorManaually != null && !RSOTools.vehicleColorManaually.equals("")) {
            txtColor.setText(RSOTools.vehicleColorManaually);
        }
    }


    @Override
    public void onClick(View v)
    {
        // Because of the short-circuit &&, validateData runs only for btnNext, so clicks on other
        // views never show its dialogs.
        if ((v == btnNext && validateData())) // Save the vehicle and go to the next screen
        {
            // Each value is written twice: to the plain field and to the ...Manaually field that
            // onResume reads back. Both are stored before the year check, so an out-of-range year
            // is still refilled when the screen resumes.
            RSOTools.vehicleYear = txtYear.getText().toString();
            RSOTools.vehicleYearManaually = txtYear.getText().toString();
            RSOTools.vehicleMake = txtMake.getText().toString();
            RSOTools.vehicleMakeManaually = txtMake.getText().toString();
            RSOTools.vehicleModel = txtModel.getText().toString();
            RSOTools.vehicleModelManaually = txtModel.getText().toString();
            RSOTools.vehicleColor = txtColor.getText().toString();
            RSOTools.vehicleColorManaually = txtColor.getText().toString();

            // If Calendar reports year Y, the accepted range is 1909 to Y+1 inclusive; 1909 and
            // Y+1 pass, while 1908 or Y+2 skip saving and navigation without showing a dialog.
            if (Integer.parseInt(RSOTools.vehicleYear) >= 1909 && Integer.parseInt(RSOTools.vehicleYear) <= Calendar.getInstance().get(Calendar.YEAR)+1)
            {
                // Eight entries: positions 0 and 6 are empty, 1 is the literal "MOB-RSO", 2 to 5
                // are year, make, model and colour, and 7 is the current time in milliseconds.
                String[] vList = {"", "MOB-RSO", RSOTools.vehicleYear, RSOTools.vehicleMake, RSOTools.vehicleModel, RSOTools.vehicleColor, "", String.valueOf(System.currentTimeMillis())};
                VehicleDTO dto = new VehicleDTO(this);
                dto.add(vList);
                // The DTO is closed right after its single add.
                dto.close();

                String memberNumber = ProfileTools.getInstance().getMemberNumber();
                // VehicleTools is started only when the profile has a non-empty member number; the
                // screen change below happens either way.
                if (memberNumber != null && !memberNumber.equals("")) VehicleTools.getInstance().startAddorReplace(this);

                setScreen(112);
            }
        }
        // Runs for every click, including btnNext after a save, so the base class also handles it.
        super.onClick(v);
    }

    public boolean validateData() {
        // Trimmed text is written back into the fields, so a value of only spaces becomes empty
        // and fails its check, and the values onClick copies are already trimmed.
        txtYear.setText(txtYear.getText().toString().trim());
        txtMake.setText(txtMake.getText().toString().trim());
        txtModel.setText(txtModel.getText().toString().trim());
        txtColor.setText(txtColor.getText().toString().trim());

        String[] buttons = {getResources().getString(R.string.MSG_BTN_DISMISS)};
        // Checks run in the order year, make, model, colour; the first empty field shows its
        // dialog and returns false, so at most one dialog appears per click.
        if (txtYear.getText().toString().equalsIgnoreCase("")) {
            dialog = new MessageDialog(this, "10001", MessageDialog.STYLE_HORIZONTAL_1,
                    getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
                    getResources().getString(R.string.MSG_TXT_VEHICLE_YEAR_REQUIRED), buttons);

            dialog.show();
            return false;
        } else if (txtMake.getText().toString().equalsIgnoreCase("")) {
            dialog = new MessageDialog(this, "10002", MessageDialog.STYLE_HORIZONTAL_1,
                    getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
                    getResources().getString(R.string.MSG_TXT_VEHICLE_MAKE_REQUIRED), buttons);

            dialog.show();
            return false;
        } else if (txtModel.getText().toString().equalsIgnoreCase("")) {
            dialog = new MessageDialog(this, "10003", MessageDialog.STYLE_HORIZONTAL_1,
                    getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
                    getResources().getString(R.string.MSG_TXT_VEHICLE_MODEL_REQUIRED), buttons);

            dialog.show();
            return false;
        } else if (txtColor.getText().toString().equalsIgnoreCase("")) {

            dialog = new MessageDialog(this, "10004", MessageDialog.STYLE_HORIZONTAL_1,
                    getResources().getString(R.string.MSG_TTL_MORE_INFO_REQUIRED),
                    getResources().getString(R.string.MSG_TXT_VEHICLE_COLOUR_REQUIRED), buttons);
            dialog.show();
            return false;
        }
        return true;
    }
}
