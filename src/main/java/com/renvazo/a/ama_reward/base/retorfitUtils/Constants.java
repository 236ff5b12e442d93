package com.renvazo.a.ama_reward.base.retorfitUtils;

/**
 * The rewards server and the request values the screens pick by position. Each array lines up
 * with the spinner array named beside it (res/values/arrays_rewards.xml).
 */
public class Constants {

    public static final String BASE_URL = "https://rewards-api.example/api/";

    /**
     * SearchOffers "type": 0 online offers, 1 in-store offers, 2 every offer (global search).
     */
    public static final String[] functionType = {"online", "instore", "all"};

    /**
     * "sort" of online_sort and fav_sort; "nm" is nearest first and needs a location.
     */
    public static final String[] sortType = {"az", "za", "new", "nm"};

    /**
     * "sort" of instore_sort and nearMe_sort; the first, nearest first, needs a location.
     */
    public static final String[] nearMeSortType = {"nm", "az", "za", "new"};

    /**
     * SearchMembershipFavourites "type" of fav_view.
     */
    public static final String[] favouriteFunctionType = {"all", "offer", "partner"};
}
