package com.jalrazo.android.aaamaps.model.dhi;

/**
 * A DHI project (DYNAMICDHI): type DNC (construction) or SCENIC (scenic byway), its name, description,
 * the stretch it covers (fromTo) and its geometry as text "((lng lat,lng lat),(lng lat,...))".
 */
public class DHIProject {

    /**
     * With no setters and no constructor, these fields are only filled by reflection-based
     * parsing. Their names must therefore match the keys in the answer.
     */
    private String name;
    private String type;
    private String desc;
    private String fromTo;
    private String geo;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getFromTo() {
        return fromTo;
    }

    public String getGeo() {
        return geo;
    }
}
