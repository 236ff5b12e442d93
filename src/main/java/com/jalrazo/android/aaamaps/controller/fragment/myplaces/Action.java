/*
 * A single operation with no arguments and no result, run through execute().
 */
package com.jalrazo.android.aaamaps.controller.fragment.myplaces;

public interface Action {

    void execute();
}
