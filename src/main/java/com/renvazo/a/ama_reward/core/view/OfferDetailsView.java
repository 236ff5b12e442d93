package com.renvazo.a.ama_reward.core.view;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;

public interface OfferDetailsView {
    void actionGetOfferDetails(OfferDetailsBean offerDetailsBean);

    void actionMembershipFavourites(BaseBean baseBean);
}
