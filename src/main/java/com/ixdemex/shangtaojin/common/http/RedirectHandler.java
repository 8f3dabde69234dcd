package com.ixdemex.shangtaojin.common.http;

import android.text.TextUtils;

import org.xutils.http.e_2;

public class RedirectHandler implements org.xutils.http.b.e {
    @Override
    public e_2 a(org.xutils.http.e.d response) {
        e_2 request = response.o();
        String location = response.a("Location");
        if (!TextUtils.isEmpty(location)) {
            request.b(location);
        }
        request.b(3);
        return request;
    }
}
