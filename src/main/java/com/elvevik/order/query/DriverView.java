/*
 * Callbacks on the transfer view: onTransferResult gets a reply without data, and
 * onDriverListResult gets a reply carrying a DriverResp.
 */
package com.elvevik.order.query;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.BaseResp;
import com.elvevik.data.procotol.DriverResp;

/**
 * 转派 MvpView: both callbacks get the raw response, so the view checks the code.
 */
public interface DriverView extends AddressMvpView {
    void onTransferResult(BaseNoDataResp resp);

    void onDriverListResult(BaseResp<DriverResp> resp);
}
