package com.renvazo.a.ama_reward.core.view;

import com.renvazo.a.ama_reward.core.bean.PartnersBean;

public interface PartnersView {
    void actionGetPartnerScreenData(PartnersBean partnersBean);
}
