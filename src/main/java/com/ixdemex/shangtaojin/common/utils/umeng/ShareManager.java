/*
 * A lazily created singleton whose single ShareInfo is the content every share uses. That content
 * is replaced either by setShareInfo or by a successful member/shareinfo request in
 * fetchShareInfo, which can then share straight to WeChat. shareWeb sends a link card, or falls
 * back to shareImage when the content has no link.
 */
package com.ixdemex.shangtaojin.common.utils.umeng;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares through Umeng: content set by the caller, or fetched from the backend by share type.
 */
public class ShareManager {

    private static ShareManager instance;
    /**
     * Held across calls, so a later fetch or setShareInfo replaces what an earlier screen set.
     */
    private ShareInfo shareInfo;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Returns this so a share call can follow, as in
     * getInstance().setShareInfo(info).shareImage(activity, media).
     */
    public ShareManager setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        return this;
    }

    /**
     * Loads the share content of shareType; with share true it then goes to WeChat at once.
     * listener may be null.
     */
    public void fetchShareInfo(final Activity activity, String shareType, final boolean share, final UMShareListener listener) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("shareType", shareType);
        // The loading dialog is dismissed in both callbacks, so every path closes it.
        LoadingDialogUtils.showLoading(activity);
        HttpClient.getWithParams(params, "member/shareinfo", new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LoadingDialogUtils.dismissLoading();
                // On a failed response the message is shown as a toast and the previous shareInfo
                // stays.
                if (ResponseParser.isSuccess(result)) {
                    shareInfo = ResponseParser.fromJson(ResponseParser.getData(result).toString(), ShareInfo.class);
                    // With share false, the fetched content is only stored for a later share call.
                    if (share) {
                        shareWeb(activity, SHARE_MEDIA.WEIXIN, listener);
                    }
                } else {
                    ToastUtils.showToast(ResponseParser.getMessage(result));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                ToastUtils.showToast(ErrorMessages.describe(ex));
            }
        });
    }

    public void shareImage(Activity activity, SHARE_MEDIA media) {
        // No callback is attached here, so the listener given to fetchShareInfo is not told about
        // image shares.
        new ShareAction(activity).setPlatform(media).withMedia(new UMImage(activity, shareInfo.getShareImgUrl())).share();
    }

    /**
     * A link with title and text; content without a link goes out as its image.
     */
    private void shareWeb(Activity activity, SHARE_MEDIA media, UMShareListener listener) {
        if (TextUtils.isEmpty(shareInfo.getShareUrl())) {
            shareImage(activity, media);
            return;
        }
        // The UMWeb card shows the title and content as its heading and text.
        UMWeb web = new UMWeb(shareInfo.getShareUrl());
        web.setTitle(shareInfo.getTitle());
        web.setDescription(shareInfo.getContent());
        new ShareAction(activity).setPlatform(media).withMedia(web).setCallback(listener).share();
    }
}
