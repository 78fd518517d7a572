/*
 * A single callback that hands the loaded report data to the report screen.
 */
package com.elvevik.tingdan.report;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.TingDanReportResp;

/**
 * 听单报表 MvpView。
 */
public interface TingdanReportView extends AddressMvpView {
    void showReport(TingDanReportResp data);
}
