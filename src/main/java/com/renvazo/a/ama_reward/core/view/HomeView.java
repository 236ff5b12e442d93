package com.renvazo.a.ama_reward.core.view;

import com.renvazo.a.ama_reward.core.bean.HomeScreenBean;

public interface HomeView {
    void actionGetHomeScreenData(HomeScreenBean homeScreenBean);
}
