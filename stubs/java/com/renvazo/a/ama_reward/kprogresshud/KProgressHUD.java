/*
 * Small working replacement for KProgressHUD (the rewards module's copy of com.kaopiz:kprogresshud, which Maven
 * Central does not serve): a borderless Dialog with a spinner and a label on a dark rounded box, over a dimmed screen.
 */
package com.renvazo.a.ama_reward.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

	public enum Style {
		SPIN_INDETERMINATE
	}

	private final Dialog dialog;
	private final LinearLayout box;
	private final TextView label;
	private final float density;

	private KProgressHUD(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int padding = (int) (16 * density);
		box.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(10 * density);
		box.setBackground(background);

		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(TextView.GONE);
		box.addView(new ProgressBar(context));
		box.addView(label);
		dialog.setContentView(box);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	/** SPIN_INDETERMINATE, the only style: a spinning wheel above the label. */
	public KProgressHUD setStyle(Style style) {
		return this;
	}

	public KProgressHUD setLabel(String text) {
		label.setText(text);
		label.setVisibility(text == null ? TextView.GONE : TextView.VISIBLE);
		return this;
	}

	public KProgressHUD setCancellable(boolean cancellable) {
		dialog.setCancelable(cancellable);
		return this;
	}

	/** The box's smallest size, in dp. */
	public KProgressHUD setSize(int width, int height) {
		box.setMinimumWidth((int) (width * density));
		box.setMinimumHeight((int) (height * density));
		return this;
	}

	/** The platform spinner keeps its own speed here. */
	public KProgressHUD setAnimationSpeed(int scale) {
		return this;
	}

	public KProgressHUD setDimAmount(float dimAmount) {
		dialog.getWindow().setDimAmount(dimAmount);
		return this;
	}

	public KProgressHUD show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return this;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
