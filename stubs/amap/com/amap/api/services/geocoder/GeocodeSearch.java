// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): geocoding from a
// small built-in table of places in two cities (长沙, 杭州). Reverse geocoding takes the nearest place; a name
// search returns the places whose name or street contains the text. Answers come on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    /** Province, city, city code and city adcode, by the first four digits of a district's adcode. */
    private static final String[][] CITIES = {
            {"4301", "湖南省", "长沙市", "0731", "430100"},
            {"3301", "浙江省", "杭州市", "0571", "330100"},
    };
    /** Name, district, district adcode, street, latitude, longitude. */
    private static final String[][] PLACES = {
            {"五一广场", "芙蓉区", "430102", "黄兴中路", "28.1962", "112.9771"},
            {"长沙火车站", "芙蓉区", "430102", "车站中路", "28.1943", "113.0128"},
            {"天心阁", "天心区", "430103", "天心路", "28.1888", "112.9822"},
            {"坡子街", "天心区", "430103", "坡子街", "28.1934", "112.9718"},
            {"橘子洲", "岳麓区", "430104", "橘子洲头", "28.1786", "112.9601"},
            {"湖南大学", "岳麓区", "430104", "麓山南路", "28.1808", "112.9426"},
            {"岳麓山", "岳麓区", "430104", "登高路", "28.1863", "112.9352"},
            {"湖南省博物馆", "开福区", "430105", "东风路", "28.2119", "112.9935"},
            {"开福寺", "开福区", "430105", "开福寺路", "28.2177", "112.9858"},
            {"长沙南站", "雨花区", "430111", "花侯路", "28.1490", "113.0655"},
            {"雨花亭", "雨花区", "430111", "韶山中路", "28.1667", "113.0142"},
            {"武林广场", "拱墅区", "330105", "体育场路", "30.2755", "120.1620"},
            {"西湖文化广场", "拱墅区", "330105", "中山北路", "30.2780", "120.1640"},
            {"杭州东站", "上城区", "330102", "天城路", "30.2906", "120.2130"},
            {"钱江新城", "上城区", "330102", "富春路", "30.2440", "120.2100"},
            {"杭州火车站", "上城区", "330102", "环城东路", "30.2436", "120.1826"},
            {"黄龙体育中心", "西湖区", "330106", "黄龙路", "30.2690", "120.1300"},
            {"西溪湿地", "西湖区", "330106", "天目山路", "30.2690", "120.0650"},
            {"滨江星光大道", "滨江区", "330108", "江南大道", "30.2090", "120.2110"},
            {"萧山国际机场", "萧山区", "330109", "空港大道", "30.2295", "120.4344"},
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The address of the nearest place in the table. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        // Unlike the AMap service, which describes the actual spot, any point, however far from
        // both cities, gets the address of the nearest table place.
        if (query == null || query.getPoint() == null) throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        LatLng at = new LatLng(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        String[] best = PLACES[0];
        for (String[] p : PLACES) {
            if (AMapUtils.calculateLineDistance(at, latLng(p)) < AMapUtils.calculateLineDistance(at, latLng(best))) best = p;
        }
        String[] c = city(best);
        return new RegeocodeAddress(c[1] + c[2] + best[1] + best[3] + best[0], c[1], c[2], c[3], best[1], best[2], best[3], best[0]);
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        // The lookup itself runs on the main thread when this task comes up, whereas the AMap SDK
        // does its network request in the background before calling back.
        main.post(() -> {
            if (listener == null) return;
            try {
                listener.onRegeocodeSearched(new RegeocodeResult(query, getFromLocation(query)), AMapException.CODE_AMAP_SUCCESS);
            } catch (AMapException e) {
                listener.onRegeocodeSearched(null, e.getErrorCode());
            }
        });
    }

    /** The places whose name or street contains the text, in the query's city (any city if none given). */
    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) throws AMapException {
        if (query == null || query.getLocationName() == null || query.getLocationName().trim().isEmpty()) {
            throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        String text = query.getLocationName().trim(), city = query.getCity();
        List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
        for (String[] p : PLACES) {
            String[] c = city(p);
            boolean inCity = city == null || city.isEmpty() || c[2].contains(city) || city.contains(c[2].substring(0, 2))
                    || city.equals(c[3]) || city.equals(c[4]);
            if (inCity && (p[0].contains(text) || p[3].contains(text))) {
                list.add(new GeocodeAddress(c[1] + c[2] + p[1] + p[3] + p[0], c[1], c[2], p[1], p[3], p[0], p[2],
                        new LatLonPoint(Double.parseDouble(p[4]), Double.parseDouble(p[5]))));
            }
        }
        return list;
    }

    private static String[] city(String[] place) {
        for (String[] c : CITIES) if (place[2].startsWith(c[0])) return c;
        throw new IllegalStateException("no city for " + place[2]);
    }

    private static LatLng latLng(String[] place) {
        return new LatLng(Double.parseDouble(place[4]), Double.parseDouble(place[5]));
    }
}
