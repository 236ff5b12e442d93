/*
 * Defines the category codes used for points of interest, plus one shared Category instance per
 * code that pairs the code string with a string resource for its label. Most codes are CAT
 * followed by three digits. Rest-area subtypes extend CAT015 with an underscore and a number.
 * Canadian variants append CANADA_POI_CATEGORIES_SUFFIX, so CAT011 plus _CAA gives CAT011_CAA. A
 * few entries use word codes (UNKNOWN, MY_PLACE, ADDRESS) instead of the CAT pattern.
 */
package com.jalrazo.android.aaamaps.repository.mapcategories;

import com.jalrazo.android.aaamaps.model.category.Category;
import com.jalrazo.android.aaamapsv2.R;

public class AAAMapsCategories
{
	/**
	 * The private constructor means the class is used only through its static constants.
	 */
	private AAAMapsCategories()
	{
		// utility class
	}

	/**
	 * Appended to a base code to form its Canadian variant, as CAT_CAA_OFFICES does.
	 */
	public static final String CANADA_POI_CATEGORIES_SUFFIX = "_CAA";

	public static final String CAT_KALPA_DISCOUNTS = "CAT023";
	public static final String CAT_AAA_SAVINGS = "CAT027";
	/**
	 * Holds the same value, CAT016, as CAT_CITIES, so a lookup by code string cannot tell
	 * NATIONAL_PARKS and CITIES apart.
	 */
	public static final String CAT_NATIONAL_PARKS = "CAT016";
	public static final String CAT_AUTOMOTIVE = "CAT001";
	public static final String CAT_DINNING = "CAT002";
	public static final String CAT_ENTERTAINMENT = "CAT003";
	public static final String CAT_ATTRACTIONS = "CAT025";
	public static final String CAT_EVENTS = "CAT026";
	public static final String CAT_LODGGING = "CAT004";
	public static final String CAT_SERVICE = "CAT005";
	public static final String CAT_HEALTH = "CAT006";
	public static final String CAT_SHOPPING = "CAT007";
	public static final String CAT_TRAVEL = "CAT008";
	public static final String CAT_GAS = "CAT009";
	public static final String CAT_CHARGING_STATION = "CAT010";
	public static final String CAT_FUEL = "CAT024";
	public static final String CAT_AAA_OFFICES = "CAT011";
	public static final String CAT_CAMPGROUNDS = "CAT012";
	/**
	 * Not in the CAT-number form; UNKNOWN below pairs it with the category_unknown label.
	 */
	public static final String CAT_UNKNOWN = "UNKNOWN";
	public static final String CAT_HERTZ_CAR = "CAT013";
	public static final String CAT_REST_AREA = "CAT015";
	public static final String CAT_CITIES = "CAT016";
	public static final String CAT_DISCOUNTS = "CAT018";
	/**
	 * The five rest-area subtype codes keep the CAT015 prefix of CAT_REST_AREA, so a prefix match
	 * on CAT015 covers the base code and all of its subtypes.
	 */
	public static final String CAT_REST_AREA_FULL = "CAT015_3325";
	public static final String CAT_REST_AREA_PRIMITIVE_FACILITIES = "CAT015_3330";
	public static final String CAT_REST_AREA_NO_FACILITIES = "CAT015_3335";
	public static final String CAT_REST_AREA_SERVICE_PLAZAS = "CAT015_3338";
	public static final String CAT_REST_AREA_WELCOME_CENTERS = "CAT015_3415";
	public static final String CAT_MYPLACE = "MY_PLACE";
	public static final String CAT_ADDRESS = "ADDRESS";
	public static final String CAT_AAR = "CAT017";
	/**
	 * Because this is private, outside code reaches the Canadian offices category through
	 * CAA_OFFICES rather than through this raw code.
	 */
	private static final String CAT_CAA_OFFICES = "CAT011_CAA";

	/**
	 * Each Category joins a code from above with a string resource id, so the display text lives
	 * in resources under that id rather than in the code.
	 */
	public static final Category	KALPA_DISCOUNTS = new Category(AAAMapsCategories.CAT_KALPA_DISCOUNTS, R.string.kalpa_discounts);
	public static final Category	AAA_SAVINGS = new Category(AAAMapsCategories.CAT_AAA_SAVINGS, R.string.aaa_savings);
	public static final Category NATIONAL_PARKS = new Category(AAAMapsCategories.CAT_NATIONAL_PARKS, R.string.national_parks);
	public static final Category AUTOMOTIVE = new Category(AAAMapsCategories.CAT_AUTOMOTIVE, R.string.automotive);
	public static final Category DINNING = new Category(AAAMapsCategories.CAT_DINNING, R.string.dining);
	public static final Category ENTERTAIMENT = new Category(AAAMapsCategories.CAT_ENTERTAINMENT, R.string.things_to_do);
	public static final Category ATTRACTIONS = new Category(AAAMapsCategories.CAT_ATTRACTIONS, R.string.attractions);
	public static final Category EVENTS = new Category(AAAMapsCategories.CAT_EVENTS, R.string.events);
	public static final Category LODGGING = new Category(AAAMapsCategories.CAT_LODGGING, R.string.lodging);
	public static final Category SERVICE = new Category(AAAMapsCategories.CAT_SERVICE, R.string.services);
	public static final Category HEALTH = new Category(AAAMapsCategories.CAT_HEALTH, R.string.health);
	public static final Category SHOPPING = new Category(AAAMapsCategories.CAT_SHOPPING, R.string.shopping);
	public static final Category TRAVEL = new Category(AAAMapsCategories.CAT_TRAVEL, R.string.travel);
	public static final Category GAS = new Category(AAAMapsCategories.CAT_GAS, R.string.gas_stations);
	public static final Category CHARGING_STATION = new Category(AAAMapsCategories.CAT_CHARGING_STATION, R.string.electric_vehicle);
	public static final Category FUEL = new Category(AAAMapsCategories.CAT_FUEL, R.string.fuel);
	/**
	 * CAA_OFFICES and AAA_OFFICES share the offices label and differ only in their codes.
	 */
	public static final Category CAA_OFFICES = new Category(AAAMapsCategories.CAT_CAA_OFFICES, R.string.offices);
	public static final Category AAA_OFFICES = new Category(AAAMapsCategories.CAT_AAA_OFFICES, R.string.offices);
	public static final Category CAMPGROUNDS = new Category(AAAMapsCategories.CAT_CAMPGROUNDS, R.string.campgrounds);

	public static final Category UNKNOWN = new Category(AAAMapsCategories.CAT_UNKNOWN, R.string.category_unknown);

	public static final Category	HERTZ_CAR = new Category(AAAMapsCategories.CAT_HERTZ_CAR, R.string.hertz);
	public static final Category REST_AREA = new Category(AAAMapsCategories.CAT_REST_AREA, R.string.rest_areas);
	public static final Category CITIES = new Category(AAAMapsCategories.CAT_CITIES, R.string.cities);

	/**
	 * REST_AREA_FULL reuses the rest_areas label of REST_AREA, while the other subtypes have
	 * labels of their own.
	 */
	public static final Category REST_AREA_FULL = new Category(AAAMapsCategories.CAT_REST_AREA_FULL, R.string.rest_areas);
	public static final Category REST_AREA_NO_FACILITIES = new Category(AAAMapsCategories.CAT_REST_AREA_NO_FACILITIES, R.string.rest_areas_no);
	public static final Category REST_AREA_PRIMITIVE_FACILITIES = new Category(AAAMapsCategories.CAT_REST_AREA_PRIMITIVE_FACILITIES, R.string.rest_areas_prim);
	public static final Category REST_AREA_SERVICE_PLAZAS = new Category(AAAMapsCategories.CAT_REST_AREA_SERVICE_PLAZAS, R.string.service_plazas);
	public static final Category REST_AREA_WELCOME_CENTERS = new Category(AAAMapsCategories.CAT_REST_AREA_WELCOME_CENTERS, R.string.welcome_centers);

	/**
	 * MY_PLACE and ADDRESS wrap word codes, not CAT numbers.
	 */
	public static final Category MY_PLACE = new Category(AAAMapsCategories.CAT_MYPLACE, R.string.my_places);

	public static final Category DISCOUNTS = new Category(AAAMapsCategories.CAT_DISCOUNTS, R.string.discounts);
	public static final Category AAR = new Category(AAAMapsCategories.CAT_AAR, R.string.aar);

	public static final Category ADDRESS = new Category(AAAMapsCategories.CAT_ADDRESS, R.string.addresses);
}
