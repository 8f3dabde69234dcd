/*
 * Base fragment that inflates a subclass layout, keeps it in rootView and by default reuses it
 * across view recreations, and drives an optional empty_view for empty and network-error states.
 * onCreateView runs initView then initData only when it actually inflates. The toast helpers pass
 * server strings and throwables through ResponseParser and ErrorMessages before display.
 */
package com.ixdemex.shangtaojin.common.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.utils.MoneyUtils;
import com.ixdemex.shangtaojin.common.utils.ToastUtils;
import com.ixdemex.shangtaojin.common.view.EmptyView;

public class BaseFragment extends Fragment {

    public View rootView;

    private EmptyView emptyView;

    public int getLayoutId() {

        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // When shouldRecreateView is true, every onCreateView inflates afresh and reruns initView
        // and initData; otherwise the first inflation is cached and later calls return the same
        // view with its state intact.
        if (shouldRecreateView()) {

            rootView = inflater.inflate(getLayoutId(), null);
            emptyView = rootView.findViewById(R.id.empty_view);
            initView();
            initData();
        } else {

            if (rootView == null) {

                rootView = inflater.inflate(getLayoutId(), null);
                emptyView = rootView.findViewById(R.id.empty_view);
                initView();
                initData();
            }

            // A cached view may still be attached to the container from the previous view
            // lifecycle; Android throws when a view that already has a parent is added again, so
            // it is detached first.
            if (rootView != null) {

                ViewGroup parent = (ViewGroup) rootView.getParent();

                if (parent != null) {

                    parent.removeView(rootView);
                }
            }
        }

        return rootView;
    }

    public boolean shouldRecreateView() {

        return false;
    }

    public void onPositionChanged(int position) {

    }

    /**
     * Only valid after onCreateView has set rootView; called earlier it throws
     * NullPointerException.
     */
    public <T extends View> T findView(int id) {

        return rootView.findViewById(id);
    }

    public void initView() {

    }

    public void initData() {

    }

    public void showErrorToast(String message) {

        showToast(ResponseParser.parseErrorMessage(message));
    }

    public void showExceptionToast(Throwable throwable) {

        showToast(ErrorMessages.describeCause(throwable));
    }

    public void showMessageToast(String message) {

        showToast(ResponseParser.parseMessage(message));
    }

    public void showToast(String message) {

        ToastUtils.showToast(message);
    }

    public void showExceptionState(Throwable throwable) {
        String errorCode = ErrorMessages.errorCode(throwable);
        showStateView(errorCode);

    }

    public void showStateView(String errorCode) {
        if (emptyView != null) {

            // Codes strictly between 300 and 800 show the network view, everything else the plain
            // empty view: "404" gives 404 and the network view, while "200", "800" or an empty
            // string give the empty view.
            int code = MoneyUtils.toInt(errorCode);
            if (TextUtils.isEmpty(errorCode) || code <= 300 || code >= 800) {
                emptyView.setEmptyView();
            } else {
                emptyView.setNetworkView();
            }

            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the empty mode with the given text; does nothing when the layout has no empty_view.
     */
    public void showEmptyMessage(String emptyMessage) {

        if (emptyView != null) {

            emptyView.setVisibility(View.VISIBLE);
            emptyView.setEmptyView();
            emptyView.setEmptyText(emptyMessage);
        }
    }

    public void showEmpty() {
        showEmptyMessage("");
    }


    public void hideEmptyView() {

        if (emptyView != null) {

            if (emptyView.getVisibility() == View.VISIBLE) {

                emptyView.setVisibility(View.GONE);

            }

        }
    }

    public void setOnRefreshListener(View.OnClickListener onClickListener) {
        if (emptyView != null) {
            emptyView.setOnRefreshListener(onClickListener);
        }
    }

    public void setRefreshText(String refreshText) {
        if (emptyView != null) {
            emptyView.setRefreshText(refreshText);
        }
    }

    /**
     * The result comes from the empty view's network-error mode rather than its visibility, and is
     * false when the layout has no empty_view.
     */
    public boolean isEmptyShowing() {
        if (emptyView != null) {
            return emptyView.isNetworkError();
        } else {
            return false;
        }
    }


}
