/*
 * Shows a route between two points on a Google map, with a flipper of direction cards and optional
 * spoken instructions. loadUI asks for the map asynchronously and requests the route at the same
 * time; onRouteDTO keeps the route in pendingRoute until onMapReady has set map. setMapRouteData
 * then draws the route and fills the flipper with a summary card followed by one card per step.
 * routeCount tracks the shown card and drives goNext, goPrev and goArbitrary, which move the map
 * and set the static text. playSound builds a TextToSpeech engine whose onInit reads that text
 * aloud.
 */
package a.renvazo.bcaa.navigation;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.model.RouteDTO;
import a.renvazo.model.RouteStepDTO;
import a.renvazo.org.listener.OnGoogleMapListener;
import a.renvazo.org.listener.OnLocationListener;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.map.PolyUtil;
import a.renvazo.org.tools.AppInfoTools;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.Logger;
import a.renvazo.org.tools.MapCategoryTools;
import a.renvazo.org.tools.SettingsTools;
import a.renvazo.org.ui.MessageDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationRouteMain extends TabFragment implements OnClickListener, OnLocationListener, OnCameraChangeListener, OnMarkerClickListener,
        OnMapClickListener, OnInfoWindowClickListener, OnGoogleMapListener, OnInitListener, OnMapReadyCallback {

    /**
     * Instruction of the step card on screen, read by onInit when speech starts; goPrev sets it to
     * an empty string on the summary card. It is static, so every instance shares it.
     */
    public static String text;
    /**
     * Null until onMapReady runs; onRouteDTO checks it before any drawing.
     */
    private GoogleMap map;
    private LinearLayout helpBox;
    private ViewFlipper helpBoxFlipper;
    private RouteDTO currentRoute;
    private ImageView routeLeftArrow, routeRightArrow;
    private Marker manuverPointMarker;
    /**
     * Bounds of the whole route, drawn with 40 pixels of padding by onCameraChange, onRouteDTO and
     * goPrev; loadUI seeds it from MapTools.routeDTO and onRouteDTO replaces it.
     */
    private LatLngBounds latlngBounds;
    /**
     * Route that arrived before the map was ready; onMapReady clears it and replays it.
     */
    private RouteDTO pendingRoute;

    /**
     * Index of the shown flipper child: 0 is the summary card and k is step k, whose data sits at
     * list index k - 1. Example: routeCount 3 shows the third step card and reads
     * getListSteps().get(2).
     */
    private int routeCount = 0;
    private MediaPlayer mediaPlayer;
    private Button btnEdit, btnSave, btnVoice;
    private TextToSpeech tts;
    /**
     * Toggled by the voice button; while true, each arrow or swipe move speaks the new step.
     */
    private boolean playSound;
    private ImageView btnHideArrow;
    private LinearLayout layoutDirections;

    @Override
    protected void loadUI(LayoutInflater inflater, ViewGroup container) {
        super.loadUI(inflater, container);
        rootView = inflater.inflate(R.layout.navigation_route, container, false);

        // Help Box
        helpBox = (LinearLayout) rootView.findViewById(R.id.route_help_box);
        // Stays hidden until setMapRouteData has built the cards.
        helpBox.setVisibility(View.GONE);
        routeLeftArrow = (ImageView) rootView.findViewById(R.id.route_left_arrow);
        routeLeftArrow.setOnClickListener(this);
        // Both arrows start unclickable because there are no cards yet; the swipe detector also
        // checks isClickable, so swipes do nothing until setMapRouteData enables the right arrow.
        routeLeftArrow.setClickable(false);
        routeRightArrow = (ImageView) rootView.findViewById(R.id.route_right_arrow);
        routeRightArrow.setClickable(false);
        routeRightArrow.setOnClickListener(this);

        // Direction
        this.helpBoxFlipper = (ViewFlipper) rootView.findViewById(R.id.route_directions);
        // Swipes on the flipper are turned into clicks on the arrows, so taps and swipes go
        // through the same onClick path.
        this.helpBoxFlipper.setOnTouchListener(new FlipperGestureDetector(this.routeLeftArrow, this.routeRightArrow) {
        });

        // Buttons
        btnEdit = (Button) rootView.findViewById(R.id.route_edit);
        btnEdit.setOnClickListener(this);
        btnSave = (Button) rootView.findViewById(R.id.route_save);
        btnSave.setOnClickListener(this);
        btnVoice = (Button) rootView.findViewById(R.id.route_voice);
        btnVoice.setOnClickListener(this);

        btnHideArrow = (ImageView) rootView.findViewById(R.id.imgCarouselArrow);
        btnHideArrow.setOnClickListener(this);
        // Selected means the directions panel is shown; it starts selected, and onClick flips it.
        btnHideArrow.setSelected(true);
        layoutDirections = (LinearLayout) rootView.findViewById(R.id.layoutDirections);

        // Map
        SupportMapFragment map1 = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map, possibly after the route has already come back.
        map1.getMapAsync(this);

        // Request the route from the service
        if (MapTools.routeDTO != null) {
            // Frames the earlier route straight away, so the first camera change has bounds to
            // show before the new route arrives.
            latlngBounds = MapTools.routeDTO.getLatlngBounds();
        }
        // The result comes back through onRouteDTO, which uses map. The map fragment is requested
        // asynchronously just above, so onRouteDTO holds the route until onMapReady has set map.
        MapTools.getInstance().getRoute(getActivity().getApplicationContext(), MapCategoryTools.start[2], MapCategoryTools.start[3], MapCategoryTools.end[2],
                MapCategoryTools.end[3], this);

        try {
            // Payload for the activity log: the id comes from end[4], and source and destination
            // are each two values of start and end joined by a comma. A JSONException is only
            // printed, and the route request above has already been sent.
            JSONObject json = new JSONObject();
            json.put("id", MapCategoryTools.end[4]);
            json.put("source", MapCategoryTools.start[2] + "," + MapCategoryTools.start[3]);
            json.put("destination", MapCategoryTools.end[2] + "," + MapCategoryTools.end[3]);
            // The last-but-one flag is true only when AppInfoTools.encrypt equals "1", ignoring
            // case.
            Logger.sendExtendedLogActivityWithEncryption(getActivity(), "" + ((ApplicationNavigationActivity) getActivity()).getScreenId(),
                    "objectClicked", "nativeButton", "1111", "PartnerRoute", null, json.toString(),
                    AppInfoTools.encrypt.equalsIgnoreCase("1") ? true : false, "staticButton");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs map and currentRoute to be set; onRouteDTO calls it only after both are. map.clear()
     * also removes any maneuver marker left on the map.
     */
    public void setMapRouteData() {
        this.map.clear();

        // Add markers
        this.map.addMarker(new MarkerOptions().position(this.currentRoute.getStartLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_location_label)));
        this.map.addMarker(new MarkerOptions().position(this.currentRoute.getEndLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ending_location_label)));

        // Add polyline
        try {
            // Any failure while decoding or drawing the overview line is swallowed, so the markers
            // and cards are still built without the polyline.
            List<LatLng> poly = PolyUtil.decode(this.currentRoute.getOverview_polyline());
            final PolylineOptions rectOptions = new PolylineOptions().width(8).color(Color.BLUE);
            for (int i = 0; i < poly.size(); i++) {
                rectOptions.add(poly.get(i));
            }
            this.map.addPolyline(rectOptions);
        } catch (Exception e) {
        }

        // Fill steps card
        createHelpBoxCard(-1, true);

        // The summary card was added first as child 0, so step i becomes child i + 1, which
        // matches the routeCount numbering.
        for (int i = 0; i < this.currentRoute.getListSteps().size(); i++) {
            createHelpBoxCard(i, false);
        }
        // The right arrow is enabled here and the left one stays off, because the summary card is
        // shown first.
        this.helpBox.setVisibility(View.VISIBLE);
        this.routeRightArrow.setClickable(true);

    }

    @Override
    public void onClick(View view) {
        // After moving back, speech is played only if a step is still shown; landing on the
        // summary card (routeCount 0) stays silent.
        if (view == this.routeLeftArrow) {
            this.goPrev();
            if (this.routeCount > 0)
                this.playSound();
        } else if (view == this.routeRightArrow) {
            this.goNext();
            this.playSound();
        } else if (view == this.btnVoice) {
            // On the summary card it first moves to step 1, so there is an instruction to speak.
            // Turning voice on starts speech, and turning it off releases the media player.
            if (this.routeCount == 0)
                this.goNext();
            this.playSound = !this.playSound;
            this.playSound();
        } else if (view == btnEdit) {
            ((TabController) getActivity()).setScreen(213);
        } else if (view == btnSave) {
            ((TabController) getActivity()).setScreen(210);
        } else if (view == this.btnHideArrow) {
            // Tapping the arrow toggles its selected state, and the directions panel follows it.
            this.btnHideArrow.setSelected(!this.btnHideArrow.isSelected());
            if (this.btnHideArrow.isSelected()) {
                this.layoutDirections.setVisibility(View.VISIBLE);
            } else {
                this.layoutDirections.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        // pendingRoute is cleared before the replay, so onRouteDTO sees a ready map and does not
        // store the route again.
        if (this.pendingRoute != null) {
            RouteDTO route = this.pendingRoute;
            this.pendingRoute = null;
            this.onRouteDTO(route);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Only the first camera change frames the route; the listener then removes itself, so
        // later pans and zooms by the user are not overridden. It is removed even when there are
        // no bounds yet.
        if (this.latlngBounds != null) {
            this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(this.latlngBounds, 40));
        }
        this.map.setOnCameraChangeListener(null);
    }

    /**
     * Create the direction card item
     *
     * @param step index of the route step, ignored for the summary card
     * @param summary true to build the route summary card
     */
    public void createHelpBoxCard(int step, boolean summary) {
        // Any exception, such as an invalid step index or a distance that cannot be parsed, is
        // printed and that card is not added.
        try {
            LinearLayout card = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.travel_route_direction, null);
            StringBuilder from = new StringBuilder(4);
            StringBuilder to = new StringBuilder(4);
            TextView routeFromText = (TextView) card.findViewById(R.id.routeFromText);
            TextView routeToText = (TextView) card.findViewById(R.id.routeToText);
            TextView textTitleRouteFrom = (TextView) card.findViewById(R.id.textTitleRouteFrom);
            TextView textTitleRouteTo = (TextView) card.findViewById(R.id.textTitleRouteTo);
            TextView textTitleRouteDistance = (TextView) card.findViewById(R.id.textTitleRouteDistance);
            TextView textRouteDistance = (TextView) card.findViewById(R.id.routeDistance);

            // The summary card takes its place names from MapTools.routeDTO, while distance and
            // duration come from currentRoute.
            if (summary == true) {
                String startLocation = MapTools.routeDTO.getStartLocationName();
                String endLocation = MapTools.routeDTO.getEndLocationName();
                // Names longer than 25 characters are cut to 22 characters plus "...", giving 25.
                // Example: a 30-character name becomes its first 22 characters followed by "...".
                if (startLocation.length() > 25) {
                    startLocation = startLocation.substring(0, 22) + "...";
                }
                if (endLocation.length() > 25) {
                    endLocation = endLocation.substring(0, 22) + "...";
                }

                "".concat(this.currentRoute.totalDistanceAndUnit() + " (" + this.currentRoute.getRouteDuration(getActivity()) + ")");
                // Builds "distance (duration)" for the summary's distance line below.
                to.append(this.currentRoute.totalDistanceAndUnit() + " (" + this.currentRoute.getRouteDuration(getActivity()) + ")");

                textTitleRouteFrom.setText(getString(R.string.TXT_LBL_TT_FROM) + " ");
                routeFromText.setTypeface(Typeface.DEFAULT_BOLD);
                routeFromText.setText(startLocation);

                textTitleRouteTo.setText(getString(R.string.TXT_LBL_TT_TO) + " ");
                textTitleRouteTo.setVisibility(View.VISIBLE);
                routeToText.setText(endLocation);
                routeToText.setVisibility(View.VISIBLE);

            } else {
                RouteStepDTO rsdto = (RouteStepDTO) this.currentRoute.getListSteps().get(step);
                // Step numbers start at 1, so step 0 shows as "1. ". Html.fromHtml turns the
                // instruction's HTML into styled text, and joining it into a String keeps only the
                // plain text.
                String stepText = String.valueOf(step + 1) + ". " + Html.fromHtml(rsdto.getStepInstruction());

                textTitleRouteFrom.setText("");
                routeFromText.setTypeface(Typeface.DEFAULT);
                routeFromText.setText(stepText);

                // Step cards use only the first line, so the "to" label and text are hidden.
                textTitleRouteTo.setText("");
                textTitleRouteTo.setVisibility(View.GONE);
                routeToText.setText("");
                routeToText.setVisibility(View.GONE);

            }
            if (summary == true) {
                textTitleRouteDistance.setText("Distance: ");
                textRouteDistance.setText("");
                textRouteDistance.setText(to);
            } else {
                textTitleRouteDistance.setText("");
                textRouteDistance.setText("");
                RouteStepDTO rsd = (RouteStepDTO) this.currentRoute.getListSteps().get(step);
                // The step distance string is parsed and divided by 1000, so "2500" becomes 2.5,
                // then formatted by Globals.managedDistance in the user's chosen unit.
                double dist = Double.parseDouble(rsd.getStepDistance()) / 1000;
                textRouteDistance.setText(this.getString(R.string.TXT_LBL_TT_DRIVE_FOR) + " "
                        + Globals.managedDistance(dist, Globals.distanceUnitsSortBy));
            }
            // Cards are appended in the order they are built, which sets their flipper indices.
            this.helpBoxFlipper.addView(card);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map and location callbacks up to onStatusChange are not used by this screen and do
     * nothing.
     */
    @Override
    public void onStaticMap(int result, Bitmap bmp) {

    }

    @Override
    public void onLocation(Location location) {

    }

    @Override
    public void onAddress(Hashtable<String, String[]> addresses) {

    }

    @Override
    public void onAddress(Vector<String[]> addresses) {

    }

    @Override
    public void onStatusChange(String status, int result) {

    }

    @Override
    public void onRouteDTO(RouteDTO route) {
        // A null route shows a route-not-found dialog with a single dismiss button and leaves the
        // map as it is.
        if (route == null) {
            String[] buttons = { super.getString(R.string.MSG_BTN_DISMISS) };
            MessageDialog dilaog = (new MessageDialog(getActivity(), "1000", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.TXT_LBL_TT_ROUTE_NOT_FOUND),
                    getString(R.string.MSG_TXT_ROUTE_NOT_FOUND), buttons));
            dilaog.show();

        } else {
            if (this.map == null) {
                this.pendingRoute = route;
                return;
            }
            this.currentRoute = route;
            this.latlngBounds = this.currentRoute.getLatlngBounds();
            this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(this.latlngBounds, 40));
            this.setMapRouteData();
            // A pending TabController.arbitraryStep above 0 jumps straight to that step card; it
            // is then reset to -1 so it is applied only once. It must not exceed the number of
            // steps.
            if (TabController.arbitraryStep > 0) {
                this.goArbitrary(TabController.arbitraryStep);
                TabController.arbitraryStep = -1;
            }
        }
    }

    @Override
    public void onStateChange(int state) {
        // State 1 closes the host's progress bar; other states are ignored.
        if (state == 1) {
            ((TabController) getActivity()).closeProcessBar();
        }
    }

    @Override
    public void onMapClick(LatLng point) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map run its default marker handling.
        return false;
    }

    private void goPrev() {

        // With no route there are no cards, so the move is skipped. The counter has no lower bound
        // here; it relies on the left arrow being disabled at 0.
        if (this.currentRoute == null)
            return;
        // Subtract global counter
        this.routeCount--;

        // Remove old manuver marker
        if (this.manuverPointMarker != null)
            this.manuverPointMarker.remove();

        // Disable left arrow
        if (this.routeCount <= 0) {
            this.routeLeftArrow.setClickable(false);
            this.routeLeftArrow.setVisibility(View.INVISIBLE);
        }
        // Back on the summary card there is no step marker; the whole route is framed again and
        // the speech text is cleared.
        if (this.routeCount == 0) {
            // Back on the summary card: show the whole route
            if (this.latlngBounds != null)
                this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(this.latlngBounds, 40));
            text = "";

        } else {
            // Retrieve step coordinates
            RouteStepDTO rsd = this.currentRoute.getListSteps().get(this.routeCount - 1);
            LatLng loc = rsd.getStepLatLng();
            text = rsd.getStepInstruction();

            // Add marker
            this.manuverPointMarker = this.map.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_dot_green)));

            // Zoom the map
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));
        }

        // Enable right arrow
        this.routeRightArrow.setVisibility(View.VISIBLE);

        // Going back, the new card slides in from the left and the old one leaves to the right,
        // over 400 ms.
        this.helpBoxFlipper.setInAnimation(FlipperGestureDetector.inFromLeftAnimation());
        this.helpBoxFlipper.setOutAnimation(FlipperGestureDetector.outToRightAnimation());
        this.helpBoxFlipper.showPrevious();
        this.routeRightArrow.setClickable(true);
    }

    private void goNext() {
        if (this.currentRoute == null)
            return;
        // Add +1 to global counter
        this.routeCount++;

        // Remove old manuver marker
        if (this.manuverPointMarker != null)
            this.manuverPointMarker.remove();

        // Retrieve step coordinates
        RouteStepDTO rsd = this.currentRoute.getListSteps().get(this.routeCount - 1);
        LatLng loc = rsd.getStepLatLng();
        text = rsd.getStepInstruction();

        // Add marker
        this.manuverPointMarker = this.map.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_dot_green)));

        // Zoom the map
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));

        // Disable right arrow (only after push on the last item)
        if (this.routeCount >= this.currentRoute.getListSteps().size()) {
            this.routeRightArrow.setClickable(false);
            this.routeRightArrow.setVisibility(View.INVISIBLE);
        }
        this.routeLeftArrow.setVisibility(View.VISIBLE);

        // Going forward, the new card slides in from the right and the old one leaves to the left,
        // over 500 ms.
        this.helpBoxFlipper.setInAnimation(FlipperGestureDetector.inFromRightAnimation());
        this.helpBoxFlipper.setOutAnimation(FlipperGestureDetector.outToLeftAnimation());
        this.helpBoxFlipper.showNext();
        this.routeLeftArrow.setClickable(true);
    }

    /**
     * Jumps without animation: number is both the new routeCount and the flipper child, since the
     * summary card is child 0. It must be between 1 and the step count, or reading the list
     * throws.
     */
    private void goArbitrary(int number) {
        this.routeCount = number;
        this.helpBoxFlipper.setDisplayedChild(number);

        // Retrieve step coordinates
        RouteStepDTO rsd = this.currentRoute.getListSteps().get(this.routeCount - 1);
        LatLng loc = rsd.getStepLatLng();
        text = rsd.getStepInstruction();
        // Add marker
        this.manuverPointMarker = this.map.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_dot_green)));

        // Zoom the map
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16f));

        // Disable/Enable right-left arrow
        if(this.routeCount== this.currentRoute.getListSteps().size()){
            this.routeLeftArrow.setClickable(true);
            this.routeLeftArrow.setVisibility(View.VISIBLE);
            this.routeRightArrow.setClickable(false);
            this.routeRightArrow.setVisibility(View.INVISIBLE);
        } else {
            this.routeLeftArrow.setVisibility(View.VISIBLE);
            this.routeLeftArrow.setClickable(true);

            this.routeRightArrow.setVisibility(View.VISIBLE);
            this.routeRightArrow.setClickable(true);
        }
    }

    /**
     * When voice is on, any earlier engine is shut down and a new one is built; speech happens
     * later in onInit, which reads whatever text holds at that moment. When voice is off, only the
     * media player is released.
     */
    private void playSound() {
        if (this.playSound) {
            if (this.tts != null) {
                this.tts.shutdown();
            }
            this.tts = new TextToSpeech(getActivity().getApplicationContext(), this);
        } else {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
        }
    }

    @Override
    public void onHandleEvent(String message, Hashtable<String, String> extra) {
        // Plays audio from the "location" entry of extra; it returns without doing anything when
        // extra or the URL is missing.
        if (extra == null)
            return;
        try {
            String url = extra.get("location");
            if (url == null)
                return;

            // Any previous player is released before a new one is created, so only one plays at a
            // time.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }

            // MediaPlayer.create returns a player that is already prepared, so start can be called
            // at once.
            this.mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(url));
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setLooping(false);
            this.mediaPlayer.start();

            AudioManager audioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // The current music-stream volume index is passed as the player's left and right
            // volume.
            int volume = (int) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1f);
            this.mediaPlayer.setVolume(volume, volume);

            // These listeners start playback again when it is prepared or when buffering reports
            // progress while it is stopped.
            this.mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            this.mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int ppercentCACHE) {
                    if (mp.isPlaying())
                        return;
                    if (!mp.isPlaying()) {
                        mp.start();
                    }

                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        // The speech engine is stopped and shut down on pause, before the superclass, so speech
        // does not go on after the screen leaves.
        if (this.tts != null) {
            this.tts.stop();
            this.tts.shutdown();
        }
        super.onPause();
    }

    @Override
    public void onInit(int arg0) {
        // Runs once the engine built by playSound is ready. The language is UK English when the
        // app language setting is 0 and French for any other value. QUEUE_FLUSH drops any speech
        // still queued.
        if (arg0 == TextToSpeech.SUCCESS) {
            // Speech language follows the app language setting
            if (SettingsTools.getInstance().getLanguage() == 0) {
                tts.setLanguage(Locale.UK);
            } else {
                tts.setLanguage(Locale.FRENCH);
            }
            tts.speak(NavigationRouteMain.text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    // Flipper Gesture
    public static class FlipperGestureDetector implements OnTouchListener {

        /**
         * Minimum horizontal travel, in pixels, between finger down and finger up for a swipe to
         * count.
         */
        static final int MIN_DISTANCE = 100;

        private float downX, upX;

        ImageView leftBtn, rightBtn;

        public FlipperGestureDetector(ImageView leftBtn, ImageView rightBtn) {

            this.leftBtn = leftBtn;
            this.rightBtn = rightBtn;
        }

        public static Animation inFromLeftAnimation() {

            // Enters from one parent width to the left and ends in place; vertical position does
            // not change.
            Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(400);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            return inFromRight;
        }

        public static Animation outToRightAnimation() {
            Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoLeft.setDuration(400);
            outtoLeft.setInterpolator(new AccelerateInterpolator());
            return outtoLeft;
        }

        public static Animation inFromRightAnimation() {
            Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateInterpolator());
            return inFromRight;
        }

        public static Animation outToLeftAnimation() {
            Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoLeft.setDuration(500);
            outtoLeft.setInterpolator(new AccelerateInterpolator());
            return outtoLeft;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            // Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP is also
            // delivered here.
            case MotionEvent.ACTION_DOWN: {
                this.downX = event.getX();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                this.upX = event.getX();

                // Positive means the finger moved left. Example: down at x 400 and up at x 250
                // gives 150, which is above 100 and positive, so the right arrow is clicked and
                // goNext runs.
                float deltaX = this.downX - this.upX;

                // A move of 100 pixels or less is not a swipe, but the event is still consumed.
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // Left to Right swipe action
                    if (deltaX < 0) {
                        // A disabled arrow ignores the swipe, so the gesture cannot pass the first
                        // or last card.
                        if (this.leftBtn.isClickable())
                            this.leftBtn.performClick();
                        return true;

                        // Right to left swipe action
                    } else {
                        if (this.rightBtn.isClickable())
                            this.rightBtn.performClick();
                        return true;
                    }

                }
                return true;
            }
            }
            return false;
        }

    }

}
