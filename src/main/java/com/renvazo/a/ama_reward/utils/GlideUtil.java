/*
 * Loads an image URL into an ImageView with Picasso and shows the bundled logo mipmap when the URL
 * is empty or the download fails; loadImage and loadImageWithNoPlaceHolder behave the same, and
 * neither sets a placeholder.
 */
package com.renvazo.a.ama_reward.utils;

import android.content.Context;
import android.widget.ImageView;

import com.renvazo.a.ama_reward.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GlideUtil {

    /**
     * imageUrl must not be null, since isEmpty is called on it first; an empty string skips
     * Picasso and sets the logo at once.
     */
    public static void loadImage(final Context context, String imageUrl, final ImageView holder) {

        if (imageUrl.isEmpty()) {

            holder.setImageResource(R.mipmap.logo_caa_rewards);

        } else {

            // Loading is asynchronous; the callback only prints to standard output, so a failure
            // shows up on screen solely as the error logo.
            Picasso.get()
                    .load(imageUrl)
                    .error(R.mipmap.logo_caa_rewards)
                    .into(holder, new Callback() {
                        @Override
                        public void onSuccess() {
                            System.out.print("success");
                        }

                        @Override
                        public void onError(Exception e) {
                            System.out.print("error");
                        }
                    });
        }
    }

    public static void loadImageWithNoPlaceHolder(final Context context, String imageUrl, final ImageView holder) {

        if (imageUrl.isEmpty()) {

            holder.setImageResource(R.mipmap.logo_caa_rewards);

        } else {

            Picasso.get()
                    .load(imageUrl)
                    .error(R.mipmap.logo_caa_rewards)
                    .into(holder, new Callback() {
                        @Override
                        public void onSuccess() {
                            System.out.print("success");
                        }

                        @Override
                        public void onError(Exception e) {
                            System.out.print("error");
                        }
                    });
        }
    }


    public static void loadCircleImage(final Context context, String imageUrl, final ImageView holder) {
    }
}
