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
     * Records and wallet flow arrive as lists; onResult carries a response with no data.
     */
    void showInviteRecords(List<YaoqingListItemResp> data);
    void onResult(BaseNoDataResp resp);
    void showWalletFlow(List<LiushuiListResp> data);
}
