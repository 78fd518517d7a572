// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): input tips from the geocoding stand-in's table of places; answers on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.context = context;
        this.query = query;
    }

    public void setQuery(InputtipsQuery query) { this.query = query; }

    public InputtipsQuery getQuery() { return query; }

    public void setInputtipsListener(InputtipsListener listener) { this.listener = listener; }

    /** The places whose name contains the keyword; limited to the query's city when asked. An empty keyword fails (1901). */
    public List<Tip> requestInputtips() throws AMapException {
        if (query == null) throw new AMapException("无效的参数", AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        List<Tip> tips = new ArrayList<Tip>();
        for (GeocodeAddress a : new GeocodeSearch(context).getFromLocationName(
                new GeocodeQuery(query.getKeyword(), query.getCityLimit() ? query.getCity() : ""))) {
            tips.add(new Tip(a.getBuilding(), a.getProvince() + a.getCity() + a.getDistrict(), a.getTownship(), a.getAdcode(), a.getLatLonPoint()));
        }
        return tips;
    }

    public void requestInputtipsAsyn() {
        // The table lookup runs on the main thread, whereas the AMap SDK queries its server in the
        // background.
        main.post(() -> {
            if (listener == null) return;
            try {
                listener.onGetInputtips(requestInputtips(), AMapException.CODE_AMAP_SUCCESS);
            } catch (AMapException e) {
                listener.onGetInputtips(new ArrayList<Tip>(), e.getErrorCode());
            }
        });
    }
}
