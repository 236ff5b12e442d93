/*
 * Lets the user turn four map layers on or off: satellite, traffic, construction and scenic byway,
 * each through a Yes/No pair of radio buttons. onCreate loads the typeface and the MapLayersRepo.
 * onViewCreated styles the labels and wires each pair so that the button that becomes checked logs
 * a tag event and writes its value to the repo. It then checks the button that matches the stored
 * value. When the fragment detaches, it tells the parent container to refresh the map layers, both
 * by a direct message and by a broadcast.
 */
package com.jalrazo.android.aaamapsv2.controllerv2.fragmentv2.maplayersv2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment2;
import com.jalrazo.android.aaamaps.repository.maplayers.MapLayersRepo;
import com.jalrazo.android.aaamapsv2.R;
import com.jalrazo.android.aaamapsv2.taggingv2.TTPTagHelperV2;
import com.jalrazo.android.aaamapsv2.utilsv2.TypeFaceHelperV2;

public class MapLayerFragmentV2 extends ToolBarDialogFragment2 {

	/**
	 * Used both as the boolean key inside the refresh bundle and as the broadcast name in
	 * sendRefreshMapLayersSignal.
	 */
	public static final String REFRESH_MAP_LAYERS = "REFRESH_MAP_LAYERS";

	/**
	 * Each layer has a Yes and a No button, and all eight are set up in onViewCreated.
	 */
	private RadioButton switchSatelliteYes;
	private RadioButton switchSatelliteNo;
	private RadioButton switchConstructionYes;
	private RadioButton switchConstructionNo;
	private RadioButton switchScenicBywayYes;
	private RadioButton switchScenicBywayNo;
	private RadioButton switchTrafficYes;
	private RadioButton switchTrafficNo;

	/**
	 * Loaded once in onCreate and applied to the four labels and all eight radio buttons.
	 */
	private Typeface typefaceLatoRegular;

	/**
	 * Holds the layer states: it is read when the view is built and written from the radio
	 * listeners.
	 */
	MapLayersRepo mapLayersRepo;

	/**
	 * Only the tag, title and toolbar flags are passed in, because the layer states come from the
	 * repo and not from arguments.
	 */
	public static MapLayerFragmentV2 newInstance(String fragTag, String title, boolean showBottomMenuBar) {
		MapLayerFragmentV2 fragment = new MapLayerFragmentV2();
		fragment.setFragTag(fragTag);
		fragment.putArg("title", title);
		fragment.putArg("show_bottom_menu_bar", showBottomMenuBar);
		fragment.putArg("show_toolbar", true);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		typefaceLatoRegular = TypeFaceHelperV2.getTypeFaceLatoRegular(getContext());
		// Fetched in onCreate so that it is ready before onViewCreated reads and writes it.
		mapLayersRepo = getAAAaaMapsApplicationContext().getMapLayersRepo();
	}
	
	@Override
	protected int getInjectedLayoutResId() { return R.layout.fragment_map_layers_v2; }

	@Override
	protected boolean actionNavigationCallback() {
		return false;
	}

	@Override
	protected void actionButtonCallback(ActionButtonEnum which) {

	}

	@Override
	protected String getConcreteClassName() {
		return MapLayerFragmentV2.class.getSimpleName();
	}

	@Override
	protected View getInjectedLayoutView(LayoutInflater inflater, View container) { return null; }

	@Override
	protected int getMenuPosition() {
		return -1;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		setNavigationIcon(R.drawable.x_icon_white);

		TextView txtSatellite = (TextView) view.findViewById(R.id.txtSatellite);
		txtSatellite.setTypeface(typefaceLatoRegular);

		TextView txtTraffic = (TextView) view.findViewById(R.id.txtTraffic);
		txtTraffic.setTypeface(typefaceLatoRegular);

		TextView txtConstruction = (TextView) view.findViewById(R.id.txtConstruction);
		txtConstruction.setTypeface(typefaceLatoRegular);

		TextView txtScenicByway = (TextView) view.findViewById(R.id.txtScenicByway);
		txtScenicByway.setTypeface(typefaceLatoRegular);

		// Satellite
		switchSatelliteYes = (RadioButton) view.findViewById(R.id.switchSatelliteYes);
		switchSatelliteYes.setTypeface(typefaceLatoRegular);
		// Acts only when b is true, so being unchecked never writes to the repo or logs anything.
		// Each button writes only its own value: true here, and false from the matching No button.
		switchSatelliteYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b) {
					// On
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapLayersPageView", "TTPSatelliteOn");
					mapLayersRepo.setSatellite(true);
				}
			}
		});

		switchSatelliteNo = (RadioButton) view.findViewById(R.id.switchSatelliteNo);
		switchSatelliteNo.setTypeface(typefaceLatoRegular);
		switchSatelliteNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					// Off
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapLayersPageView", "TTPSatelliteOff");
					mapLayersRepo.setSatellite(false);
				}
			}
		});

		// Get previous state of toggle
		if( mapLayersRepo.isSatellite() ) {
			switchSatelliteYes.setChecked(true);
		} else {
			switchSatelliteNo.setChecked(true);
		}

		// Traffic
		switchTrafficYes = (RadioButton) view.findViewById(R.id.switchTrafficYes);
		switchTrafficYes.setTypeface(typefaceLatoRegular);
		switchTrafficYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					// On
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapLayersPageView", "TTPTrafficOn");
					mapLayersRepo.setTraffic(true);
				}
			}
		});

		switchTrafficNo = (RadioButton) view.findViewById(R.id.switchTrafficNo);
		switchTrafficNo.setTypeface(typefaceLatoRegular);
		switchTrafficNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					// Off
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapLayersPageView", "TTPTrafficOff");
					mapLayersRepo.setTraffic(false);
				}
			}
		});

		// Get previous state of toggle
		if(mapLayersRepo.isTraffic() ) {
			switchTrafficYes.setChecked(true);
		} else {
			switchTrafficNo.setChecked(true);
		}

		// Construction
		switchConstructionYes = (RadioButton) view.findViewById(R.id.switchConstructionYes);
		switchConstructionYes.setTypeface(typefaceLatoRegular);
		switchConstructionYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					// On
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapLayersPageView", "TTPConstructionOn");
					mapLayersRepo.setConstruction(true);
				}
			}
		});

		switchConstructionNo = (RadioButton) view.findViewById(R.id.switchConstructionNo);
		switchConstructionNo.setTypeface(typefaceLatoRegular);
		switchConstructionNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					// Off
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapLayersPageView", "TTPConstructionOff");
					mapLayersRepo.setConstruction(false);
				}
			}
		});


		// Get previous state of toggle
		if(mapLayersRepo.isConstruction() ) {
			switchConstructionYes.setChecked(true);
		} else {
			switchConstructionNo.setChecked(true);
		}

		// Scenic Byway
		switchScenicBywayYes = (RadioButton) view.findViewById(R.id.switchScenicBywayYes);
		switchScenicBywayYes.setTypeface(typefaceLatoRegular);
		switchScenicBywayYes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					// On
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapLayersPageView", "TTPScenicBywayOn");
					mapLayersRepo.setScenicByway(true);
				}
			}
		});

		switchScenicBywayNo = (RadioButton) view.findViewById(R.id.switchScenicBywayNo);
		switchScenicBywayNo.setTypeface(typefaceLatoRegular);
		switchScenicBywayNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					// Off
					TTPTagHelperV2.AAAMapsContextImplV2LogHelperLinkClickAction(getActivity(), "logTTPMapLayersPageView", "TTPScenicBywayOff");
					mapLayersRepo.setScenicByway(false);
				}
			}
		});


		// Get previous state of toggle
		if( mapLayersRepo.isScenicByway() ) {
			switchScenicBywayYes.setChecked(true);
		} else {
			switchScenicBywayNo.setChecked(true);
		}

		// Logs the page view once per view creation, after every pair has been restored, so it
		// comes after any On or Off events fired by the restore calls.
		TTPTagHelperV2.AAAMapsContextImplV2LogPageViewHelper(getActivity(), "logTTPMapLayersPageView");

		// The base onViewCreated runs only after all buttons are wired and checked.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		sendRefreshMapLayersSignal();
	}

	/**
	 * Builds a bundle with REFRESH_MAP_LAYERS set to true and hands that same bundle to both
	 * inherited senders: a direct message to the parent container and a broadcast named
	 * REFRESH_MAP_LAYERS.
	 */
	private void sendRefreshMapLayersSignal() {
		// Tell the parent the map layers need refreshing
		Bundle data = new Bundle();
		data.putBoolean(REFRESH_MAP_LAYERS, true);

		sendMessageBundleToParentContainer(data);
		sendMessageBundleBroadcastToParentContainer(REFRESH_MAP_LAYERS, data);
	}
}
