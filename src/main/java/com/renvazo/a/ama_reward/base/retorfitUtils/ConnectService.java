/*
 * Declares the rewards API for Retrofit. Each method posts a form-encoded body to the path named
 * in its POST annotation, resolved against the base URL, and Gson turns the JSON answer into the
 * bean type of the returned Observable. Callers fill the map with the request fields, and each
 * entry becomes one form field. Nothing is sent until the Observable is subscribed, and each
 * subscription sends the request again.
 */
package com.renvazo.a.ama_reward.base.retorfitUtils;

import com.renvazo.a.ama_reward.core.bean.CategoryBean;
import com.renvazo.a.ama_reward.core.bean.FavouriteBean;
import com.renvazo.a.ama_reward.core.bean.HomeScreenBean;
import com.renvazo.a.ama_reward.core.bean.KeyWordBean;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;
import com.renvazo.a.ama_reward.core.bean.OfferTypeBean;
import com.renvazo.a.ama_reward.core.bean.PartnerDetailsBean;
import com.renvazo.a.ama_reward.core.bean.PartnersBean;
import com.renvazo.a.ama_reward.core.bean.SearchMembershipFavouritesBean;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The rewards server's requests, one per request name; the fields are posted as a form.
 */
public interface ConnectService {

    /**
     * The paths have no leading slash, so Retrofit appends them to BASE_URL, which must end with a
     * slash.
     */
    @FormUrlEncoded
    @POST("GetHomeScreen")
    Observable<HomeScreenBean> getHomeSrceen(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetOfferTypes")
    Observable<OfferTypeBean> getOfferTypes(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetCategories")
    Observable<CategoryBean> getCategories(@FieldMap Map<String, String> params);

    /**
     * Online, in-store and global searches all share this request; the "type" field, taken from
     * Constants.functionType, selects which one.
     */
    @FormUrlEncoded
    @POST("SearchOffers")
    Observable<SearchOffersBean> searchOffers(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("MembershipFavourites")
    Observable<FavouriteBean> membershipFavourites(@FieldMap Map<String, String> params);

    /**
     * Its "type" field takes a value from Constants.favouriteFunctionType.
     */
    @FormUrlEncoded
    @POST("SearchMembershipFavourites")
    Observable<SearchMembershipFavouritesBean> searchMembershipFavourites(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetOfferDetails")
    Observable<OfferDetailsBean> getOfferDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetPartnerDetails")
    Observable<PartnerDetailsBean> getPartnerDetails(@FieldMap Map<String, String> params);

    /**
     * The server sees the path GetAllPartner; the Java method name is never sent.
     */
    @FormUrlEncoded
    @POST("GetAllPartner")
    Observable<PartnersBean> getPartners(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetOfferKeywords")
    Observable<KeyWordBean> getOfferKeywords(@FieldMap Map<String, String> params);
}
