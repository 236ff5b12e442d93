/*
 * Queries a remote POI finder service for points of interest in given categories around a location
 * and reports the outcome through SimplePoiDataServiceResponseCallback. The two public search
 * methods differ only in service type. Each validates its input, builds a URL from a square
 * Mercator region, the center, category codes, a count, a zoom level and a language, and enqueues
 * an asynchronous OkHttp call. Every outcome, whether a list, an empty result, an input error or a
 * transport failure, is posted through the instance's Handler, so the callback runs on that
 * Handler's thread.
 */
package com.jalrazo.android.aaamaps.service.poi;

import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalrazo.android.aaamaps.model.geo.MercPoint;
import com.jalrazo.android.aaamaps.model.poi.Poi;
import com.jalrazo.android.aaamaps.model.poi.PoiCardsResponse;
import com.jalrazo.android.aaamaps.util.GlobalUtilities;
import com.jalrazo.android.aaamaps.util.MercatorConverter;
import com.jalrazo.android.common.util.Strings;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class SimplePOIWebservice {

  /**
   * Converts the radius from miles to feet before it is used as the half-side of the Mercator
   * search square.
   */
  private static final double MILES_TO_FEET_FACTOR = 5280;
  private static final String STATIC_EXTENT_SEARCH_SERVICE_NAME = "POIREGIONSEARCHWS";
  private static final String DYNAMIC_EXTENT_SEARCH_SERVICE_NAME = "POIEXPANDREGIONSEARCHWS";
  /**
   * The URL ends with "command=", so the service name appended in getServiceURL becomes the
   * command value.
   */
  private static final String ROUTEMASTER_SERVER_URL = "https://gis.routeserver.example/servlet/AAAMobile2017.Engine?reqType=Finder&command=";

  /**
   * Picks the service name placed in the command parameter: STATIC maps to POIREGIONSEARCHWS and
   * DYNAMIC to POIEXPANDREGIONSEARCHWS.
   */
  public enum PoiServiceType {
    STATIC_EXTENT_SEARCH, DYNAMIC_EXTENT_SEARCH;
  }

  /**
   * Failure reasons handed to the callback; onResponse decides which server reply maps to which.
   */
  public enum ErrorResponseCode {
    NONE_IN_THIS_AREA, COMMUNICATION_ERROR, SERVER_ERROR, INCORRECT_CATEGORY_PARAMETER;
  }

  private static final String TAG = SimplePOIWebservice.class.getSimpleName();

  private static final double DEFAULT_RADIUS_IN_MILES = .5D;

  /**
   * Static, so every instance shares one OkHttpClient and its connection pool.
   */
  private static OkHttpClient client = new OkHttpClient();

  private Gson jsonParser = new Gson();

  /**
   * The no-argument constructor binds the Handler to the Looper of the thread that builds this
   * object. That thread must have a Looper, usually the main thread, and every callback runs
   * there.
   */
  private Handler handler = new Handler();

  /**
   * success is only called with a non-empty list; an empty result arrives as failure with
   * NONE_IN_THIS_AREA.
   */
  public interface SimplePoiDataServiceResponseCallback {
    void success(@NonNull List<Poi> result);

    void failure(@NonNull ErrorResponseCode responseCode, @Nullable String errorMsg);
  }

  /**
   * Builds an axis-aligned square of half-side radius around the center, with corners (x-r,y-r),
   * (x+r,y-r), (x+r,y+r), (x-r,y+r) sent as the a, b, c and d pairs. For example, center (1000,
   * 2000) with radius 2640 gives aX=-1640, aY=-640, cX=3640, cY=4640.
   */
  private static String determineRegionParameterWithCenter(MercPoint centerMercPoint,
      double radius) {
    MercPoint nwPoint =
        new MercPoint(centerMercPoint.getMercX() - radius, centerMercPoint.getMercY() - radius);
    MercPoint nePoint =
        new MercPoint(centerMercPoint.getMercX() + radius, centerMercPoint.getMercY() - radius);
    MercPoint sePoint =
        new MercPoint(centerMercPoint.getMercX() + radius, centerMercPoint.getMercY() + radius);
    MercPoint swPoint =
        new MercPoint(centerMercPoint.getMercX() - radius, centerMercPoint.getMercY() + radius);
    // The coordinates are passed as strings, so MessageFormat inserts them as given instead of
    // applying locale number formatting such as grouping separators.
    String regionParams =
        MessageFormat.format("aX={0}&aY={1}&bX={2}&bY={3}&cX={4}&cY={5}&dX={6}&dY={7}",//
            nwPoint.getMercXStr(), nwPoint.getMercYStr(), nePoint.getMercXStr(),
            nePoint.getMercYStr(), sePoint.getMercXStr(), sePoint.getMercYStr(),
            swPoint.getMercXStr(), swPoint.getMercYStr());
    return regionParams;
  }

  /**
   * Uses the expanding-region service; otherwise identical to searchPointForPOIsInCategories,
   * including the synchronous IllegalArgumentException on bad input.
   */
  public void searchAreaForPOIsInCategories(@NonNull List<String> categories,
      @NonNull LatLng centeredAt, double radiusInMiles, @Nullable String language,
      @NonNull SimplePoiDataServiceResponseCallback callback) {
    searchPOIsInCategories(PoiServiceType.DYNAMIC_EXTENT_SEARCH, categories, centeredAt,
        radiusInMiles, language, callback);
  }

  public void searchPointForPOIsInCategories(@NonNull List<String> categories, LatLng centeredAt,
      double radiusInMiles, @Nullable String language,
      @NonNull SimplePoiDataServiceResponseCallback callback) {
    searchPOIsInCategories(PoiServiceType.STATIC_EXTENT_SEARCH, categories, centeredAt,
        radiusInMiles, language, callback);
  }

  /**
   * Shape of the error JSON; Gson fills status and errType by field name when the normal POI
   * package is absent.
   */
  private class InputValidationError {
    String status;
    String errType;

    public String getStatus() {
      return status;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public String getErrType() {
      return errType;
    }

    public void setErrType(String errType) {
      this.errType = errType;
    }

  }

  private void searchPOIsInCategories(@NonNull PoiServiceType serviceType,
      @NonNull List<String> categories, @NonNull LatLng centeredAt, double radiusInMiles,
      @Nullable String language, @NonNull final SimplePoiDataServiceResponseCallback callback) {

    // Throws on the calling thread before any request is made, so the callback is never invoked
    // for invalid input.
    validateServiceInput(categories, centeredAt, radiusInMiles, callback);

    int maxPoiCount = 100;
    Uri.Builder serviceURL =
        getServiceURL(serviceType, categories, centeredAt, radiusInMiles, maxPoiCount, language);

    Request request = new Request.Builder() //
        .url(serviceURL.build().toString()) //
        .build();

    // enqueue returns at once; OkHttp runs these methods on its own worker thread, which is why
    // each outcome below is re-posted to handler.
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Request request, IOException e) {

        handler.post(new Runnable() {

          @Override
          public void run() {
            // Transport-level IOException, such as a failed connection or timeout, reported with
            // an empty message.
            callback.failure(ErrorResponseCode.COMMUNICATION_ERROR, "");
          }

        });
      }

      @Override
      public void onResponse(Response response) throws IOException {

        // A non-2xx status skips parsing and falls through to SERVER_ERROR at the end.
        if (response.isSuccessful()) {
          try {
            if (response.body() != null) {
              // string() consumes the body once; the same text is parsed twice below, first as
              // cards and then as an error object.
              String responseBody = response.body().string();
              final PoiCardsResponse poiCardsResponse =
                  jsonParser.fromJson(responseBody, PoiCardsResponse.class);

              // All three levels must be present to treat the reply as a result; otherwise the
              // text is re-read as an error object.
              if (poiCardsResponse != null && poiCardsResponse.getPoisPackage() != null
                  && poiCardsResponse.getPoisPackage().getPois() != null) {

                if (!poiCardsResponse.getPoisPackage().getPois().isEmpty()) {

                  handler.post(new Runnable() {

                    @Override
                    public void run() {
                      callback.success(poiCardsResponse.getPoisPackage().getPois());
                    }
                  });

                } else {
                  // No results in this region error
                  handler.post(new Runnable() {

                    @Override
                    public void run() {
                      callback.failure(ErrorResponseCode.NONE_IN_THIS_AREA, null);
                    }

                  });

                }
              } else {
                // Error response in the json
                InputValidationError inputValidationError =
                    jsonParser.fromJson(responseBody, InputValidationError.class);


                // Only status "failed" together with errType "Input Exception", compared
                // case-insensitively, means bad categories; any other shape is reported as no
                // results.
                if (inputValidationError != null
                    && "failed".equalsIgnoreCase(inputValidationError.getStatus())
                    && "Input Exception".equalsIgnoreCase(inputValidationError.getErrType())) {
                  handler.post(new Runnable() {

                    @Override
                    public void run() {
                      callback.failure(ErrorResponseCode.INCORRECT_CATEGORY_PARAMETER,
                          "Check the categories being passed to the API");
                    }

                  });

                } else {
                  handler.post(new Runnable() {

                    @Override
                    public void run() {
                      callback.failure(ErrorResponseCode.NONE_IN_THIS_AREA, null);
                    }

                  });

                }

              }
            } else {
              handler.post(new Runnable() {

                @Override
                public void run() {
                  callback.failure(ErrorResponseCode.SERVER_ERROR, "Empty response body");
                  Log.e(TAG, "Empty response body");
                }
              });

            }
          } catch (final JsonSyntaxException e) {
            // Malformed JSON from either parse lands here.
            handler.post(new Runnable() {

              @Override
              public void run() {
                callback.failure(ErrorResponseCode.SERVER_ERROR, "Error parsing response");
                Log.e(TAG, "Error parsing response", e);
              }
            });
          } catch (final IOException e) {
            // This IOException comes from reading the body with string().
            handler.post(new Runnable() {

              @Override
              public void run() {
                callback.failure(ErrorResponseCode.SERVER_ERROR, "");
                Log.e(TAG, "Error parsing response", e);
              }
            });
          }
        } else {
          handler.post(new Runnable() {

            @Override
            public void run() {
              callback.failure(ErrorResponseCode.SERVER_ERROR, "");
            }
          });
        }

      }
    });

  }

  @NonNull
  private Uri.Builder getServiceURL(@NonNull PoiServiceType serviceType,
      @NonNull List<String> categories, @NonNull LatLng centeredAt, double radiusInMiles,
      int maxPoiCount, @Nullable String language) {
    StringBuilder url = new StringBuilder(ROUTEMASTER_SERVER_URL);

    if (serviceType == PoiServiceType.STATIC_EXTENT_SEARCH)
      url.append(STATIC_EXTENT_SEARCH_SERVICE_NAME);
    else if (serviceType == PoiServiceType.DYNAMIC_EXTENT_SEARCH)
      url.append(DYNAMIC_EXTENT_SEARCH_SERVICE_NAME);

    // Compute center in Mercator
    MercPoint centerPOIMerc_POIs =
        MercatorConverter.latLong2Merc(centeredAt.longitude, centeredAt.latitude);

    // determine zoom level; the default radius applies only to the zoom level
    double googleZoom = GlobalUtilities.determineZoomLevelFromRadius(
        radiusInMiles > 0 ? radiusInMiles : DEFAULT_RADIUS_IN_MILES);
    // The radius in feet becomes the half-side in Mercator units, so 0.5 miles gives 2640.
    String regionParams_POIs =
        determineRegionParameterWithCenter(centerPOIMerc_POIs, radiusInMiles * MILES_TO_FEET_FACTOR);

    // The region pairs are concatenated raw onto the URL; only the parameters appended afterwards
    // are encoded by Uri.Builder.
    Uri.Builder builder = Uri.parse(url.append("&").append(regionParams_POIs).toString()).buildUpon();

    // Search area center point
    builder = builder//
        .appendQueryParameter("mercCenterX", centerPOIMerc_POIs.getMercXStr()) //
        .appendQueryParameter("mercCenterY", centerPOIMerc_POIs.getMercYStr());

    // Each category is followed by a comma, so ["A","B"] yields catCodes "A,B,".
    StringBuilder catCodesString = new StringBuilder("");
    for (String category : categories) {
      catCodesString.append(category).append(',');
    }

    builder = builder.appendQueryParameter("catCodes", catCodesString.toString());

    if (maxPoiCount <= 0) {
      maxPoiCount = 3500;
    }

    // The language falls back to the device's default language code when Strings.notEmpty rejects
    // the given value.
    return builder //
        .appendQueryParameter("sortBy", "Price") //
        .appendQueryParameter("maxPOICount", String.valueOf(maxPoiCount)) //
        .appendQueryParameter("googleZoomLevel", String.valueOf(googleZoom)) //
        .appendQueryParameter("language",
            !Strings.notEmpty(language) ? Locale.getDefault().getLanguage() : language);
  }

  private void validateServiceInput(@NonNull List<String> categories, @NonNull LatLng centeredAt,
      double radiusInMiles, @NonNull SimplePoiDataServiceResponseCallback callback) {
    if (categories == null || categories.isEmpty())
      throw new IllegalArgumentException("categories cannot be null or empty: " + categories);
    if (centeredAt == null)
      throw new IllegalArgumentException("centeredAt cannot be null");
    if (radiusInMiles <= 0) {
      throw new IllegalArgumentException("radiusInMiles has to be a greater that zero value");
    }
    if (callback == null)
      throw new IllegalArgumentException("callback cannot be null");
  }
}
