/*
 * Acts as the abstract base for screen activities. It wraps each screen layout in a drawer shell
 * with a dynamically built left menu and builds one of five action-bar styles. It routes every
 * screen change through the subclass's changeScreen. The static ClientState and state stack are
 * shared by all subclass instances: setScreen pushes the current id before moving to a different
 * one, and the back key pops it through onPrevState, which ends the process once the stack is
 * empty. The profile's club id picks banner colour and logo, and one progress dialog per activity
 * is shown and hidden, with a flag that can block hiding.
 */
package a.renvazo.org.ui;

import a.renvazo.bcaa.CAADynamicMenuFragment;
import a.renvazo.bcaa.Message;
import a.renvazo.bcaa.R;
import a.renvazo.org.httpconnect.HttpConnectionControll;
import a.renvazo.org.tools.Globals;
import a.renvazo.org.tools.ProfileTools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Stack;

/**
 * BaseActivity - Implements Activity Manager Functions Description: Change any
 * Activity
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {
	// Id of the screen currently shown. Every setScreen and startScreen overload compares the
	// requested id against it, and is shared by all activities because it is static.
	public static int ClientState = 0;
	// Back stack of earlier screen ids. The setScreen overloads push onto it, getPrevScreen pops
	// from it, and startScreenWithClean and cleanAllPrev empty it. Being static, it outlives any
	// single activity instance.
	public static Stack<Integer> state = new Stack<Integer>();
	public static Hashtable<String, BaseActivity> screens = new Hashtable<String, BaseActivity>();
	// Created on the first showProcessBar call and reused afterwards, so each activity has at most
	// one dialog.
	private ProgressDialog progress;
	private Fragment mFrag;

	// Set by onSaveInstanceState; onDestroy only logs when it is true.
	private boolean kill;

	public DrawerLayout drawerLayout;
	public LinearLayout contentLayout;
	public ImageButton btnMenu;
	public ImageButton btnBack;
	public ImageButton savePref;
	public TextView actionTitle;
	public ImageButton btnDelete;
	public LinearLayout btnLogin;
	public LinearLayout btnLogout;
	public ImageView imageLogo;
	public View customView;
	// When false, createDynamicMenu adds no menu fragment, so it must be set before setContentView
	// is called.
	public boolean haveMenu = true;
	private Fragment rightFrag;

	public static final int POSITION_LEFT_DRAWERLAYOUT = 1;
	public static final int POSITION_RIGHT_DRAWERLAYOUT = 2;
	public static final int NAVIGATION_STYLE_HOME = 1;
	public static final int NAVIGATION_STYLE_OTHER_MAIN = 2;
	public static final int NAVIGATION_STYLE_OTHER_DELETE = 3;
	public static final int NAVIGATION_STYLE_OTHERS = 4;
	public static final int NAVIGATION_STYLE_NOTIFICATION = 5;
	// Once showPriorityProcessBar sets this, closeProcessBar stops dismissing the dialog; no
	// method here sets it back to false.
	public boolean showProgress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Globals.store is reassigned to the private "BCAA" preferences only when the activity is
		// re-created from saved state; on a fresh start it is left as it is.
		if (savedInstanceState != null) {
			Globals.store = getSharedPreferences("BCAA", MODE_PRIVATE);
		}
	}

	// Inflates the screen layout and the drawer shell, then puts the screen inside the shell's
	// content frame, so the drawer rather than the given layout becomes the window content.
	// contentLayout must be looked up before setBackground and createDynamicMenu run, because both
	// use it.
	@Override
	public void setContentView(int layoutResID) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(layoutResID, null);

		View mainView = inflater.inflate(R.layout.main_drawer, null);
		drawerLayout = (DrawerLayout) mainView.findViewById(R.id.drawer_layout);
		// A transparent scrim keeps the content behind an open drawer from being dimmed.
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		contentLayout = (LinearLayout) mainView.findViewById(R.id.content_frame);
		setBackground(layoutResID);
		createDynamicMenu();

		contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(drawerLayout);
	}

	/**
	 * Create Fragment to load JSON -> data -> load view and assign via action
	 * for menu items
	 */
	public void createDynamicMenu() {

		// Skipped while the activity is finishing or destroyed, because a fragment transaction on
		// a dying activity can throw. commitAllowingStateLoss lets the commit go through even
		// after state has been saved.
		if (haveMenu && !this.isFinishing() && !this.isDestroyed()) {
		FragmentTransaction fragTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFrag = new CAADynamicMenuFragment();
		fragTransaction.replace(R.id.left_drawer, mFrag);
		fragTransaction.commitAllowingStateLoss();
		}
	}

	/*
	 * get backgroundDrawable base on layoutResID param : layoutResID - id of
	 * layout
	 */
	public void setBackground(int layoutResID) {
		// Only these listed layouts get a background; any other layout id leaves contentLayout as
		// the shell defines it.
		if (layoutResID == R.layout.launch
				|| layoutResID == R.layout.member_new_define
				|| layoutResID == R.layout.member_login_info_new
				|| layoutResID == R.layout.member_new_cdx_login) {

			contentLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.new_bg));
		} else if (layoutResID == R.layout.home
				|| layoutResID == R.layout.auto_landing
				|| layoutResID == R.layout.triptik_landing
				|| layoutResID == R.layout.insurance_landing
				|| layoutResID == R.layout.my_caa) {

			contentLayout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.background_p5));
		}
	}

	public void notAllowSwipMenu() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void allowSwipMenu() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	// Whichever side is requested, closeDrawers runs afterwards and closes every drawer, so any
	// other position value still closes all of them.
	public void closeMenu(int drawerPosition) {
		if (drawerPosition == POSITION_LEFT_DRAWERLAYOUT) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		} else if (drawerPosition == POSITION_RIGHT_DRAWERLAYOUT) {
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}
		drawerLayout.closeDrawers();
	}

	// Position values other than the two constants open nothing.
	public void openMenu(int drawerPosition) {
		if (drawerPosition == POSITION_LEFT_DRAWERLAYOUT) {
			drawerLayout.openDrawer(Gravity.LEFT);
		} else if (drawerPosition == POSITION_RIGHT_DRAWERLAYOUT) {
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	/**
	 * Custom navigation bar
	 * 
	 * @param style
	 *            {NAVIGATION_STYLE_HOME, NAVIGATION_STYLE_OTHER_MAIN,
	 *            NAVIGATION_STYLE_OTHER_DELETE, NAVIGATION_STYLE_OTHERS,
	 *            NAVIGATION_STYLE_NOTIFICATION}
	 * @param title
	 *            title text, replaced by Globals.menuTile when that is set
	 */
	public void createCustomNavigationBar(final int style, String title) {
		// A non-empty Globals.menuTile overrides the title argument. It is cleared at the end of
		// this method, so it applies to a single bar only.
		if (Globals.menuTile != null && !Globals.menuTile.equals("")) {
			title = Globals.menuTile;
		}

		// Each style looks up an action bar view that must already exist in the current layout and
		// wires the fields that onClick handles. The delete style adds btnDelete, and the
		// notification style reveals savePref. A style outside the five constants matches no
		// branch.
		if (style == NAVIGATION_STYLE_HOME) {
			customView = findViewById(R.id.actionbar_home);
			changeBannerBackgroundColor((RelativeLayout) customView);

			btnMenu = (ImageButton) customView
					.findViewById(R.id.actionbar_btnMenu);
			btnMenu.setOnClickListener(this);

			btnLogout = (LinearLayout) customView
					.findViewById(R.id.layout_logout);
			btnLogout.setOnClickListener(this);

			btnLogin = (LinearLayout) customView.findViewById(R.id.layout_login);
			btnLogin.setOnClickListener(this);

			imageLogo = (ImageView) customView
					.findViewById(R.id.actionbar_imageView1);

		} else if (style == NAVIGATION_STYLE_OTHER_MAIN) {
			customView = findViewById(R.id.actionbar_main);
			changeBannerBackgroundColor((RelativeLayout) customView);

			if (title != null) {
				actionTitle = (TextView) customView
						.findViewById(R.id.actionbar_main_textViewTitle);
				actionTitle.setText(title);

			}
			btnMenu = (ImageButton) customView
					.findViewById(R.id.actionbar_main_btnMenu);
			btnMenu.setOnClickListener(this);

			btnBack = (ImageButton) customView
					.findViewById(R.id.actionbar_main_btnBack);
			btnBack.setOnClickListener(this);

			imageLogo = (ImageView) customView
					.findViewById(R.id.actionbar_main_imageView1);

		} else if (style == NAVIGATION_STYLE_OTHER_DELETE) {
			customView = findViewById(R.id.actionbar_delete);
			changeBannerBackgroundColor((RelativeLayout) customView);

			if (title != null) {
				actionTitle = (TextView) customView
						.findViewById(R.id.actionbar_main_textViewTitle);
				actionTitle.setText(title);
			}
			btnMenu = (ImageButton) customView
					.findViewById(R.id.actionbar_main_btnMenu);
			btnMenu.setOnClickListener(this);

			btnBack = (ImageButton) customView
					.findViewById(R.id.actionbar_main_btnBack);
			btnBack.setOnClickListener(this);

			btnDelete = (ImageButton) customView
					.findViewById(R.id.actionbar_main_delete);
			btnDelete.setOnClickListener(this);

			imageLogo = (ImageView) customView
					.findViewById(R.id.actionbar_main_imageView1);

		} else if (style == NAVIGATION_STYLE_OTHERS) {
			customView = findViewById(R.id.actionbar_main);
			changeBannerBackgroundColor((RelativeLayout) customView);

			if (title != null) {
				actionTitle = (TextView) customView
						.findViewById(R.id.actionbar_main_textViewTitle);
				// toUpperCase without a locale uses the device's default locale, which the
				// DefaultLocale suppression on the class allows.
				actionTitle.setText(title.toUpperCase());
			}

			btnMenu = (ImageButton) customView
					.findViewById(R.id.actionbar_main_btnMenu);
			btnMenu.setOnClickListener(this);

			btnBack = (ImageButton) customView
					.findViewById(R.id.actionbar_main_btnBack);
			btnBack.setOnClickListener(this);

			imageLogo = (ImageView) customView
					.findViewById(R.id.actionbar_main_imageView1);
		} else if (style == NAVIGATION_STYLE_NOTIFICATION) {
			customView = findViewById(R.id.actionbar_main);
			changeBannerBackgroundColor((RelativeLayout) customView);

			if (title != null) {
				actionTitle = (TextView) customView
						.findViewById(R.id.actionbar_main_textViewTitle);
				actionTitle.setText(title.toUpperCase());
			}

			btnMenu = (ImageButton) customView
					.findViewById(R.id.actionbar_main_btnMenu);
			btnMenu.setOnClickListener(this);

			btnBack = (ImageButton) customView
					.findViewById(R.id.actionbar_main_btnBack);
			btnBack.setOnClickListener(this);

			imageLogo = (ImageView) customView
					.findViewById(R.id.actionbar_main_imageView1);

			savePref = (ImageButton) customView
					.findViewById(R.id.save_notification);
			savePref.setVisibility(View.VISIBLE);
		}

		// imageLogo is a field, so it may still hold the logo view from an earlier call if this
		// call set none.
		if (imageLogo != null) {
			updateBannerImage(imageLogo);
		}
		customView.setVisibility(View.VISIBLE);
		// after create menu , clean this variable to avoid other screen set this
		// variable
		Globals.menuTile = "";
	}
	
	// Only the bar view, the logout button and the menu button are toggled; the back and delete
	// buttons keep their state.
	public void setActionBarClickable(boolean isClickable) {
		if (customView != null) {
			customView.setClickable(isClickable);
			if (btnLogout != null)
				btnLogout.setClickable(isClickable);
			if (btnMenu != null)
				btnMenu.setClickable(isClickable);
		} 
	}

	// Only these three club ids change the banner colour; any other id keeps the colour from the
	// layout.
	public void changeBannerBackgroundColor(RelativeLayout bannerBackground) {
		if (ProfileTools.getInstance().getClubID() == 285) {
			bannerBackground.setBackgroundColor(getResources().getColor(
					R.color.action_bar_background_quebec));
		} else if (ProfileTools.getInstance().getClubID() == 286) {
			bannerBackground.setBackgroundColor(getResources().getColor(
					R.color.action_bar_background_sasktachewan));
		} else if (ProfileTools.getInstance().getClubID() == 288) {
			bannerBackground.setBackgroundColor(getResources().getColor(
					R.color.action_bar_background_niagara));
		}
	}

	// Reloads with a fade and the given params without pushing onto the back stack, so back does
	// not return to the same screen.
	public void refreshScreen(int newState, Hashtable<String, String> params) {
		changeScreen(newState, R.anim.abc_fade_in,
				R.anim.abc_fade_out, params, true);
	}

	// With a different id, the current id is pushed and the screen slides. For example, with
	// ClientState 3, setScreen(5) pushes 3, and back later pops 3. With the same id, nothing is
	// pushed and the screen is redrawn with a fade.
	public void setScreen(int newState) {
		if (ClientState != newState) {
			state.push(ClientState);

			changeScreen(newState,
					R.anim.slide_in_right,
					R.anim.slide_out_left, null,
					true);

		} else {
			changeScreen(newState,
					R.anim.abc_fade_in,
					R.anim.abc_fade_out, null,
					true);
		}
	}

	// Unlike setScreen(int), this overload and the ones below do nothing when the id equals
	// ClientState.
	public void setScreen(int newState, boolean isScrollMenuEnable) {
		if (ClientState != newState) {
			state.push(ClientState);
			changeScreen(newState,
					R.anim.slide_in_right,
					R.anim.slide_out_left, null,
					isScrollMenuEnable);
		}
	}

	public void setScreen(int newState, int inAnim, int outAnim) {
		if (ClientState != newState) {
			state.push(ClientState);
			changeScreen(newState, inAnim, outAnim, null, true);
		}
	}

	public void setScreen(int newState, Hashtable<String, String> params) {
		if (ClientState != newState) {
			state.push(ClientState);

			changeScreen(newState,
					R.anim.slide_in_right,
					R.anim.slide_out_left,
					params, true);
		}
	}

	// Empties the back stack first, so pressing back on the new screen reaches the exit branch of
	// onPrevState.
	public void startScreenWithClean(int newState) {
		if (ClientState != newState) {
			state.clear();
			changeScreen(newState,
					R.anim.slide_in_right,
					R.anim.slide_out_left, null,
					true);
		}

	}

	// Changes screen without pushing, so back from the new screen goes to whatever was on the
	// stack before the current one.
	public void startScreen(int newState) {
		if (ClientState != newState) {
			changeScreen(newState,
					R.anim.slide_in_right,
					R.anim.slide_out_left, null,
					true);
		}
	}

	public void startScreen(int newState, boolean isScrollMenuEnable) {

		if (ClientState != newState) {
			changeScreen(newState,
					R.anim.slide_in_right,
					R.anim.slide_out_left, null,
					isScrollMenuEnable);
		}
	}

	public void startScreen(int newState, Hashtable<String, String> params) {
		if (ClientState != newState) {
			changeScreen(newState,
					R.anim.slide_in_right,
					R.anim.slide_out_left,
					params, true);
		}
	}

	public void startScreen(int newState, int animIn, int animOut) {
		if (ClientState != newState) {
			changeScreen(newState, animIn, animOut, null, true);
		}
	}

	public void startScreen(int newState, int animIn, int animOut,
			Hashtable<String, String> params) {
		if (ClientState != newState) {
			changeScreen(newState, animIn, animOut, params, true);
		}
	}

	public void cleanAllPrev() {
		state.removeAllElements();
	}

	// Pops the previous id. On -1 it closes HTTP connections, finishes and calls System.exit(0).
	// Otherwise it slides back using startScreen, so the popped id is not pushed again. For
	// example, with stack [1, 3], back shows 3 and leaves [1]. If the popped id equals
	// ClientState, startScreen does nothing and that entry is simply used up.
	protected boolean onPrevState() {
		// no previous screen: close connections and quit the app
		int previousScreenId = getPrevScreen();
		if (previousScreenId == -1) {
			HttpConnectionControll.getInstance().close();
			close();
			System.exit(0);
		} else {
			startScreen(previousScreenId, R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		return true;
	}

	public void clickBackKey() {
		onPrevState();
	}

	protected abstract void changeScreen(int switchToScreen, int animIn,
			int animOut, Hashtable<String, String> params,
			boolean isScrollMenuEnable);

	// Empty hook for subclasses, like onForeground below.
	public void onBackGround() {

	}

	public void onForeground() {

	}

	// Marks the activity so onDestroy can tell that its state was saved before it was destroyed.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		kill = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (kill) {
			Globals.Log("Test", "Killed this activity.");
		}
	}

	// Returns -1 when empty, otherwise removes and returns the top id.
	protected int getPrevScreen() {
		if (state.isEmpty()) {
			return -1;
		} else {
			return state.pop();
		}
	}

	protected boolean isHavePrevScreen() {
		if (state.isEmpty()) {
			return false;
		}
		return true;
	}

	// Reads the top of the stack without removing it, since a Stack's last element is its top;
	// returns -1 when empty.
	protected int getLastPrevScreen() {
		if (state.isEmpty()) {
			return -1;
		} else {
			return state.get(state.size() - 1);
		}
	}

	protected void close() {
		finish();
	}

	// The back key is always consumed here and routed to clickBackKey, so the platform's default
	// back handling never runs; other keys go to the superclass.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickBackKey();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Any exception is swallowed. This includes getCurrentFocus returning null when no view has
	// focus, in which case the keypad is left as it is.
	public void closeKeyPad() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		} catch (Exception ex) {

		}

	}

	// Sets the sticky flag first, so the dialog shown here outlasts ordinary closeProcessBar
	// calls.
	public void showPriorityProcessBar() {
		showProgress = true;
		showProcessBar();

	}

	// The dialog cannot be cancelled by back or by outside touches. It is shown only if it is not
	// already showing and the activity is not finishing, so repeated calls just update the
	// message.
	public void showProcessBar() {
		if (progress == null) {

			progress = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage(getString(R.string.TXT_STR_LOADING));
		if (!progress.isShowing()) {
			if (!this.isFinishing()) {
			progress.show();
			}

		}

	}

	public void showProcessBar(String title) {
		if (progress == null) {
			progress = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setMessage(title);
		if (!progress.isShowing()) {
			if (!this.isFinishing()) {
			progress.show();
			}
		}

	}

	// Leaves the dialog up while showProgress is set. Exceptions from dismiss are swallowed.
	public void closeProcessBar() {
		try {
			if (progress != null) {
				if (progress.isShowing() && !showProgress) {
					progress.dismiss();
				}
			}
		} catch (Exception ex) {

		}
	}

	// toggleSoftInput flips the keyboard state rather than forcing it open. The cursor is moved to
	// the end when the field has text.
	public void openKeyPad(EditText editText) {

		InputMethodManager imgr = (InputMethodManager) editText.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imgr.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);

		String input = editText.getText().toString();
		if (input != null && !input.equals("")) {
			editText.setSelection(input.length());
		}
	}

	// Both menu button ids open the left drawer. The login row clears profile fields and queued
	// messages, then empties the back stack and starts screen 2.
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_btnMenu:
			actionMenu();
			break;
		case R.id.actionbar_main_btnMenu:
			actionMenu();
			break;
		case R.id.actionbar_main_btnBack:

			actionBack(btnBack);
			break;
		case R.id.actionbar_main_delete:
			actionDelete();
			break;
		case R.id.layout_logout:
			logOut();
			break;
		case R.id.layout_login:
			// reset user info
			ProfileTools.getInstance().setPostalCode("");
			ProfileTools.getInstance().setMemberNumber("");
			ProfileTools.getInstance().setMemberTempNumber("");
			ProfileTools.getInstance().setNoSignIn();
			ProfileTools.getInstance().setAgree(false);
			Message.messages.clear();

			// startScreenWithClean clears the stack again, but it starts screen 2 only if
			// ClientState is not already 2.
			cleanAllPrev();
			startScreenWithClean(2);

			break;
		}

	}

	// Empty hook for subclasses, used when the delete button is pressed.
	protected void actionDelete() {

	}

	// By default the button is ignored and back handling is the same as the hardware key.
	protected void actionBack(ImageButton btnBack) {
		clickBackKey();
	}

	// Opens only the left drawer; a subclass can override this.
	protected void actionMenu() {
		openMenu(POSITION_LEFT_DRAWERLAYOUT);
	}

	// Relies on actionTitle, which createCustomNavigationBar sets only for the non-home styles and
	// only when a title was given.
	public void updateTitle(String title) {
		if (title != null) {
			actionTitle.setText(title);
		}
	}

	// Empty hook for subclasses, called by the logout row.
	protected void logOut() {

	}

	/*
	 * Update Ui upon dynamic menu use logo id and set to Image view param :
	 * logoId - id of Logo to view
	 */
	public void updateLogoView(int logoId) {
		// 0 is never a valid resource id, so it is skipped. Nothing happens when no logo view has
		// been found yet.
		if (logoId != 0) {
			if (imageLogo != null) {
				imageLogo.setImageDrawable(getResources().getDrawable(logoId));
			}
		}
	}

	// INVISIBLE keeps the button's space in the layout, so the bar's other items do not shift.
	public void setMenuBtnHidden() {
		if (btnMenu != null) {
			btnMenu.setVisibility(View.INVISIBLE);
		}
	}
	
	// Picks the club logo from the profile's club id; ids with no case leave the image from the
	// layout.
	public void updateBannerImage(ImageView imageLogo) {
		switch (ProfileTools.getInstance().getClubID()) {
		case 272:
			imageLogo.setImageResource(R.drawable.logo_top_caa_ama);
			break;
		case 273:
			imageLogo.setImageResource(R.drawable.logo_top_caa_bc);
			break;
		case 275:
			imageLogo.setImageResource(R.drawable.logo_top_caa_manitoba);
			break;
		case 277:
			imageLogo.setImageResource(R.drawable.logo_top_caa_atlantic);
			break;
		case 282:
			imageLogo.setImageResource(R.drawable.logo_top_caa_sco);
			break;
		case 288:
			imageLogo.setImageResource(R.drawable.logo_top_caa_niagara);
			break;
		case 285:
			imageLogo.setImageResource(R.drawable.logo_top_caa_quebec);
			break;
		case 290:
			imageLogo.setImageResource(R.drawable.logo_top_caa_neo);
			break;
		case 286:
			imageLogo.setImageResource(R.drawable.logo_top_caa_sask);
			break;
		default:
			break;
		}
	}

	// Widens the zone at the left edge that starts a drawer swipe. It does this by setting private
	// fields of the support DrawerLayout and its ViewDragHelper through reflection. For example,
	// with a 1080 px screen and 0.3, the edge becomes max(current, 324). If either field is not
	// found, the exception is ignored and nothing changes.
	public static void setDrawerLeftEdgeSize(Activity activity,
			DrawerLayout drawerLayout, float displayWidthPercentage) {
		if (activity == null || drawerLayout == null)
			return;
		try {
			// find ViewDragHelper and set it accessible
			Field leftDraggerField = drawerLayout.getClass().getDeclaredField(
					"mLeftDragger");
			leftDraggerField.setAccessible(true);
			ViewDragHelper leftDragger = (ViewDragHelper) leftDraggerField
					.get(drawerLayout);
			// find edgesize and set is accessible
			Field edgeSizeField = leftDragger.getClass().getDeclaredField(
					"mEdgeSize");
			edgeSizeField.setAccessible(true);
			int edgeSize = edgeSizeField.getInt(leftDragger);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// set new EdgeSize: at least displayWidthPercentage of the screen
			// width
			edgeSizeField.setInt(leftDragger, Math.max(edgeSize,
					(int) (dm.widthPixels * displayWidthPercentage)));
		} catch (NoSuchFieldException e) { // Ignore those exceptions
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	// Asks TedPermission to check the given permissions. The listener receives the result, and a
	// denial is shown with a fixed title and the given message.
	public static void setAndroidPermissionListener(Context context,
			PermissionListener permissionlistener, String[] permission,
			String denyMessage) {
		TedPermission.with(context).setPermissionListener(permissionlistener)
				.setDeniedTitle("Permission denied").setDeniedMessage(denyMessage)
				.setPermissions(permission).check();
	}

	// BaseAcitivity impl should override method handleEvent method in
	// activities
	public void onHandleEvent(String botEvent, Hashtable<String, String> params) {

	}
}
