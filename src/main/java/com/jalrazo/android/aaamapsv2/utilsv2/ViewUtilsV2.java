/*
 * Collects static view helpers: ripple-wrapped images and backgrounds, bitmap capture and
 * compositing, case-insensitive bolding of a substring, a white-text snackbar, and opening a URL
 * in a Custom Tab. The Custom Tab path can first show a non-cancelable notice dialog. It keeps
 * that dialog in the static launchProgressDialog field, which the delayed launch reads, so only
 * one such launch is pending at a time.
 */
package com.jalrazo.android.aaamapsv2.utilsv2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.common.model.Club;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

public class ViewUtilsV2 {

    public static String KeySnackBarMessageResId = "KeySnackBarMessageResId";
    public static String KeyShowSnackBar = "KeyShowSnackBar";
    
    /**
     * Non-null from the moment a message dialog is shown until its delayed launch runs; while it
     * is showing, triggerChromeTabLaunch ignores new requests.
     */
    public static MaterialDialog launchProgressDialog;

    public static void setRippleImage(Context context,
                                      ImageView imageView,
                                      int drawableResourceID) {

        // RippleDrawable exists from Lollipop on, and with a null mask the white ripple is
        // confined to the drawable's own shape. Older releases get the plain image with no ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable underlying = ContextCompat.getDrawable(context, drawableResourceID);
            Drawable drawable = new RippleDrawable(ColorStateList.valueOf(Color.WHITE),
                    underlying,
                    null);

            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(drawableResourceID);
        }
    }

    public static void setRippleImage(Context context,
                                      ImageView imageView,
                                      Bitmap bitmap) {

        // Same split as the resource overload, but the bitmap is wrapped in a BitmapDrawable built
        // with the context's resources, so it scales by screen density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable underlying = new BitmapDrawable(context.getResources(), bitmap);
            Drawable drawable = new RippleDrawable(ColorStateList.valueOf(Color.WHITE),
                    underlying,
                    null);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void setRippleTextView(Context context,
                                         TextView textView,
                                         int resourceDrawableID) {
        // The ripple is set as the background, so the text and any compound drawables stay on top
        // of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable underlying = ContextCompat.getDrawable(context, resourceDrawableID);
            Drawable drawable = new RippleDrawable(ColorStateList.valueOf(Color.WHITE),
                    underlying,
                    null);
            textView.setBackground(drawable);

        } else {
            textView.setBackgroundResource(resourceDrawableID);
        }
    }

    public static void setRippleButton(Context context,
                                       Button button,
                                       int resourceDrawableID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable underlying = ContextCompat.getDrawable(context, resourceDrawableID);
            Drawable drawable = new RippleDrawable(ColorStateList.valueOf(Color.WHITE),
                    underlying,
                    null);
            button.setBackground(drawable);
        } else {
            button.setBackgroundResource(resourceDrawableID);
        }
    }

    public static void setRippleRelativeLayout(RelativeLayout relativeLayout,
                                               @ColorInt int color,
                                               Drawable drawable) {

        // Unlike the other ripple helpers, the ripple color comes from the caller and the content
        // drawable is passed in directly. Before Lollipop that drawable is set unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable d = new RippleDrawable(ColorStateList.valueOf(color), drawable, null);
            relativeLayout.setBackground(d);
        } else {
            relativeLayout.setBackground(drawable);
        }
    }

    public static Bitmap loadBitmapFromView(View v) {
        // The view must already be laid out with a non-zero size for getDrawingCache to hold a
        // bitmap.
        v.setDrawingCacheEnabled(true);
        Bitmap cache = v.getDrawingCache();
        // createBitmap takes the pixels out before the next line turns the cache off, which
        // releases the cached bitmap.
        Bitmap screenshot = Bitmap.createBitmap(cache);
        v.setDrawingCacheEnabled(false);
        return screenshot;
    }

    public static Bitmap overlayMapScreenShots(Bitmap iconMarker, Bitmap mapsImage) {
        Bitmap overlayedMap = Bitmap.createBitmap(iconMarker.getWidth(),
                iconMarker.getHeight(),
                iconMarker.getConfig());

        // Aligns the map's bottom edge with the output's bottom. A 400 px tall marker image and a
        // 300 px map give offset 100, and a taller map gives a negative offset that crops its top.
        int offMapBottom = iconMarker.getHeight() - mapsImage.getHeight();

        Canvas canvas1 = new Canvas(overlayedMap);
        canvas1.drawBitmap(mapsImage, 0, offMapBottom, null);
        // Drawn second with an identity matrix, so the marker image sits at the origin above the
        // map, and the map shows through wherever the marker is transparent.
        canvas1.drawBitmap(iconMarker, new Matrix(), null);
        return overlayedMap;
    }

    /**
     * Method will help us return a bold text if there is matching substring
     *
     * @param fullText =  text which should be checked for
     * @param boldPart = substring which should be bolded in full text
     * @return = SpannableStringBuilder which has text with bolded string
     */
    public static SpannableStringBuilder makeSectionOfTextBold(
            String fullText, String boldPart) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // A blank or whitespace-only boldPart returns fullText without styling.
        if (boldPart.length() > 0 && !boldPart.trim().equals("")) {
            String fullTextLower = fullText.toLowerCase(Locale.US);
            String boldPartLower = boldPart.toLowerCase(Locale.US);
            // Matching is case-insensitive and uses the first occurrence. fullText "Main Street"
            // with boldPart "street" gives startIdx 5 and endIdx 11, so "Street" is bolded in its
            // original case.
            int startIdx = fullTextLower.indexOf(boldPartLower);
            int endIdx = startIdx + boldPartLower.length();
            if (startIdx >= 0 && endIdx >= 0) {
                if (startIdx >= 0 && endIdx >= 0) {
                    builder.append(fullText);
                    builder.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            startIdx,
                            endIdx, 0);
                }
            } else {
                // No match: indexOf gave -1, so the text is returned unstyled.
                builder.append(fullText);
            }

        } else {
            builder.append(fullText);
        }

        return builder;
    }

    public static void showMessageSnackBar(View anyView, @StringRes int resId) {
        Snackbar snackbar = Snackbar.make(anyView, resId, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        // snackbar_text is the message view inside the support library's Snackbar layout; the null
        // check lets the snackbar still show if that id is not found.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(Color.WHITE);
        }
        snackbar.show();
    }



    public static void triggerChromeTabLaunchOpenTable(final Activity activity, final String url) {

        String openTableRedirectMessage = activity.getString(R.string.open_table_redirect_message);
        Club currentActiveClub = Club.getInstance(activity);

        //check if user is currently saved in Club.getInstance(activity) and the dialog message
        if (currentActiveClub != null && currentActiveClub.getAssociation() != null) {
            // Fills the [CLUB] placeholder in the string resource with the club's association in
            // upper case, falling back to AAA when no club or association is available.
            openTableRedirectMessage = openTableRedirectMessage.replace("[CLUB]", currentActiveClub.getAssociation().toUpperCase());
        } else {
            openTableRedirectMessage = openTableRedirectMessage.replace("[CLUB]", "AAA");
        }

        triggerChromeTabLaunch(activity, url, openTableRedirectMessage);
    }

    public static void triggerChromeTabLaunch(final Context context, final String url, final String message) {
        // A null url does nothing, and a null message opens the tab at once. Otherwise the notice
        // dialog is shown first and the tab opens after the delay.
        if (url != null) {

            if (message != null) {

                // A second request made while the notice is up is dropped, including its URL,
                // rather than queued.
                if (launchProgressDialog != null && launchProgressDialog.isShowing()) {
                    return;
                }
                launchProgressDialog = new MaterialDialog.Builder(context)
                        .content(message)
                        .cancelable(false)
                        .show();
                //dismiss the window after 3 secs
                Handler handler = new Handler();
                // The Handler is bound to the calling thread's Looper, so this must run on a
                // thread that has one, normally the main thread, where the runnable also runs.
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Reads the static field when the delay ends; it is cleared once
                                // the dialog is dismissed.
                                if (launchProgressDialog != null) {
                                    launchProgressDialog.dismiss();
                                    launchProgressDialog = null;
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    // Same tab setup as the no-message branch below: a
                                    // toolbar_blue toolbar, the URL set as the intent data, and a
                                    // start from the given context.
                                    builder.setToolbarColor(ContextCompat.getColor(context, R.color.toolbar_blue));
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    Uri parsedUrl = Uri.parse(url);
                                    customTabsIntent.intent.setData(parsedUrl);
                                    ActivityCompat.startActivity(context, customTabsIntent.intent, null);
                                }

                            }
                        },
                        3000);

            } else {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(context, R.color.toolbar_blue));
                CustomTabsIntent customTabsIntent = builder.build();
                Uri parsedUrl = Uri.parse(url);
                customTabsIntent.intent.setData(parsedUrl);
                ActivityCompat.startActivity(context, customTabsIntent.intent, null);
            }
        }
    }

}
