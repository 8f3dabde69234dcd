/*
 * Debug screen that asks an ad server for up to 100 app ads and lists them. initView posts the
 * request parameters through HttpClient. On success, the "data" field of the response is parsed
 * into AdItem objects, and a count label plus a RecyclerView of icons and titles are shown. An
 * empty, missing or unparseable list puts the raw response in a toast instead, and a failed
 * request shows the exception in a toast. A new request is sent each time initView runs.
 */
package com.ixdemex.shangtaojin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.HttpClient;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;

import org.json.JSONObject;

import java.util.List;

public class TestAdActivity extends BaseSwipeBackActivity {

    /**
     * calls when inflate layout of this activity.
     *
     * @return the layout id
     */
    @Override
    public int getLayoutId() {
        return R.layout.test_ad_layout;
    }

    private RecyclerView recyclerView;
    private TextView totalTextView;

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        totalTextView = findViewById(R.id.total_tv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Form parameters for the ad query; "count" asks for up to 100 entries.
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("developerid", "YOUR_DEVELOPER_ID");
        params.put("appid", "YOUR_APP_ID");
        params.put("itemspaceid", "YOUR_ITEM_SPACE_ID");
        params.put("count", "100");
        HttpClient.postWithParams(params, com.ixdemex.shangtaojin.common.http.UrlBuilder.server("http://www.ytadunion.com/ad/adapp/getapp2"), new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("json", "testAD = " + response);
                try {
                    // Both a null or empty list and any parse exception end by showing the raw
                    // response text, so an error body can be read on screen.
                    JSONObject jsonObject = ResponseParser.parseJson(response);
                    String dataString = jsonObject.optString("data");
                    // The anonymous TypeToken subclass keeps the generic List<AdItem> type for
                    // parsing.
                    List<AdItem> items = ResponseParser.fromJson(dataString, new TypeToken<List<AdItem>>() {}.getType());
                    if(items != null && items.size() > 0) {
                        totalTextView.setText("总共：" + items.size());
                        // A new adapter is built on each successful response, replacing any
                        // earlier list.
                        AdAdapter adapter = new AdAdapter(getActivity(), items);
                        recyclerView.setAdapter(adapter);
                    } else {
                        showMessageToast(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessageToast(response);
                }
            }

            @Override
            public void onFailure(Throwable t, boolean byServer) {
                showExceptionToast(t);
            }
        });
    }

    /**
     * Extends the raw Adapter type, so onBindViewHolder casts each holder back to AdViewHolder.
     */
    class AdAdapter extends RecyclerView.Adapter {

        private Activity activity;
        private List<AdItem> items;
        private LayoutInflater inflater;

        public AdAdapter(Activity activity, List<AdItem> items) {
            this.activity = activity;
            this.items = items;
            inflater = LayoutInflater.from(this.activity);
        }

        public AdViewHolder createHolder(ViewGroup parent, int viewType) {
            // Reuses the task item layout, which must contain icon_iv and title_tv for
            // AdViewHolder to find.
            View itemView = inflater.inflate(R.layout.main_fragment_task_item_layout, parent, false);
            return new AdViewHolder(itemView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdViewHolder) holder, position);
        }

        public void bindHolder(AdViewHolder holder, int position) {
            // The RecyclerView passes positions below getItemCount, which is items.size().
            AdItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            // The child views are looked up once per holder and reused on each rebind.
            iconView = itemView.findViewById(R.id.icon_iv);
            titleView = itemView.findViewById(R.id.title_tv);
        }

        public void bind(AdItem item) {
            // The icon loads from the item's URL into this holder's view; the title is set as
            // plain text.
            ImageLoadUtils.load(iconView.getContext(), item.iconUrl, iconView);
            titleView.setText(item.title);
        }
    }
}
