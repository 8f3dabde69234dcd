/*
 * Reuses AddNumRecordActivity's screen and request, changing only the title, the record type and
 * the row adapter.
 */
package com.ixdemex.shangtaojin.mine.myreward;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ixdemex.shangtaojin.mine.myreward.adapter.ReviewRecordAdapter;
import com.ixdemex.shangtaojin.mine.myreward.entity.AddInfo;

import java.util.List;

/**
 * 佣金审核记录：AddNumRecordActivity 的同一接口，types 为 2
 */
public class ReviewRecordActivity extends AddNumRecordActivity {

    public static void start(Context context, String missionId) {
        Intent intent = new Intent(context, ReviewRecordActivity.class);
        intent.putExtra("missionId", missionId);
        // setFlags with NEW_TASK lets non-activity contexts start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public String getTitleText() {
        return "佣金审核记录";
    }

    @Override
    protected int recordType() {
        // Overrides the parent's record type; AddInfo rows of this type go to ReviewRecordAdapter.
        return 2;
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<AddInfo> records) {
        return new ReviewRecordAdapter(getActivity(), records);
    }
}
