package com.renvazo.a.ama_reward.core.view;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.core.bean.PartnerDetailsBean;

public interface PartnerDetailsView {
    void actionGetPartnerDetailData(PartnerDetailsBean partnerDetailsBean);

    void actionMembershipFavourites(BaseBean baseBean);
}
