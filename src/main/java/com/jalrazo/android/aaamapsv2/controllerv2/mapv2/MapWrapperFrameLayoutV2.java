/*
 * Wraps the map in a FrameLayout that watches touches without taking them, to keep an info window
 * over its marker. On down and move it asks the listener to refresh the window's position, and on
 * move it also reports that the screen moved. After the finger lifts, it refreshes every 5 ms for
 * 200 runs so the window follows a fling. init must be called before any touch: it supplies the
 * listener, creates the Handler, and registers this layout as the controller's change listener.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.mapv2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

import com.jalrazo.android.aaamaps.controller.map.MapWrapperFrameLayout;

public class MapWrapperFrameLayoutV2 extends FrameLayout implements MapWrapperFrameLayoutChangeListenerV2 {

    private static final String LOG_TAG = MapWrapperFrameLayout.class.getSimpleName();

    /**
     * Set in init and used only to register this layout as the controller's change listener.
     */
    private AAAMapsControllerV2 AAAMapsController;

    /**
     * Until init sets this, every touch event skips the handling below.
     */
    private MapWrapperFrameLayout.MarkerLocationListener markerLocationListener;

    /**
     * Obtained on ACTION_DOWN and recycled and cleared on ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker = null;

    /**
     * Created in init on the calling thread's looper; startFlingingHandler needs it.
     */
    private Handler handler;
    /**
     * Counts the refresh runs after a lift; it goes back to 0 when a sequence starts or ends.
     */
    private int flingCounter = 0;

    public MapWrapperFrameLayoutV2(Context context) {
        super(context);
    }

    public MapWrapperFrameLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperFrameLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(AAAMapsControllerV2 aaaMapsController, MapWrapperFrameLayout.MarkerLocationListener markerLocationListener) {
        this.markerLocationListener = markerLocationListener;
        this.AAAMapsController = aaaMapsController;

        this.AAAMapsController.setMapWrapperFrameLayoutChangeListener(this);

        handler = new Handler();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //keeps the info window positioned over its marker while the map is being touched and moved
        try {
            if (markerLocationListener != null && ev != null) {
                // getActionMasked strips the pointer index, so multi-touch events match these
                // basic actions.
                switch (ev.getActionMasked()) {

                    case MotionEvent.ACTION_CANCEL:
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                        }
                        velocityTracker = null;
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // A leftover tracker is reused after its old samples are cleared.
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        } else {
                            velocityTracker.clear();
                        }
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                        if (markerLocationListener != null) {
                            markerLocationListener.refreshInfoWindowPosition();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The refresh sequence starts only if a tracker exists, which means an
                        // ACTION_DOWN was seen first.
                        if (velocityTracker != null) {
                            startFlingingHandler();
                            velocityTracker.recycle();
                        }
                        velocityTracker = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);

                            // The units of 1000 give velocity in pixels per second.
                            velocityTracker.computeCurrentVelocity(1000);
                        }

                        if (markerLocationListener != null) {
                            markerLocationListener.refreshInfoWindowPosition();
                            markerLocationListener.onScreenMoved();
                        }
                        break;
                }
            }
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, e.getMessage());
        }

        // The result comes from FrameLayout, so watching touches here does not by itself take
        // gestures from the map.
        return super.onInterceptTouchEvent(ev);
    }

    private void startFlingingHandler() {
        // The counter is reset, so each lift starts a full 200-run sequence.
        flingCounter = 0;
        handler.postDelayed(runnable, 5);
    }

    /**
     * Each run refreshes the position and posts itself again while the counter is below 200.
     * Example: runs 1 to 199 repost after 5 ms. Run 200 resets the counter and refreshes once
     * more, giving 201 refreshes over at least 1 second. The chain stops early if the listener is
     * null.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (markerLocationListener != null) {
                flingCounter++;
                markerLocationListener.refreshInfoWindowPosition();
                if(flingCounter < 200) {
                    handler.postDelayed(runnable, 5);
                } else {
                    //after the last repeat, refresh the info window once more at its final position
                    flingCounter = 0;
                    markerLocationListener.refreshInfoWindowPosition();
                }
            }
        }
    };

    @Override
    public void onCameraChange() {
    }

    @Override
    public void onMarkerSelected() {
    }

    public interface MarkerLocationListener {
        void clearView();

        void onScreenMoved();

        void refreshInfoWindowPosition();
    }
}
