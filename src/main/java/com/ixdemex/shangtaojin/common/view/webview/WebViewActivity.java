/*
 * Opens the url passed to start in a WebView with JavaScript and DOM storage on, and shows each
 * page's title in the title bar. Http and https navigation stays in the WebView, every other
 * scheme is handed to SchemeRouter, and downloads become DownloadManager tasks. The WebView is
 * destroyed with the activity.
 */
package com.ixdemex.shangtaojin.common.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseActivity;
import com.ixdemex.shangtaojin.common.download.DownloadManager;
import com.ixdemex.shangtaojin.common.download.DownloadTaskInfo;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;

/**
 * In-app browser under the app's title bar; the title follows the page, stj:// links go to
 * SchemeRouter.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // Android requires NEW_TASK when an activity is started from a context that isn't an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public String getTitleText() {
        // Left empty because onReceivedTitle fills the title view once the page reports a title.
        return "";
    }

    @Override
    public void initData() {
        final TextView titleView = findViewById(R.id.title_tv);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself. Returning true for any
                // other scheme stops it from trying to load a url that SchemeRouter has taken.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                SchemeRouter.handleUrl(getActivity(), url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        // A page's download link (an APK) goes to the download manager.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadTaskInfo info = new DownloadTaskInfo();
                // The url doubles as the task id, so one link always maps to the same task id.
                info.setTaskInfoId(url);
                info.setDownloadUrl(url);
                info.setName(URLUtil.guessFileName(url, contentDisposition, mimetype));
                info.setSize(Formatter.formatFileSize(getActivity(), contentLength));
                DownloadManager.getInstance().startDownload(getActivity(), info);
            }
        });
        // Loads last, after the clients and the listener are set, so the first page already
        // reports its title, links and downloads to them.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
