package com.renvazo.a.ama_reward.Interface;

/**
 * Opens a web page inside the rewards screen.
 */
public interface ILoadedWebPageListener {
    void loadingPageWithWebUrl(String webUrl);
}
