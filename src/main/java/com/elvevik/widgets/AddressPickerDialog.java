/*
 * A popup with three lists that walks down the area hierarchy read from a raw JSON resource.
 * Picking a province fills the city list with the cities whose pid matches its id, and picking a
 * city fills the county list the same way. Each pick stores its name and id in picked. At the last
 * level (city in mode 1, county otherwise) all six values go to the listener and the popup
 * dismisses. A missing or malformed resource leaves empty lists rather than failing.
 */
package com.elvevik.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huayanglaobindriver.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择弹窗: province, city and county from res/raw/area (mode 1 stops at the city, county "").
 */
public class AddressPickerDialog extends PopupWindow {
    public interface OnAddressSelectedListener {
        void onAddressSelected(String provinceName, String provinceCode, String cityName, String cityCode, String countyName, String countyCode);
    }

    private static final String[] KEYS = {"province", "city", "county"};
    private final ListView[] lists = new ListView[3];
    /**
     * Name and id pairs per level: province at 0 and 1, city at 2 and 3, county at 4 and 5. The
     * county pair stays empty in mode 1.
     */
    private final String[] picked = {"", "", "", "", "", ""};
    private final int mode;
    private JSONObject area;
    private OnAddressSelectedListener listener;

    public AddressPickerDialog(Activity activity, int mode) {
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_address_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mode = mode;
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        try {
            area = new JSONObject(readArea(activity));
        } catch (Exception e) {
            // Unreadable or invalid data falls back to an empty object, so every level shows an
            // empty list.
            area = new JSONObject();
        }
        View v = getContentView();
        v.findViewById(R.id.tv_address_cancel).setOnClickListener(x -> dismiss());
        lists[0] = v.findViewById(R.id.lv_province);
        lists[1] = v.findViewById(R.id.lv_city);
        lists[2] = v.findViewById(R.id.lv_county);
        lists[2].setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
        showLevel(0, null);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null pid takes every entry of the level, which is how the provinces are shown; otherwise
     * only entries whose pid equals the chosen parent's id are kept. items holds each shown name's
     * text and id at the same position, so a click position maps back to its id.
     */
    private void showLevel(final int level, String pid) {
        final List<String[]> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        JSONArray arr = area.optJSONArray(KEYS[level]);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (pid == null || pid.equals(o.optString("pid"))) {
                items.add(new String[]{o.optString("text"), o.optString("id")});
                names.add(o.optString("text"));
            }
        }
        // Clears the deeper lists so that re-picking a province doesn't leave the previous
        // province's cities and counties showing.
        for (int l = level + 1; l < 3; l++) lists[l].setAdapter(null);
        lists[level].setAdapter(new ArrayAdapter<>(getContentView().getContext(), android.R.layout.simple_list_item_1, names));
        lists[level].setOnItemClickListener((parent, view, pos, id) -> {
            picked[level * 2] = items.get(pos)[0];
            picked[level * 2 + 1] = items.get(pos)[1];
            if (level == 2 || (level == 1 && mode == 1)) {
                if (listener != null) listener.onAddressSelected(picked[0], picked[1], picked[2], picked[3], picked[4], picked[5]);
                dismiss();
            } else showLevel(level + 1, items.get(pos)[1]);
        });
    }

    private static String readArea(Context context) throws IOException {
        InputStream in = context.getResources().openRawResource(R.raw.area);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        in.close();
        // Decoding the whole buffer at once keeps intact any multi-byte character that straddles a
        // 4096-byte chunk.
        return new String(out.toByteArray(), "UTF-8");
    }
}
