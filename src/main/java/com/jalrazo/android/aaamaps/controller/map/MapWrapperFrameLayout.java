package com.jalrazo.android.aaamaps.controller.map;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;

/**
 * Your activity should implement {@link com.jalrazo.android.aaamaps.controller.map.MapWrapperFrameLayout.MarkerLocationListener} to proxy those events.
 *
 */
public class MapWrapperFrameLayout extends FrameLayout implements MapWrapperFrameLayoutChangeListener{

    private final static String LOG_TAG = "MapWrapperFrameLayout";

    private MarkerLocationListener markerLocationListener;

    private AAAMapsController AAAMapsController;

    // A class to detect fling gestures so we can reposition the marker.
    private VelocityTracker velocityTracker = null;
    // flingCounter and handler are used to control the marker location for
    // as long as the info window is being flung by the user.
    private int flingCounter = 0;
    private Handler handler;

    /**
     * Keeps repositioning the info window after a fling while the map drifts: 200 ticks about 5 ms
     * apart, so roughly one second or more, then one final refresh. It stops early if the listener
     * is null.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (markerLocationListener != null) {
                flingCounter ++;
                markerLocationListener.refreshInfoWindowPosition();
                if (flingCounter < 200) {
                    handler.postDelayed(this, 5);
                } else {
                    flingCounter = 0;
                    markerLocationListener.refreshInfoWindowPosition();
                }
            }
        }
    };

    public MapWrapperFrameLayout(Context context) {
        super(context);
    }

    public MapWrapperFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be called before touch events arrive; startFlingingHandler uses handler, and handler is
     * only created here.
     */
    public void init(AAAMapsController AAAMapsController, MarkerLocationListener markerLocationListener) {
        this.markerLocationListener = markerLocationListener;
        this.AAAMapsController = AAAMapsController;
        AAAMapsController.setMapWrapperFrameLayoutChangeListener(this);
        this.handler = new Handler();
    }

    private void startFlingingHandler() {
        flingCounter = 0;
        // A new fling posts a second copy of runnable without removing the first; resetting the
        // counter lengthens the run, and two copies tick at the same time.
        handler.postDelayed(runnable, 5);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean returnValue = false;

        try {

           // Events are only watched here, never consumed; the super call below decides whether to
           // intercept, so the map still gets every gesture.
           if((this.markerLocationListener != null) && (event != null)) {
               switch (event.getActionMasked()) {
                   case MotionEvent.ACTION_DOWN: {
                       if (velocityTracker == null) {
                           // Retrieve a new VelocityTracker object to watch the velocity of a motion.
                           velocityTracker = VelocityTracker.obtain();
                       } else {
                           // Reset the velocity tracker back to its initial state.
                           velocityTracker.clear();
                       }
                       // Add a user's movement to the tracker.
                       if (velocityTracker != null) {
                           velocityTracker.addMovement(event);
                       }
                       if (this.markerLocationListener != null) {
                           markerLocationListener.refreshInfoWindowPosition();
                       }
                       break;
                   }
                   case MotionEvent.ACTION_MOVE: {
                       if (velocityTracker != null) {
                           velocityTracker.addMovement(event);
                           // When you want to determine the velocity, call
                           // computeCurrentVelocity(). Then call getXVelocity()
                           // and getYVelocity() to retrieve the velocity for each pointer ID.
                           velocityTracker.computeCurrentVelocity(1000);
                       }
                       if (markerLocationListener != null) {
                           markerLocationListener.refreshInfoWindowPosition();
                           markerLocationListener.onScreenMoved();
                       }
                       break;
                   }
                   case MotionEvent.ACTION_UP: {
                       if (velocityTracker != null) {
                           startFlingingHandler();
                           // Return a VelocityTracker object back to be re-used by others.
                           velocityTracker.recycle();
                       }
                       // Set to null after recycle so the next ACTION_DOWN obtains a fresh tracker
                       // instead of using a recycled one.
                       velocityTracker = null;
                       break;
                   }
                   case MotionEvent.ACTION_CANCEL: {
                       if (velocityTracker != null) {
                           velocityTracker.recycle();
                       }
                       velocityTracker = null;
                       break;
                   }
               }
           }

        }catch(NullPointerException nullPointerException){

            // the 'markerLocationListener' may become null while the event is being handled
            Log.e(LOG_TAG, nullPointerException.getMessage());
        }

        returnValue = super.onInterceptTouchEvent(event);

        return returnValue;
    }

    @Override
    public void onMarkerSelected() {

    }

    @Override
    public void onCameraChange() {

    }

    /**
     * Callbacks the host uses to keep the info window aligned with its marker while the map moves.
     */
    public static interface MarkerLocationListener {
        void refreshInfoWindowPosition();
        void onScreenMoved();
        void clearView();
    }
}
