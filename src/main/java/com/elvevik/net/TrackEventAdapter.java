package com.elvevik.net;

import com.amap.api.track.k.b.b_2;
import com.amap.api.track.k.b.d_2;
import com.amap.api.track.k.b.g_2;
import com.amap.api.track.k.b.i_2;
import com.amap.api.track.k.b.j_2;
import com.amap.api.track.k.b.k;
import com.amap.api.track.k.b.m;

/** 轨迹事件适配器，所有回调均为空实现。 */
public class TrackEventAdapter implements j_2 {

    /**
     * Every override is empty, so a subclass overrides only the events it needs and the rest are
     * ignored.
     */
    @Override
    public void b(g_2 event) {
    }

    @Override
    public void a(b_2 event) {
    }

    @Override
    public void c(d_2 event) {
    }

    @Override
    public void d(k event) {
    }

    @Override
    public void e(m event) {
    }

    @Override
    public void f(i_2 event) {
    }
}
