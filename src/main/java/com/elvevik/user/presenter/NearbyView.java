/*
 * A single callback that receives the map statistics inside their full BaseResp wrapper, code
 * included.
 */
package com.elvevik.user.presenter;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.BaseResp;
import com.elvevik.data.procotol.DituResp;

/**
 * 地图 MvpView。
 */
public interface NearbyView extends AddressMvpView {
    void showStatistics(BaseResp<DituResp> resp);
}
