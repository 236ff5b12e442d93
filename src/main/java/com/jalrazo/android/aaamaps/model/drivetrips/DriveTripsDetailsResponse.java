package com.jalrazo.android.aaamaps.model.drivetrips;

import com.jalrazo.android.aaamapsv2.modelsv2.drivetripsv2.DriveTripsDetailsResponseV2;

/** The drive trip GETMYROUTEDETAILS answers (DriveTripsAPI): the same fields as its v2 twin. */
public class DriveTripsDetailsResponse extends DriveTripsDetailsResponseV2 {
}
