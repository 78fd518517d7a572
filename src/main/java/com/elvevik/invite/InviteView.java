package com.elvevik.invite;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.LiushuiListResp;
import com.elvevik.data.procotol.YaoqingListItemResp;

import java.util.List;

/**
 * 邀请相关 MvpView。
 */
public interface InviteView extends AddressMvpView {
    /**
     * Records and wallet flow arrive as lists; onWithdrawn carries a response with no data.
     */
    void showYaoqingList(List<YaoqingListItemResp> data);
    void onWithdrawn(BaseNoDataResp resp);
    void showLiushuiList(List<LiushuiListResp> data);
}
