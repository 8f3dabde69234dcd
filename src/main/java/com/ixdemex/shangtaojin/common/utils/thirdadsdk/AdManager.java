/*
 * Connects the app to two third-party ad SDKs and merges server-defined ad entries into the app's
 * lists. loadAds fills the shared adItems list from "tasks/adlist", and insertAds later copies
 * matching items into a tab's entries. init runs initUserAd and then loadAds, while initSdk,
 * openAd and onDestroy call the SDKs directly. Exceptions from SDK calls are caught and only
 * printed. One lazily created instance holds the list state.
 */
package com.ixdemex.shangtaojin.common.utils.thirdadsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.common.entity.DataResult;
import com.ixdemex.shangtaojin.common.entity.Entry;
import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.xianwan.sdklibrary.util.XWUtils;

import fsa.wes.ddt.listener.Interface_ActivityListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static AdManager instance;
    /**
     * Replaced only by a successful, non-empty response, so a failed or empty load keeps the
     * previous items.
     */
    private List<ThirdAdItemInfo> adItems;
    private List<ThirdAdItemInfo> cachedItems;

    private AdManager() {
        adItems = new ArrayList<>();
        cachedItems = new ArrayList<>();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }

        return instance;
    }

    /**
     * 初始化SDK和广告
     *
     * @param activity 上下文
     */
    public void init(Activity activity) {
        // insertAds sees the fetched items only after loadAds' onSuccess has filled adItems.
        initUserAd(activity);
        loadAds();
    }

    /**
     * 初始化SDK
     *
     * @param application 上下文
     */
    public void initSdk(Application application) {
        try {
            fsa.wes.ddt.a_2.a(application.getApplicationContext()).a("YOUMI_APP_ID", "YOUMI_APP_SECRET", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开第三方广告
     *
     * @param context 上下文
     * @param type    广告类型
     */
    public void openAd(Context context, String type) {
        try {
            // Stops without opening anything when the login check returns false.
            if (!UserInfo.getUserInfo().isLoginWithDialog(context)) {
                return;
            }

            // type is compared with the THIRD_AD_TYPE constants; any other string, including null,
            // opens nothing.
            if (THIRD_AD_TYPE.YOU_MI.equals(type)) {
                fsa.wes.ddt.a.a_2.a(context).a(true);
                fsa.wes.ddt.a.a_2.a(context).a(UserInfo.getUserInfo().getUserKey());
                fsa.wes.ddt.a.a_2.a(context).a(new Interface_ActivityListener() {
                                      @Override
                                      public void onActivityDestroy(Context context) {

                                      }
                                  }
                );
            } else if (THIRD_AD_TYPE.XIAN_WAN.equals(type)) {
                XWUtils.getInstance(context).setMode(0);
                // Both branches pass the current user's key to the SDK.
                XWUtils.getInstance(context).init("XIANWAN_APP_ID", "XIANWAN_APP_SECRET", UserInfo.getUserInfo().getUserKey());
                XWUtils.getInstance(context).jumpToAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将第三方广告插入列表
     */
    public void insertAds(String tabId, List<Entry> entries) {
        try {
            // A null or empty tabId inserts nothing.
            if (TextUtils.isEmpty(tabId)) {
                return;
            }

            // Iterates a copy of adItems rather than the shared list itself.
            List<ThirdAdItemInfo> copyItems = new ArrayList<>();
            if (adItems.size() > 0) {
                copyItems.addAll(adItems);
            }

            if (copyItems.size() == 0) {
                return;
            }

            for (int i = 0; i < copyItems.size(); i++) {
                ThirdAdItemInfo newItem = copyItems.get(i);

                boolean exists = false;
                // The duplicate check by adid also sees items inserted earlier in this same loop;
                // a null adid throws and stops the remaining insertions.
                for (int j = 0; j < entries.size(); j++) {
                    if (entries.get(j) instanceof ThirdAdItemInfo) {
                        ThirdAdItemInfo oldItem = (ThirdAdItemInfo) entries.get(j);
                        if (oldItem.getAdid().equals(newItem.getAdid())) {
                            exists = true;
                        }
                    }
                }

                if (!exists) {
                    // With 5 entries, adposition 2 inserts at index 2, while 5 or -1 appends.
                    // After an index insert the list grows past adposition, so the append test
                    // below fails and the item is not added twice. Items whose tabid differs are
                    // skipped.
                    if (tabId.equals(newItem.getTabid()) && newItem.getAdposition() >= 0 && newItem.getAdposition() < entries.size()) {
                        // Both branches give the item RewardInfo.ITEM_TYPE_QUICK_ENTER, and the
                        // shared object itself is placed in entries.
                        newItem.setItemType(RewardInfo.ITEM_TYPE_QUICK_ENTER);
                        entries.add(newItem.getAdposition(), newItem);
                    }

                    if (tabId.equals(newItem.getTabid()) && (newItem.getAdposition() >= entries.size() || newItem.getAdposition() < 0)) {
                        newItem.setItemType(RewardInfo.ITEM_TYPE_QUICK_ENTER);
                        entries.add(newItem);
                    }
                }
            }
        } catch (Exception e) {
            // An exception here leaves entries holding whatever was inserted before it.
            e.printStackTrace();
        }
    }

    /**
     * 加载第三方广告列表
     */
    public void loadAds() {
        ArrayMap params = new ArrayMap();
        HttpClient.getWithParams(params, "tasks/adlist", new ResultCallback<String>() {

            // Errors are ignored, so adItems keeps its previous contents.
            @Override
            public void onError(Throwable error, boolean isOnCallback) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (ResponseParser.isSuccess(result)) {
                        // The TypeToken keeps the nested generic type for parsing.
                        Type type = new TypeToken<DataResult<List<ThirdAdItemInfo>>>() {
                        }.getType();
                        DataResult<List<ThirdAdItemInfo>> dataResult = ResponseParser.parse(result, type);

                        if (dataResult != null && dataResult.getData() != null && dataResult.getData().size() > 0) {
                            adItems.clear();
                            adItems.addAll(dataResult.getData());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化用户广告
     */
    public void initUserAd(Activity activity) {
        try {
            // The same two calls the YOU_MI branch of openAd makes, run here with the activity.
            fsa.wes.ddt.a.a_2.a(activity).a(true);
            fsa.wes.ddt.a.a_2.a(activity).a(UserInfo.getUserInfo().getUserKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出
     */
    public void onDestroy(Activity activity) {
        try {
            fsa.wes.ddt.a.a_2.a(activity).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
