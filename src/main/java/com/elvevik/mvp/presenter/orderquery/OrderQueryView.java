/*
 * Two callbacks, for the query result and the driver details, and both receive the whole response
 * wrapper rather than unwrapped data.
 */
package com.elvevik.mvp.presenter.orderquery;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.BaseResp;
import com.elvevik.data.procotol.DriverResp;

/**
 * 司机详情与订单查询 MvpView。
 */
public interface OrderQueryView extends AddressMvpView {
    void onQueryResult(BaseNoDataResp resp);
    void onDriverLoaded(BaseResp<DriverResp> resp);
}
