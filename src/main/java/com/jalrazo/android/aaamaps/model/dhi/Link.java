/*
 * Ties one map polyline to the DHI project whose path it draws, together with a project id string.
 * All three fields start as null and are filled through setters after construction.
 */
package com.jalrazo.android.aaamaps.model.dhi;

import com.google.android.gms.maps.model.Polyline;

/** One polyline drawn on the map for a path of a DHI project. */
public class Link {

    private Polyline polyline;
    private DHIProject parentProject;
    private String projectIdMD5;

    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    public DHIProject getParentProject() {
        return parentProject;
    }

    public void setParentProject(DHIProject parentProject) {
        this.parentProject = parentProject;
    }

    public void setProjectIdMD5(String projectIdMD5) {
        this.projectIdMD5 = projectIdMD5;
    }
}
