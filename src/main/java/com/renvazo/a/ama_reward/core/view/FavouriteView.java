package com.renvazo.a.ama_reward.core.view;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;
import com.renvazo.a.ama_reward.core.bean.SearchMembershipFavouritesBean;

public interface FavouriteView {
    void actionSearchMembershipFavourites(SearchMembershipFavouritesBean searchMembershipFavouritesBean);

    void actionMembershipFavourites(BaseBean baseBean);
}
