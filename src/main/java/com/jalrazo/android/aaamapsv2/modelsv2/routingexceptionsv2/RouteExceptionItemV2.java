package com.jalrazo.android.aaamapsv2.modelsv2.routingexceptionsv2;

import java.util.List;

/**
 * One routing exception: a type string, a list of alternative vias, and the index of the via
 * currently chosen.
 */
public class RouteExceptionItemV2 {

    private String type;
    /**
     * Null until setVias runs, so callers must handle a missing list.
     */
    private List<RouteViaV2> vias = null;
    private int selectedRouteViaIndex = 0;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<RouteViaV2> getVias() {
        return vias;
    }

    public void setVias(List<RouteViaV2> vias) {
        this.vias = vias;
    }

    public int getSelectedRouteViaIndex() {
        return selectedRouteViaIndex;
    }

    /**
     * Stored without any check against the size of vias, which may itself be null.
     */
    public void setSelectedRouteViaIndex(int index) {
        this.selectedRouteViaIndex = index;
    }
}
