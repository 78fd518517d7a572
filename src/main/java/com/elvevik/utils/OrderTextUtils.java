/*
 * Turns single-letter order, source, payment and flow codes into Chinese display text, and
 * computes waiting fees, halfway fees and elapsed times from date strings parsed by DateUtils.
 * Both fee methods read a per-minute cost from AppPrefs2 through ConvertUtils.parseDoubleOrZero.
 * calculateFee also subtracts a free-minute base from the same preferences, while
 * calculateHalfwayFee bills every minute. calculateHalfwayFee builds on getTotalDurationSeconds.
 */
package com.elvevik.utils;

import com.elvevik.data.procotol.TDjHalfways;
import com.elvevik.util.AppPrefs2;
import com.elvevik.util.DateUtils;

import java.util.List;

/** 订单状态、来源和费用相关的小工具。 */
public final class OrderTextUtils {

    /** 把订单来源编码转换成司机端使用的中文文案。 */
    public static final String getOrderSourceName(String originSource) {
        // Every code mapper returns an empty string for null and passes any unlisted code through
        // unchanged, so an unknown code shows as its raw letter.
        if (originSource == null) {
            return "";
        }
        String name;
        switch (originSource) {
            case "A":
                name = "后台下单";
                break;
            case "B":
                name = "老板端";
                break;
            case "C":
                name = "微信";
                break;
            case "D":
                name = "小程序";
                break;
            case "E":
                name = "推荐";
                break;
            case "F":
                name = "电话";
                break;
            case "G":
                name = "客户经理";
                break;
            case "H":
                name = "扫码";
                break;
            default:
                name = originSource;
                break;
        }
        return name;
    }

    /** 把订单状态编码转换成司机端状态文案。 */
    public static final String getOrderStatusName(String orderState) {
        if (orderState == null) {
            return "";
        }
        String name;
        switch (orderState) {
            case "A":
                name = "新单";
                break;
            case "B":
                name = "服务中";
                break;
            case "C":
                name = "未支付";
                break;
            case "D":
                name = "已支付";
                break;
            case "E":
                name = "已取消";
                break;
            case "F":
                name = "已派单";
                break;
            case "G":
                name = "已接单";
                break;
            default:
                name = orderState;
                break;
        }
        return name;
    }

    /** 把支付方式编码转换成中文文案。 */
    public static final String getPayTypeName(String payType) {
        if (payType == null) {
            return "";
        }
        String name;
        // Payment codes skip E, so an input of E falls to default and is shown as E.
        switch (payType) {
            case "A":
                name = "签单";
                break;
            case "B":
                name = "余额";
                break;
            case "C":
                name = "现金";
                break;
            case "D":
                name = "扫码";
                break;
            case "F":
                name = "微信支付";
                break;
            default:
                name = payType;
                break;
        }
        return name;
    }

    /** 把流水类型编码转换成司机端展示名称。 */
    public static final String getFlowTypeName(String flowType) {
        if (flowType == null) {
            return "";
        }
        String name;
        // Flow codes run from A to K plus Z; anything else, such as L, is shown raw.
        switch (flowType) {
            case "A":
                name = "提现";
                break;
            case "B":
                name = "充值";
                break;
            case "C":
                name = "订单收入";
                break;
            case "D":
                name = "邀请贡献奖";
                break;
            case "E":
                name = "系统扣款";
                break;
            case "F":
                name = "订单扣款(收现金)";
                break;
            case "G":
                name = "司机扣费";
                break;
            case "H":
                name = "佣金";
                break;
            case "I":
                name = "手续费";
                break;
            case "J":
                name = "推荐人佣金";
                break;
            case "K":
                name = "二级推荐人佣金";
                break;
            case "Z":
                name = "保费";
                break;
            default:
                name = flowType;
                break;
        }
        return name;
    }

    /** 根据等待起始时间和免费等待时长，计算当前等待费用。 */
    public static final double calculateFee(String waitFreeTime, long currentTimeMillis) {
        double resultFee;
        // A null start time means no waiting, so the fee is 0.
        if (waitFreeTime != null) {
            // Every started minute counts. For example, 150,000 ms gives 3 minutes.
            double waitMinutes = Math.ceil(
                    (currentTimeMillis - DateUtils.instance.parseToMillis(waitFreeTime)) / 1000.0 / 60);
            // The free base is rounded up too, so a base of 2.5 counts as 3 free minutes.
            double freeMinutes = Math.ceil(
                    ConvertUtils.parseDoubleOrZero(AppPrefs2.instance.getWaitingTimeBase()));
            // For example, 450,000 ms of waiting gives ceil(7.5) = 8 minutes, and with a base of 5
            // and a cost of 2 the fee is (8 - 5) * 2 = 6. While still inside the free minutes the
            // product is negative and is clamped to 0.
            double fee = (waitMinutes - freeMinutes)
                    * ConvertUtils.parseDoubleOrZero(AppPrefs2.instance.getCost());
            resultFee = fee < 0 ? 0.0 : fee;
        } else {
            resultFee = 0.0;
        }

        return resultFee;
    }

    /** 计算从给定时间开始已经过去的秒数。 */
    public static final long getElapsedSeconds(String startTime, long nowMillis) {
        long elapsedSeconds = 0L;
        if (startTime != null) {
            // Integer division truncates, so 2,999 ms counts as 2 s. A start time later than
            // nowMillis gives a negative result.
            elapsedSeconds = (nowMillis - DateUtils.instance.parseToMillis(startTime)) / 1000;
        }
        return elapsedSeconds;
    }

    /** 根据中途分段时长计算费用。 */
    public static final double calculateHalfwayFee(List<TDjHalfways> halfways) {
        // Unlike calculateFee, no free minutes are subtracted here. A null or empty list gives 0
        // seconds and therefore a fee of 0.
        long totalSeconds = getTotalDurationSeconds(halfways);
        // Every started minute is billed. For example, 119 s bills 2 minutes.
        return Math.ceil(totalSeconds / 60.0) * ConvertUtils.parseDoubleOrZero(AppPrefs2.instance.getCost());
    }

    /** 累加所有中途分段的持续秒数，未结束的分段按当前时间计算。 */
    public static final long getTotalDurationSeconds(List<TDjHalfways> halfways) {
        long totalSeconds = 0L;
        if (halfways != null) {
            if (halfways.size() > 0) {
                int i = 0;
                for (int count = halfways.size(); i < count; i++) {
                    long beginTime = DateUtils.instance.parseToMillis(halfways.get(i).getBegintime());
                    // A segment whose end time ConvertUtils.isNullOrEmpty flags is treated as
                    // still running. It is measured up to the system clock, not to a time passed
                    // in by the caller.
                    long endTime = ConvertUtils.isNullOrEmpty(halfways.get(i).getEndtime())
                            ? System.currentTimeMillis()
                            : DateUtils.instance.parseToMillis(halfways.get(i).getEndtime());
                    // Each segment is truncated to whole seconds before adding, so two segments of
                    // 1.5 s each sum to 2 s, not 3.
                    totalSeconds += (endTime - beginTime) / 1000;
                }

            }
        }
        return totalSeconds;
    }
}
