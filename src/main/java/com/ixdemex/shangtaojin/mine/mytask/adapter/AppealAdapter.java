/*
 * Renders a list of AppealInfo records in a RecyclerView. onCreateViewHolder and onBindViewHolder
 * delegate to createHolder and bindHolder, which inflate the item layout and pass the record at
 * each position to AppealViewHolder.bind. bind fills the avatar, nickname, time, screenshots, a
 * role badge, a status line and the content text, and picks the last three from ispromulgator and
 * status. The list is kept by reference, so getItemCount and binding see the caller's later
 * changes once the caller notifies the adapter.
 */
package com.ixdemex.shangtaojin.mine.mytask.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.common.view.MyGridView;
import com.ixdemex.shangtaojin.mine.myreward.adapter.RewardImgAdapter;
import com.ixdemex.shangtaojin.mine.mytask.WORK_STATUS;
import com.ixdemex.shangtaojin.mine.mytask.entity.AppealInfo;

import java.util.List;

public class AppealAdapter extends RecyclerView.Adapter {
  private Activity activity;
  private List<AppealInfo> appeals;
  private LayoutInflater inflater;
  public AppealAdapter(Activity activity, List<AppealInfo> appeals) {
    this.activity = activity;
    this.appeals = appeals;
    inflater = LayoutInflater.from(activity);
  }

 public AppealViewHolder createHolder(ViewGroup parent, int viewType) {
    View itemView=inflater.inflate(R.layout.appleal_listview_item, parent, false);
    return new AppealViewHolder(itemView);
  }
 public void bindHolder(AppealViewHolder holder, int position) {
   holder.bind(appeals.get(position));
  }

  @Override
  public int getItemCount() {
    return appeals.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever returns an AppealViewHolder.
    bindHolder((AppealViewHolder)holder,position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return  createHolder(parent,viewType);
  }

  class AppealViewHolder extends RecyclerView.ViewHolder {
    private ImageView avatarIv;
    private TextView nicknameTv;
    private TextView fromFlagTv;
    private TextView contentTv;
    private TextView timeTv;
    private MyGridView gridView;
    private TextView dealStatusTv;

    public AppealViewHolder(@NonNull View itemView) {
      super(itemView);
      avatarIv = itemView.findViewById(R.id.avatar_iv);
      nicknameTv = itemView.findViewById(R.id.nickname_tv);
      fromFlagTv = itemView.findViewById(R.id.from_flag_tv);
      contentTv = itemView.findViewById(R.id.content_tv);
      timeTv = itemView.findViewById(R.id.time_tv);
      gridView = itemView.findViewById(R.id.my_grid_view);
      dealStatusTv=itemView.findViewById(R.id.deal_status_tv);
    }

    /**
     * Every branch sets the visibility of the grid, badge and status views and sets the content
     * text, so a recycled holder keeps nothing from its previous item.
     */
    public void bind(AppealInfo appealInfo) {
      ImageLoadUtils.load(activity,appealInfo.getHead_img(),avatarIv);
      nicknameTv.setText(appealInfo.getNickname());
      timeTv.setText(appealInfo.getCreatime());
      // A null or empty screenshot list hides the grid; otherwise a new RewardImgAdapter is built
      // for this record on each bind.
      if (appealInfo.getScreenshot()!=null&& appealInfo.getScreenshot().size() >0) {
        gridView.setVisibility(View.VISIBLE);
        RewardImgAdapter imgAdapter = new RewardImgAdapter(activity, appealInfo.getScreenshot());
        gridView.setAdapter(imgAdapter);
      } else {
        gridView.setVisibility(View.GONE);
      }
      // ispromulgator 1 and 0 each get their own label and background; any other value, such as
      // -1, hides the badge.
      if (appealInfo.getIspromulgator() ==1) {
        fromFlagTv.setVisibility(View.VISIBLE);
        fromFlagTv.setText("金主");
        fromFlagTv.setBackgroundResource(R.drawable.button_ripple);
      }else if(appealInfo.getIspromulgator() ==0){
        fromFlagTv.setVisibility(View.VISIBLE);
        fromFlagTv.setText("淘金客");
        fromFlagTv.setBackgroundResource(R.drawable.blue_c_10_bg);
      }else{
        fromFlagTv.setVisibility(View.GONE);
      }
      // There are three cases: 1 shows the handling result for APPEAL_PASS or APPEAL_NO_PASS; any
      // value other than -1 shows the raw description; -1 shows the arbitration result for
      // VERBPASS or VERBNOPASS. An empty description is shown as "无" with a result; without one,
      // 1 and -1 show the raw description too.
      if(appealInfo.getIspromulgator() ==1){
        dealStatusTv.setVisibility(View.VISIBLE);
        if(WORK_STATUS.APPEAL_PASS.equals(appealInfo.getStatus())){

          dealStatusTv.setText("处理状态：申诉通过");
          // TextUtils.isEmpty is true for both null and "", so either one gives the prefix
          // followed by 无; a description of "late" gives the prefix followed by late.
          contentTv.setText("处理内容："+(!TextUtils.isEmpty(appealInfo.getWork_desc())?appealInfo.getWork_desc():"无"));
        }else if(WORK_STATUS.APPEAL_NO_PASS.equals(appealInfo.getStatus())){
          dealStatusTv.setText("处理状态：申诉未通过");
          contentTv.setText("处理内容："+(!TextUtils.isEmpty(appealInfo.getWork_desc())?appealInfo.getWork_desc():"无"));
        }else{
          dealStatusTv.setVisibility(View.GONE);
          // A status other than APPEAL_PASS or APPEAL_NO_PASS hides the status line and shows the
          // description with no prefix.
          contentTv.setText(appealInfo.getWork_desc());
        }
      }else if(appealInfo.getIspromulgator() !=-1){
        if(WORK_STATUS.APPEALING.equals(appealInfo.getStatus())||WORK_STATUS.CANCEL.equals(appealInfo.getStatus())){

        }else if(WORK_STATUS.VERB.equals(appealInfo.getStatus())){

        }
        // For these values the description is shown without a prefix and the status line is
        // hidden; a null description leaves the text view empty.
        contentTv.setText(appealInfo.getWork_desc());
        dealStatusTv.setVisibility(View.GONE);
      }else{
        dealStatusTv.setVisibility(View.VISIBLE);
        // This branch is reached only when ispromulgator is -1, and only VERBPASS and VERBNOPASS
        // produce a result line.
        if(WORK_STATUS.VERB_PASS.equals(appealInfo.getStatus())){
          dealStatusTv.setText("仲裁结果：申诉通过");
          contentTv.setText("仲裁说明："+(!TextUtils.isEmpty(appealInfo.getWork_desc())?appealInfo.getWork_desc():"无"));
        }else if(WORK_STATUS.VERB_NO_PASS.equals(appealInfo.getStatus())){
          dealStatusTv.setText("仲裁结果：仲裁失败");
          contentTv.setText("仲裁说明："+(!TextUtils.isEmpty(appealInfo.getWork_desc())?appealInfo.getWork_desc():"无"));
        }else{
          dealStatusTv.setVisibility(View.GONE);
          contentTv.setText(appealInfo.getWork_desc());
        }
      }

    }
  }
}
