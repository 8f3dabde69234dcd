/*
 * Builds query parameters for two member endpoints and sends GET requests through HttpClient,
 * which hands the raw response string to the caller's callback.
 */
package com.ixdemex.shangtaojin.mine.order.api;

import android.support.v4.util.ArrayMap;

import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResultCallback;

public class OrderApi {
    public void loadInventory(int page, String tabid, ResultCallback<String> callback) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tabid", tabid);
        // The page is sent as text and the page size is fixed at 10, so page 3 asks for rows 21 to
        // 30 if pages count from 1.
        map.put("page", page + "");
        map.put("pagesize", "10");
        HttpClient.getWithParams(map, "member/inventory", callback);
    }


    public void loadBillTable(ResultCallback<String> callback) {
        ArrayMap<String, String> map = new ArrayMap<>();
        // The bill table request carries no parameters, so the map stays empty.
        HttpClient.getWithParams(map, "member/billtable", callback);
    }
}
