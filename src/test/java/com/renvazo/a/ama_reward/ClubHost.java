package com.renvazo.a.ama_reward;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.renvazo.a.ama_reward.Interface.AppInterface;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegate;
import com.renvazo.a.ama_reward.Interface.RewardsLogDelegateManager;
import com.renvazo.a.ama_reward.core.RewardActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: plays the club app's part through the calls the club makes (ApplicationNavigationActivity registers
 * itself and its log delegate; DynamicButton builds the tile and passes the location again 3 s later).
 */
public class ClubHost extends FragmentActivity implements AppInterface.RewardAppInterface, RewardsLogDelegate {

    public final List<String> logs = new ArrayList<String>();
    public LinearLayout rewardDynamicManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInterface.registerApp(this);
        RewardsLogDelegateManager.getInstance().setOnRewardsLogDelegate(this);
        rewardDynamicManager = new LinearLayout(this);
        setContentView(rewardDynamicManager);
    }

    public void showTile(String member, String trackingId, int language, final Location location) {
        AppInterface.createDynamicTile(this, this, rewardDynamicManager, "282", member, trackingId, language, "K1P 1J1", location);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppInterface.setTileLocation(location);
            }
        }, 3000);
    }

    @Override
    public void createDynamicMenu(int res, RewardActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().replace(res, new Fragment()).commit();
        AppInterface.isLibraryDrawer = true;
    }

    @Override
    public int getHeaderColor() {
        return 0xFF0B4F9C;
    }

    @Override
    public void getRewardsLog(String code) {
        logs.add(code);
    }

    @Override
    public void getRewardsExtendedLog(String screen, String action, String category, String label, String params, String tid, String uid) {
        logs.add(screen + " " + label);
    }
}
