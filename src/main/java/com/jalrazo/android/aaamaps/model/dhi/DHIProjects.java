package com.jalrazo.android.aaamaps.model.dhi;

import java.util.List;

/** The answer of DYNAMICDHI: the projects in the extent asked for. */
public class DHIProjects {

    /**
     * There is no default, so this stays null when the answer carries no list.
     */
    private List<DHIProject> dhiProjects;

    public List<DHIProject> getDHIProjects() {
        return dhiProjects;
    }
}
