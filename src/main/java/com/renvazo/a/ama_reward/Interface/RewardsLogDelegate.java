package com.renvazo.a.ama_reward.Interface;

/**
 * Implemented by the host app, which sends the module's screen and click logs.
 */
public interface RewardsLogDelegate {
    void getRewardsLog(String code);

    void getRewardsExtendedLog(String screen, String action, String category, String label, String params, String tid, String uid);
}
