/*
 * Runs one step that looks up an address by postal code; the result is handled by the Actions base
 * class.
 */
package a.renvazo.actions;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.org.tools.Actions;

public class GetAddressByPostalCode extends Actions {

    public GetAddressByPostalCode(ApplicationNavigationActivity activity) {
        super(activity);
    }

    public GetAddressByPostalCode(ApplicationNavigationActivity activity, String string) {
        super(activity, string);
    }

    @Override
    public void start() {
        execute(new String[][]{{"get_address_by_postalcode"}});
    }

}
