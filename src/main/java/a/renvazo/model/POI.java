/*
 * Models a map point of interest as a string array of positional fields, a category icon and an
 * optional map marker. Getters read fixed indexes of that array and return an empty string or 0
 * when the array is null, which is the state after clean(). Which icon is chosen depends on
 * TabController.mapType: types 1 and 6 match a title against CategoryTabsTools.rewardsName, and
 * every other type matches against triptikName. The static setImage applies the same category
 * matching to a live Marker's title to switch between the normal and selected icon. setMarker
 * links a marker and copies the ID field into its snippet.
 */
package a.renvazo.model;

import a.renvazo.bcaa.R;
import a.renvazo.bcaa.navigation.TabController;
import a.renvazo.org.tools.CategoryTabsTools;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class POI {
    /**
     * Drawable resource ID; it stays 0 when the title constructor finds no matching category.
     */
    private int iconID;
    /**
     * Positional record fields; each getter reads one fixed index, e.g. 11 for the ID and 18/19
     * for longitude/latitude, so callers must keep this layout.
     */
    private String[] info;
    /**
     * Null until setMarker is called, and cleared again by clean().
     */
    private Marker marker;

    /**
     * Used by clone() to carry over an icon that is already resolved, without repeating the title
     * lookup.
     */
    public POI(int iconID, String[] info){
        this.iconID = iconID;
        this.info = info;
    }

    /**
     * Resolves the icon by exact string match of the category title, so title must be non-null
     * because equals is called on it.
     */
    public POI(String title, String[] info){
        this.info = info;
        // map types 1 and 6 use the rewards categories, all others the triptik ones
        if(TabController.mapType == 1 || TabController.mapType == 6) {
            // Index n of rewardsName maps to the nth icon here, and setImage uses the same order,
            // so the name arrays and both icon lists must stay aligned.
            if(title.equals(CategoryTabsTools.rewardsName[0])){
                iconID = R.drawable.icon_category_shopping_on;
            } else if(title.equals(CategoryTabsTools.rewardsName[1])){
                iconID = R.drawable.icon_category_lodging_on;
            } else if(title.equals(CategoryTabsTools.rewardsName[2])){
                iconID = R.drawable.icon_category_restaurant_on;
            } else if(title.equals(CategoryTabsTools.rewardsName[3])){
                iconID = R.drawable.icon_category_entertainment_on;
            } else if(title.equals(CategoryTabsTools.rewardsName[4])){
                iconID = R.drawable.icon_category_health_on;
            } else if(title.equals(CategoryTabsTools.rewardsName[5])){
                iconID = R.drawable.icon_category_car_on;
            } else if(title.equals(CategoryTabsTools.rewardsName[6])){
                iconID = R.drawable.icon_category_travel_on;
            } else if(title.equals(CategoryTabsTools.rewardsName[7])){
                iconID = R.drawable.icon_category_services_on;
            }
        } else {
            // Nine triptik categories against eight rewards ones; a title that matches none leaves
            // iconID at 0.
            if(title.equals(CategoryTabsTools.triptikName[0])){
                iconID = R.drawable.icon_category_lodging_on;
            } else if(title.equals(CategoryTabsTools.triptikName[1])){
                iconID = R.drawable.icon_category_restaurant_on;
            } else if(title.equals(CategoryTabsTools.triptikName[2])){
                iconID = R.drawable.icon_category_attraction_on;
            } else if(title.equals(CategoryTabsTools.triptikName[3])){
                iconID = R.drawable.icon_category_gas_on;
            } else if(title.equals(CategoryTabsTools.triptikName[4])){
                iconID = R.drawable.icon_category_auto_on;
            } else if(title.equals(CategoryTabsTools.triptikName[5])){
                iconID = R.drawable.icon_category_event_on;
            } else if(title.equals(CategoryTabsTools.triptikName[6])){
                iconID = R.drawable.icon_category_caa_on;
            } else if(title.equals(CategoryTabsTools.triptikName[7])){
                iconID = R.drawable.icon_category_ev_on;
            } else if(title.equals(CategoryTabsTools.triptikName[8])){
                iconID = R.drawable.icon_category_camp_on;
            }
        }
    }

    public int getIconID(){
        return iconID;
    }

    public String[] getInfo(){
        return info;
    }

    public Marker getMarker(){
        return marker;
    }

    /**
     * Marker must be non-null and info must still be set, because the snippet is filled with
     * info[11], the same value getID returns.
     */
    public void setMarker(Marker marker){
        this.marker = marker;
        marker.setSnippet(info[11]);
    }

    /**
     * Compares the mapType-dependent type field from getType with the literal "GAS"; the match is
     * case-sensitive, so "Gas" gives false.
     */
    public boolean isGas(){
        if(getType().equals("GAS")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * This getter and the ones like it catch only NullPointerException, which covers info being
     * null after clean(); an index past the array's end still throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public String getZip(){
        try{
            return info[2];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getOffer(){
        try{
            return info[9];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getGasPrice(){
        try{
            return info[21];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getAddress(){
        try{
            return info[6];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getRat(){
        try{
            return info[17];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getPClass(){
        try{
            return info[5];
        }catch (NullPointerException e){
            return "";
        }
    }

    /**
     * The type field sits at index 13 for map types 1 and 6 and at index 14 otherwise, e.g.
     * mapType 3 reads info[14].
     */
    public String getType(){
        if(TabController.mapType == 1 || TabController.mapType == 6) {
            try{
                return info[13];
            }catch (NullPointerException e){
                return "";
            }
        } else {
            try{
                return info[14];
            }catch (NullPointerException e){
                return "";
            }
        }
    }

    public String getName(){
        try{
            return info[15];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getDistance(){
        try{
            return info[12];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getID() {
        try{
            return info[11];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getPrice(){
        try{
            return info[33];
        }catch (NullPointerException e){
            return "";
        }
    }


    /**
     * Parses info[19]. A null array or null entry gives 0 because Double.parseDouble(null) throws
     * NullPointerException, but non-numeric text throws NumberFormatException to the caller.
     */
    public double getLatitude(){
        try{
            return Double.parseDouble(info[19]);
        }catch (NullPointerException e){
            return 0;
        }
    }

    /**
     * Longitude comes from index 18, one before latitude, with the same 0 fallback.
     */
    public double getLongtitude(){
        try{
            return Double.parseDouble(info[18]);
        }catch (NullPointerException e){
            return 0;
        }
    }

    /**
     * Indexes 35 to 38 hold level1 to level3 and the provider, so the array needs at least 39
     * entries before getProvider can read it.
     */
    public String getLevel1(){
        try{
            return info[35];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getLevel2(){
        try{
            return info[36];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getLevel3(){
        try{
            return info[37];
        }catch (NullPointerException e){
            return "";
        }
    }

    public String getProvider(){
        try{
            return info[38];
        }catch (NullPointerException e){
            return "";
        }
    }

    /**
     * Switches a marker between its selected and normal category icon, keyed by the marker's title
     * rather than by a POI, so it works on any marker whose title is a category name. A null
     * marker returns at once, an unmatched title leaves the icon untouched, and any exception,
     * including one from a null title, is swallowed.
     */
    public static void setImage(Marker marker, boolean onSelected){
        if(marker == null){
            return;
        }
        String title = marker.getTitle();
        try {
            if(TabController.mapType == 1 || TabController.mapType == 6) {
                if(onSelected){
                    if(title.equals(CategoryTabsTools.rewardsName[0])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_shopping_selected)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[1])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_lodging_selected)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[2])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_restaurant_selected)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[3])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_entertainment_selected)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[4])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_health_selected)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[5])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_car_selected)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[6])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_travel_selected)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[7])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_services_selected)));
                    }
                }
                else {
                    // These unselected icons are the same ones the title constructor picks, so
                    // deselecting restores the marker's original look.
                    if(title.equals(CategoryTabsTools.rewardsName[0])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_shopping_on)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[1])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_lodging_on)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[2])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_restaurant_on)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[3])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_entertainment_on)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[4])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_health_on)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[5])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_car_on)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[6])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_travel_on)));
                    } else if(title.equals(CategoryTabsTools.rewardsName[7])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_services_on)));
                    }
                }
            } else {
                // Same selected-icon swap for the nine triptik categories, following triptikName
                // order.
                if(onSelected){
                    if(title.equals(CategoryTabsTools.triptikName[0])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_lodging_selected)));
                    } else if(title.equals(CategoryTabsTools.triptikName[1])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_restaurant_selected)));
                    } else if(title.equals(CategoryTabsTools.triptikName[2])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_attraction_selected)));
                    } else if(title.equals(CategoryTabsTools.triptikName[3])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_gas_selected)));
                    } else if(title.equals(CategoryTabsTools.triptikName[4])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_auto_selected)));
                    } else if(title.equals(CategoryTabsTools.triptikName[5])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_event_selected)));
                    } else if(title.equals(CategoryTabsTools.triptikName[6])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_caa_selected)));
                    } else if(title.equals(CategoryTabsTools.triptikName[7])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_ev_selected)));
                    } else if(title.equals(CategoryTabsTools.triptikName[8])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_camp_selected)));
                    }
                }
                else {
                    if(title.equals(CategoryTabsTools.triptikName[0])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_lodging_on)));
                    } else if(title.equals(CategoryTabsTools.triptikName[1])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_restaurant_on)));
                    } else if(title.equals(CategoryTabsTools.triptikName[2])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_attraction_on)));
                    } else if(title.equals(CategoryTabsTools.triptikName[3])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_gas_on)));
                    } else if(title.equals(CategoryTabsTools.triptikName[4])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_auto_on)));
                    } else if(title.equals(CategoryTabsTools.triptikName[5])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_event_on)));
                    } else if(title.equals(CategoryTabsTools.triptikName[6])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_caa_on)));
                    } else if(title.equals(CategoryTabsTools.triptikName[7])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_ev_on)));
                    } else if(title.equals(CategoryTabsTools.triptikName[8])){
                        marker.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.icon_category_camp_on)));
                    }
                }
            }

        } catch (Exception ex){
        }
    }

    /**
     * Drops the array and marker references. Afterwards the getters return "" or 0, while
     * setMarker and clone dereference info directly and throw NullPointerException.
     */
    public void clean(){
        info = null;
        marker = null;
    }

    @Override
    public POI clone(){
        // Copies the array so that writing to the clone's slots does not affect this POI, though
        // the String elements are shared. The marker is not carried over, so the copy starts
        // without one.
        return new POI(iconID, info.clone());
    }
}
