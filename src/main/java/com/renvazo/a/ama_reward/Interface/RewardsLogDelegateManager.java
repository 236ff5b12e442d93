/*
 * Keeps the module's one log delegate in a lazily created shared instance and forwards each log
 * call to it. Registering again replaces the earlier delegate, so only the latest one receives
 * logs.
 */
package com.renvazo.a.ama_reward.Interface;

/**
 * Hands the module's logs to the delegate the host app registered; without one they are dropped.
 */
public class RewardsLogDelegateManager {

    private static RewardsLogDelegateManager instance;

    private RewardsLogDelegate delegate;

    public static RewardsLogDelegateManager getInstance() {
        if (instance == null) {
            instance = new RewardsLogDelegateManager();
        }
        return instance;
    }

    /**
     * Passing null stops forwarding, and logs are dropped until another delegate is set.
     */
    public void setOnRewardsLogDelegate(RewardsLogDelegate delegate) {
        this.delegate = delegate;
    }

    public void sendLog(String code) {
        if (delegate != null) {
            delegate.getRewardsLog(code);
        }
    }

    public void sendExtendedLog(String screen, String action, String category, String label, String name, String params, String type) {
        if (delegate != null) {
            delegate.getRewardsExtendedLog(screen, action, category, label, name, params, type);
        }
    }
}
