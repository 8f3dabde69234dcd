/*
 * Singleton for the task-publishing flow. It holds the RewardInfo draft shared with
 * PublishTaskActivity2, converts that draft to and from server JSON, and shows the due-date and
 * option pickers. parseRewardInfo and toJson read and write the same measureList, intro,
 * measureImages and sample keys, so renaming a key on one side means renaming it on the other. The
 * picker methods keep the current picker and the auto-offline checkbox in fields so that callbacks
 * created while the picker is being built can reach them later. Each call replaces those fields,
 * so only the most recent picker can be reached.
 */
package com.ixdemex.shangtaojin.mine.publish;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.d.f;
import com.bigkoo.pickerview.d.g;
import com.bigkoo.pickerview.f.c;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.mine.myreward.entity.RewardInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.StepInfo;
import com.ixdemex.shangtaojin.mine.publish.entity.TaskImgInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishManager {
    /**
     * Created on the first getInstance call and never reset here, so the draft and the picker
     * fields outlive any one Activity.
     */
    private static PublishManager instance;
    /**
     * Draft set by PublishTaskActivity2.start and read back in its initListeners; the activity
     * then edits this same object in place.
     */
    public RewardInfo rewardInfo;
    /**
     * A field rather than a local, because the selection and header-button callbacks are created
     * before this assignment finishes and read it only when they fire; each showTimePicker call
     * overwrites it.
     */
    c pickerView = null;
    /**
     * Plays the same role for showOptionsPicker, whose cancel and complete buttons reach the
     * picker only through this field.
     */
    com.bigkoo.pickerview.f.b singlePicker = null;
    /**
     * Assigned inside the time picker's layout callback and read by its date callbacks; it is null
     * until that layout callback has run once.
     */
    CheckBox checkBox;

    private PublishManager() {

    }

    public static PublishManager getInstance() {
        if (instance == null) {
            instance = new PublishManager();
        }
        return instance;
    }

    /**
     * Keeps minute precision with no seconds and uses the default locale and time zone; a new
     * formatter is made per call, so none is shared.
     */
    private String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(date);
    }

    /**
     * Returns null when the response is not a success or when any exception occurs while parsing.
     * Otherwise it returns the typed result, with its step list and, when samples exist, its
     * sample list rebuilt from the raw data JSON.
     */
    public RewardInfo parseRewardInfo(String response) {
        try {
            if (!ResponseParser.isSuccess(response)) {
                return null;
            }
            // After this typed parse, the step list is rebuilt by hand from the raw data object
            // and replaces whatever this parse set.
            RewardInfo rewardInfo = ResponseParser.parse(response, RewardInfo.class).getData();
            if (rewardInfo != null) {
                ArrayList<StepInfo> stepInfoList = new ArrayList<>();
                JSONObject jsonObject = ResponseParser.getDataJson(response);
                JSONArray measureList = jsonObject.optJSONArray("measureList");
                // Example: a measureList with two entries whose measureImages hold 3 and 0 URLs
                // gives two StepInfo objects in server order, the first with three TaskImgInfo and
                // the second with none.
                for (int i = 0; i < measureList.length(); i++) {
                    StepInfo stepInfo = new StepInfo();
                    JSONObject stepInfoJson = measureList.optJSONObject(i);
                    stepInfo.setStepDescription(stepInfoJson.optString("intro"));
                    JSONArray images = stepInfoJson.optJSONArray("measureImages");
                    if (images != null && images.length() > 0) {
                        for (int j = 0; j < images.length(); j++) {
                            TaskImgInfo info = new TaskImgInfo();
                            info.setImgUrl(images.optString(j));
                            info.setUploadStatus(TaskImgInfo.STATUS_SUCCESS);
                            stepInfo.addTaskImgInfo(info);
                        }
                    }
                    stepInfoList.add(stepInfo);
                }
                rewardInfo.setStepInfoList(stepInfoList);

                ArrayList<TaskImgInfo> sampleList = new ArrayList<>();
                JSONArray measureSample = jsonObject.optJSONArray("sample");
                // When sample is absent or empty, setSampleList is not called, so the object keeps
                // whatever the typed parse gave it.
                if (measureSample != null && measureSample.length() > 0) {
                    for (int j = 0; j < measureSample.length(); j++) {
                        TaskImgInfo info = new TaskImgInfo();
                        info.setImgUrl(measureSample.optString(j));
                        info.setUploadStatus(TaskImgInfo.STATUS_SUCCESS);
                        sampleList.add(info);
                        rewardInfo.setSampleList(sampleList);
                    }
                }
            }
            return rewardInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds and shows a bottom-anchored date-time picker whose custom header holds a confirm
     * button and an auto-offline checkbox. On selection the listener receives the checkbox state
     * as isAuto and the date as yyyy-MM-dd HH:mm text.
     */
    public void showTimePicker(Activity activity, final PickListener listener) {
        pickerView = new com.bigkoo.pickerview.b.b(activity, new g() {
            @Override
            public void a(Date date, View v) {
                Log.i("pvTime", "onTimeSelect");
                // If the header has not been wired yet, the selection is dropped and the listener
                // is not called.
                if (checkBox == null) {
                    return;
                }
                String dateString = formatDate(date);
                if (listener != null) {
                    listener.onPick(checkBox.isChecked(), dateString);
                }
                pickerView.f();
            }
        }).a(R.layout.publish_over_time_header_view, new com.bigkoo.pickerview.d.a() {
            @Override
            public void a(View v) {
                View btnDecide = v.findViewById(R.id.btn_dialog_date_decide);
                View offlineButton = v.findViewById(R.id.auto_off_line_layout);
                // Stored in the shared field so the date callbacks, which cannot see this header
                // view, can read and reset it.
                checkBox = v.findViewById(R.id.balance_checkbox);
                offlineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
                btnDecide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pickerView != null) {
                            pickerView.m();
                            pickerView.f();
                        }
                    }
                });
            }
        }).a(new f() {
            @Override
            public void a(Date date) {
                Log.i("pvTime", "onTimeSelectChanged");
                // This date callback clears the auto-offline box, so after it fires the listener
                // reports isAuto false unless the box is ticked again.
                checkBox.setChecked(false);
            }
        })
                .a(2.0f)
                .a(18)
                .a(new boolean[]{true, true, true, true, true, false})
                .a(true)
                .a();

        // Layout is adjusted only when a Dialog is returned: the view gets full width at the
        // bottom with zero side margins, and the window slides from the bottom with a light 0.1
        // dim.
        Dialog dialog = pickerView.k();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.j().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
        pickerView.d();
    }

    /**
     * Shows a single-column picker over options. The listener receives the string at the first
     * selected index, read from the list at selection time, and isAuto is always passed as true.
     */
    public void showOptionsPicker(Activity activity, final List<String> options, final PickListener listener) {
        singlePicker = new com.bigkoo.pickerview.b.a(activity, new e() {
            @Override
            public void a(int options1, int option2, int options3, View v) {
                if (listener != null) {
                    listener.onPick(true, options.get(options1));
                }
            }
        }).a(R.layout.publish_single_picker_view, new com.bigkoo.pickerview.d.a() {
            @Override
            public void a(View v) {
                TextView cancel = v.findViewById(R.id.cancel_tv);
                TextView complete = v.findViewById(R.id.complete_tv);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singlePicker.f();
                    }
                });
                complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singlePicker.m();
                        singlePicker.f();
                    }
                });
            }
        }).a(new com.bigkoo.pickerview.d.d() {
            @Override
            public void a(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = "options1: " + options1 + "\n" +
                        "options2: " + option2 + "\n" +
                        "options3: " + options3;
            }
        }).a(2.0f)
                .a(18)
                .a(true)
                .a("小时","","")
                .a();
        singlePicker.a(options);
        singlePicker.d();
    }

    // 暂时保存的任务信息
    public void setRewardInfo(RewardInfo rewardInfo) {
        // Stores the reference as given, with no copy, so later edits the caller makes to the same
        // object are seen here.
        this.rewardInfo = rewardInfo;
    }

    public RewardInfo getRewardInfo() {
        return rewardInfo;
    }

    /**
     * Serializes the draft: types is 0 when missionId is empty, or 1 with missionId added. Returns
     * null if any exception is thrown, for example when JSONObject.put rejects a NaN or infinite
     * price.
     */
    public String toJson(RewardInfo rewardInfo) {
        try {
            JSONObject object = new JSONObject();
            // A draft already saved by PublishTaskActivity2.submit carries the returned missionId,
            // so serializing it again gives types 1.
            if (TextUtils.isEmpty(rewardInfo.getMissionId())) {
                object.put("types", 0);
            } else {
                object.put("types", 1);
                object.put("missionId", rewardInfo.getMissionId());
            }
            object.put("categoryId", rewardInfo.getCategoryId());
            object.put("downloadurl", rewardInfo.getDownloadurl());
            object.put("questTitle", rewardInfo.getQuestTitle());
            object.put("commitCycle", rewardInfo.getCommitCycle());
            object.put("auditCycle", rewardInfo.getAuditCycle());

            JSONArray measureList = new JSONArray();
            for (int i = 0; i < rewardInfo.getStepInfoList().size(); i++) {
                StepInfo stepInfo = rewardInfo.getStepInfoList().get(i);
                JSONObject json = new JSONObject();
                json.put("intro", stepInfo.getStepDescription());

                JSONArray measureImages = new JSONArray();
                for (int j = 0; j < stepInfo.getTaskImgInfoList().size(); j++) {
                    TaskImgInfo taskImgInfo = stepInfo.getTaskImgInfoList().get(j);
                    // Only entries with a non-empty URL and TYPE_IMG are sent. For example, a step
                    // holding three entries, one with an empty URL, yields a measureImages array
                    // of two.
                    if (!TextUtils.isEmpty(taskImgInfo.getImgUrl()) && taskImgInfo.getType() == TaskImgInfo.TYPE_IMG) {
                        measureImages.put(taskImgInfo.getImgUrl());
                    }
                }
                json.put("measureImages", measureImages);
                measureList.put(json);
            }
            object.put("measureList", measureList);

            // Sample entries are filtered only on a non-empty URL, without the type check used for
            // step images.
            JSONArray sampleList = new JSONArray();
            for (int i = 0; i < rewardInfo.getSampleList().size(); i++) {
                TaskImgInfo taskImgInfo = rewardInfo.getSampleList().get(i);
                if (!TextUtils.isEmpty(taskImgInfo.getImgUrl())) {
                    sampleList.put(taskImgInfo.getImgUrl());
                }
            }
            object.put("sample", sampleList);
            object.put("explan", rewardInfo.getExplan());
            object.put("places", rewardInfo.getPlaces());
            object.put("price", rewardInfo.getPrice());
            object.put("dueTime", rewardInfo.getDueTime());
            object.put("isAuto", rewardInfo.getIsAuto());
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared by both pickers. From showTimePicker, isAuto mirrors the checkbox and date is the
     * formatted time; from showOptionsPicker, isAuto is always true and date is the chosen option
     * text.
     */
    public interface PickListener {
        void onPick(boolean isAuto, String date);
    }
}
