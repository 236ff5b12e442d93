package com.jalrazo.android.aaamapsv2.modelsv2.mytripsv2;

import com.jalrazo.android.aaamaps.model.mytrips.RouteListResponse;

/** The answer of GETMYROUTESLIST (RouteManagerAPIV2): the same fields as the v1 model. */
public class RouteListResponseV2 extends RouteListResponse {
}
