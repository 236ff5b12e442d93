/*
 * Keeps a marker POI repository for one screen, tagged with this class so its data stays apart
 * from other screens, and links it to the base map's manager. Items added here are matched against
 * the base map repository by POI id and type. If the base map holds a MyPlace, the added item
 * takes a new MyPlace built from it. reloadMarkerPoiItems rebuilds the card POIs through that same
 * path. getPoiBounds and getCategoriesFromPois only read the repository.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.Context;

import com.jalrazo.android.aaamaps.AAAMapsApplicationContext;
import com.jalrazo.android.aaamaps.model.myplaces.MyPlace;
import com.jalrazo.android.aaamaps.model.poi.MarkerPoiItem;
import com.jalrazo.android.aaamaps.repository.mapcategories.AAAMapsCategories;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.BaseMapMarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsManager;
import com.jalrazo.android.aaamaps.repository.markerpoiitems.MarkerPoiItemsRepo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class TravelGuideMapMarkerPoiItemsManagerV2 implements MarkerPoiItemsManager{

    private MarkerPoiItemsRepo markerPoiItemsRepo;
    private BaseMapMarkerPoiItemsManager baseMapMarkerPoiItemsManager;

    public TravelGuideMapMarkerPoiItemsManagerV2(AAAMapsApplicationContext aaaMapsApplicationContext){
        this.markerPoiItemsRepo = new MarkerPoiItemsRepo(aaaMapsApplicationContext);
        markerPoiItemsRepo.setHostClass(getClass()); //allows for each screen to have its own POI data
        // The base map manager is looked up by its simple class name. addMarkerPoiItem uses it
        // without a null check, so it must be registered before items are added.
        baseMapMarkerPoiItemsManager = (BaseMapMarkerPoiItemsManager) aaaMapsApplicationContext.getMarkerPoiItemsManager(BaseMapMarkerPoiItemsManager.class.getSimpleName());
    }

    /**
     * Returns the poi items repository associated with this manager
     *
     * @return the marker poi items repository
     */
    @Override
    public MarkerPoiItemsRepo getMarkerPoiItemsRepo() {
        return markerPoiItemsRepo;
    }

    /**
     * Adds the given item to this manager's repository. If the base map already holds a
     * {@link MyPlace} with the same id and type, the item gets a copy of that place as its POI.
     *
     * @param copyMarkerPoiItem the marker poi item to add
     * @param markerLocation bounds passed on to the repository with the item
     */
    public void addMarkerPoiItem(MarkerPoiItem copyMarkerPoiItem, LatLngBounds markerLocation) {
        // Items without a POI are dropped silently.
        if(copyMarkerPoiItem != null && copyMarkerPoiItem.getPoi() != null) {
            MarkerPoiItem markerPoiItem = baseMapMarkerPoiItemsManager.getMarkerPoiItemsRepo().
                    getMarkerPoiItem(copyMarkerPoiItem.getPoi().getId(), copyMarkerPoiItem.getPoi().getType());

            if (markerPoiItem != null && markerPoiItem.getPoi()instanceof MyPlace)
            {
                // Replaces the POI on the caller's item itself. The item is then stored with the
                // base map's saved-place data instead of its own.
                copyMarkerPoiItem.setPoi(new MyPlace((MyPlace)markerPoiItem.getPoi()));
                markerPoiItemsRepo.addMarkerPoiItem(copyMarkerPoiItem,markerLocation);
            }
            else{

                markerPoiItemsRepo.addMarkerPoiItem(copyMarkerPoiItem,markerLocation);

            }

        }
    }
    /**
     * Reloads the list of my marker poi items
     *
     * @return reloaded list of my marker poi items
     */
    public List<MarkerPoiItem> reloadMarkerPoiItems(Context context) {

        // Takes the current list before clearing, then re-adds each item with null bounds so every
        // item picks up the base map's current MyPlace data.
        List<MarkerPoiItem> currentTGPOI = markerPoiItemsRepo.getSortedPOIList(context,false, false, true);

        clearAllCardPois();

        for(MarkerPoiItem markerPoiItem : currentTGPOI)
        {
            addMarkerPoiItem(markerPoiItem, null);
        }

        // Returns the repository's list read after the rebuild, not the list taken before
        // clearing.
        return getMarkerPoiItemsRepo().getSortedPOIList(context, false, false, true);
    }

    /**
     * Clear all Card based marker POI items
     */
    public void clearAllCardPois()
    {
        markerPoiItemsRepo.clearCardPois(MarkerPoiItemsRepo.ClearCardsCommand.ALL);
    }

    public LatLngBounds getPoiBounds(Context context){

        LatLngBounds retBounds = null;
        List<MarkerPoiItem> markers = getMarkerPoiItemsRepo().getSortedPOIList(context,false, false, true);
        // Despite the names, east ends up as the smallest longitude and west as the largest. SW
        // and NE below therefore pair the minimum and maximum corners.
        Double south = null,north = null,west = null,east = null;

        for (MarkerPoiItem markerPoiItem: markers) {
            // Items with no POI or no LatLng are skipped. If none has a position, including an
            // empty list, the result stays null.
            if(markerPoiItem.getPoi() != null && markerPoiItem.getPoi().getLatLng()!=null){
                LatLng latLng = markerPoiItem.getPoi().getLatLng();

                if(south == null){
                    south = latLng.latitude;
                }else if(latLng.latitude < south){
                    south = latLng.latitude;
                }

                if(east == null){
                    east = latLng.longitude;
                }else if(latLng.longitude < east){
                    east = latLng.longitude;
                }

                if(north == null){
                    north = latLng.latitude;
                }else if(latLng.latitude > north){
                    north = latLng.latitude;
                }

                if(west == null){
                    west = latLng.longitude;
                }else if(latLng.longitude > west){
                    west = latLng.longitude;
                }

            }

            // Bounds are rebuilt after every item from the running extremes. For example, points
            // (10,-80) and (12,-70) give SW (10,-80) and NE (12,-70).
            if(south != null && east != null && north != null && west != null){
                LatLng SW = new LatLng(south,east);
                LatLng NE = new LatLng(north,west);

                retBounds = LatLngBounds.builder().include(SW).include(NE).build();
            }else{
                retBounds = null;
            }

        }

        return  retBounds;
    }

    public ArrayList<String> getCategoriesFromPois(){
        ArrayList<String> retCats = new ArrayList<>();
        // Checks nine categories in a fixed order and adds a code only if the repository returns
        // at least one POI for it. An empty repository yields an empty list.
        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.LODGGING.code,false).size()>0){
            retCats.add(AAAMapsCategories.LODGGING.code);
        }

        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.DINNING.code,false).size()>0){
            retCats.add(AAAMapsCategories.DINNING.code);
        }

        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.ATTRACTIONS.code,false).size()>0){
            retCats.add(AAAMapsCategories.ATTRACTIONS.code);
        }

        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.FUEL.code,false).size()>0){
            retCats.add(AAAMapsCategories.FUEL.code);
        }

        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.EVENTS.code,false).size()>0){
            retCats.add(AAAMapsCategories.EVENTS.code);
        }

        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.CAMPGROUNDS.code,false).size()>0){
            retCats.add(AAAMapsCategories.CAMPGROUNDS.code);
        }
        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.AAA_SAVINGS.code,false).size()>0){
            retCats.add(AAAMapsCategories.AAA_SAVINGS.code);
        }
        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.AAR.code,false).size()>0){
            retCats.add(AAAMapsCategories.AAR.code);
        }
        if(markerPoiItemsRepo.getPOIListByCategory(AAAMapsCategories.HERTZ_CAR.code,false).size()>0){
            retCats.add(AAAMapsCategories.HERTZ_CAR.code);
        }

        return retCats;
    }

}
