/*
 * A single callback that hands the loaded income report data to the view.
 */
package com.elvevik.income;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.ShouruBaobiaoResp;

/**
 * 收入报表 MvpView。
 */
public interface IncomeView extends AddressMvpView {
    void onIncomeLoaded(ShouruBaobiaoResp data);
}
