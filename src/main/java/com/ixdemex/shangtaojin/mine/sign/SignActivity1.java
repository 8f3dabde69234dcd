/*
 * Runs the daily sign-in screen. On startup it posts a sign-in request, and whatever the outcome
 * it then reloads this month's signed days into the calendar, the reward list and the scrolling
 * carousel items. Each request goes through SignApi with a ResultCallback that checks the response
 * with ResponseParser and updates the views bound in initView. Signed days become scheme entries
 * on the calendar view, and each entry's scheme text is stored per day. The carousel cycles
 * through scrollItems by chaining a fade-in animator and a slide-out animation that call each
 * other when they end.
 */
package com.ixdemex.shangtaojin.mine.sign;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.ixdemex.shangtaojin.R;
import com.ixdemex.shangtaojin.common.base.BaseSwipeBackActivity;
import com.ixdemex.shangtaojin.common.http.ErrorMessages;
import com.ixdemex.shangtaojin.common.http.ResponseParser;
import com.ixdemex.shangtaojin.common.http.ResultCallback;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.HtmlUtils;
import com.ixdemex.shangtaojin.common.utils.LoadingDialogUtils;
import com.ixdemex.shangtaojin.common.utils.SchemeRouter;
import com.ixdemex.shangtaojin.common.utils.image.ImageLoadUtils;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.sign.adapter.SignRewardAdapter;
import com.ixdemex.shangtaojin.mine.sign.api.SignApi;
import com.ixdemex.shangtaojin.mine.sign.entity.ScrollItem;
import com.ixdemex.shangtaojin.mine.sign.entity.SignInfo;
import com.ixdemex.shangtaojin.mine.sign.entity.SignRewardInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself in initListeners as the calendar view's year-change, select and intercept
 * listener; several of those callbacks have empty bodies here.
 */
public class SignActivity1 extends BaseSwipeBackActivity implements CalendarView.a_2, CalendarView.e, CalendarView.j {
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;

    private View arrowLayout;
    private ImageView arrowIv;
    private TextView totalSignTv;
    private TextView currentDateTv;
    private RecyclerView signListView;
    private TextView rightTv;

    private View carouselLayout;
    private ImageView carouselAvatarIv;
    private TextView carouselTextTv;

    /**
     * Position in scrollItems of the item on display. showNextCarouselItem advances it before
     * reading, so it starts at 0 but the first item shown is index 1 when two or more items are
     * loaded.
     */
    private int carouselIndex;
    /**
     * Only loadScrollItems fills this list, and it replaces the contents each time; the carousel
     * reads it on every cycle.
     */
    private List<ScrollItem> scrollItems = new ArrayList<>();

    /**
     * Builds a day entry that carries a scheme text and a color for the calendar view; year, month
     * and day are passed on as given, with no range check.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setScheme(text);
        calendar.setSchemeColor(color);
        return calendar;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity, which Android
     * requires; the screen opens only when isLoginWithDialog returns true for this intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SignActivity1.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (UserInfo.getUserInfo().isLoginWithDialog(intent, context)) {
            context.startActivity(intent);
        }
    }

    /**
     * Slide-out half of the carousel loop: after a 1000 ms start offset it moves the view up by
     * 1.5 times its own height over 600 ms, fading from 1.0 to 0.3 with acceleration.
     */
    private void playCarouselExit(final View layout) {
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(600);
        animationSet.setStartOffset(1000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not keep its end state, so the view would snap back
                // visible at its layout position; alpha 0 keeps it hidden until the fade-in. Only
                // carouselLayout is ever passed in as layout, so this is the animated view.
                carouselLayout.setAlpha(0.0f);
                // Closes the loop. The fade-in ends by calling playCarouselExit again, so one item
                // cycle takes 500 + 500 + 1000 + 600 = 2600 ms.
                fadeInCarousel(layout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(animationSet);
    }

    /**
     * Award gets a leading plus, so an award of 5 shows as +5 and an empty award as a lone +.
     */
    private void showSignSuccess(String siginremark, String award, String addaward) {
        SignSuccessDialog dialog = new SignSuccessDialog(getActivity());
        dialog.setRemark(siginremark);
        dialog.setAward("+" + award);
        dialog.setAddAward(addaward);
        dialog.show();
    }

    /**
     * Swaps in the next item while the view is still at alpha 0, then waits 500 ms and animates
     * the alpha property from 0 to 1 over 500 ms.
     */
    private void fadeInCarousel(final View layout) {
        showNextCarouselItem();
        ObjectAnimator animator = ObjectAnimator.ofFloat(layout, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.setStartDelay(500);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playCarouselExit(layout);
            }
        });
        animator.start();
    }

    /**
     * Wraps to 0 past the end: with three items, index 2 becomes 3 and resets to 0. With an empty
     * list the index resets to 0 and the bound check below skips the update, so the view keeps its
     * previous avatar and text.
     */
    private void showNextCarouselItem() {
        carouselIndex++;
        if (carouselIndex > scrollItems.size() - 1) {
            carouselIndex = 0;
        }
        if (carouselIndex < scrollItems.size()) {
            ScrollItem item = scrollItems.get(carouselIndex);
            ImageLoadUtils.loadWithDefaultPlaceholder(getActivity(), item.getSignAvatar(), carouselAvatarIv);
            // The item text is rendered through HtmlUtils, so markup in it shows as styled text.
            carouselTextTv.setText(HtmlUtils.toSpanned(item.getSignText()));
        }
    }

    /**
     * Shows a loading dialog and posts the sign-in; both callbacks dismiss the dialog before doing
     * anything else.
     */
    private void signIn() {
        LoadingDialogUtils.showLoading(getActivity());
        new SignApi().requestSignIn(new ResultCallback<String>() {
            @Override
            public void onSuccess(String string) {
                LoadingDialogUtils.dismissLoading();
                String message = ResponseParser.getMessage(string);
                // On success the body supplies the remark, award and extra award; org.json
                // optString returns an empty string for a missing key, so the dialog still opens
                // with those parts blank.
                if (ResponseParser.isSuccess(string)) {
                    JSONObject data = ResponseParser.parseBody(string);
                    String siginremark = data.optString("siginremark");
                    String award = data.optString("award");
                    String addaward = data.optString("addaward");
                    showSignSuccess(siginremark, award, addaward);
                } else if (!"10035".equals(ResponseParser.getCode(string))) {
                    showMessageToast(string);
                }
                // These reloads run after every sign-in outcome, so the calendar, rewards and
                // carousel follow the server state whether or not this sign-in counted.
                loadSignedDays();
                loadRewards();
                loadScrollItems();
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                LoadingDialogUtils.dismissLoading();
                showToast(ErrorMessages.describe(t));

                // Same three reloads as on success, so a sign-in error still fills the page from
                // the other endpoints.
                loadSignedDays();
                loadRewards();
                loadScrollItems();
            }
        });
    }

    /**
     * Fetches this month's sign-in record: the total goes into totalSignTv and each entry becomes
     * a scheme mark on the calendar.
     */
    private void loadSignedDays() {
        new SignApi().requestCheckSign(new ResultCallback<String>() {
            @Override
            public void onSuccess(String string) {
                if (ResponseParser.isSuccess(string)) {
                    JSONObject data = ResponseParser.parseBody(string);
                    String signtotal = data.optString("signtotal");
                    // Reads as "signed in N days in total this month"; a missing signtotal leaves
                    // N blank.
                    totalSignTv.setText("本月已累计签到" + signtotal + "天");
                    Type type = new TypeToken<List<SignInfo>>(){}.getType();
                    List<SignInfo> signInfoList = ResponseParser.parseList(data.optString("signinfo"), type);
                    // An empty or missing list skips setSchemeDate, so any marks already on the
                    // calendar stay as they are.
                    if (signInfoList != null && signInfoList.size() > 0) {
                        // Marks go into the year and month the calendar view reports as current;
                        // only the day number comes from each entry.
                        int year = calendarView.getCurYear();
                        int month = calendarView.getCurMonth();
                        Map<String, Calendar> map = new HashMap<>();
                        for (int i = 0; i < signInfoList.size(); i++) {
                            SignInfo signInfo = signInfoList.get(i);
                            // The extra award becomes the scheme text, which decides how the day
                            // is drawn; appending an empty string converts it to text whatever its
                            // type.
                            String addaward = signInfo.getAddaward() + "";
                            // Keyed by the entry's string form, so each day holds one entry; a
                            // repeated day replaces the earlier one in the HashMap.
                            map.put(getSchemeCalendar(year, month, signInfo.getDays(), 0xFFFF6600, addaward).toString(),
                                    getSchemeCalendar(year, month, signInfo.getDays(), 0xFFFF6600, addaward));
                        }
                        calendarView.setSchemeDate(map);
                    }
                } else {
                    // A non-success response is shown as a toast, and the calendar is left
                    // untouched.
                    showMessageToast(string);
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                showToast(ErrorMessages.describe(t));
            }
        });
    }

    /**
     * Builds a new adapter from the response's data field on every successful load.
     */
    private void loadRewards() {
        new SignApi().requestSignList(new ResultCallback<String>() {
            @Override
            public void onSuccess(String string) {
                if (ResponseParser.isSuccess(string)) {
                    JSONObject object = ResponseParser.parseObject(string);
                    Type type = new TypeToken<List<SignRewardInfo>>(){}.getType();
                    List<SignRewardInfo> list = ResponseParser.parseList(object.optString("data"), type);
                    // An empty or missing list returns early, so any adapter already set stays in
                    // place.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    SignRewardAdapter adapter = new SignRewardAdapter(getActivity(), list);
                    signListView.setAdapter(adapter);
                } else {
                    showMessageToast(string);
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {
                showExceptionToast(t);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.sign_layout;
    }

    @Override
    public void a(int year) {

    }

    @Override
    public void a(Calendar calendar, boolean isClick) {
    }

    // Days outside the current month are intercepted
    @Override
    public boolean a(Calendar calendar) {
        // Read on each call, so the check follows the device clock at the moment the calendar
        // asks.
        java.util.Calendar currentCal = java.util.Calendar.getInstance();
        // java.util.Calendar.MONTH counts from 0, so +1 matches the 1-based month of the calendar
        // view: March is 2 there and 3 here. The year is compared too.
        return calendar.getYear() != currentCal.get(java.util.Calendar.YEAR)
                || (calendar.getMonth() != (currentCal.get(java.util.Calendar.MONTH) + 1));
    }

    /**
     * Binds every view field. The callbacks started from initListeners use these fields, so this
     * must have run before them.
     */
    @Override
    public void initView() {
        calendarView = findViewById(R.id.calendarView);
        calendarLayout = findViewById(R.id.calendarLayout);
        arrowLayout = findViewById(R.id.arrow_layout);
        arrowIv = findViewById(R.id.arrow_iv);
        totalSignTv = findViewById(R.id.total_sign_tv);
        currentDateTv = findViewById(R.id.current_date_tv);
        signListView = findViewById(R.id.my_list_view);
        carouselLayout = findViewById(R.id.sign_carousel_layout);
        carouselAvatarIv = findViewById(R.id.carousel_avatar_iv);
        carouselTextTv = findViewById(R.id.carousel_text);
        rightTv = findViewById(R.id.right_tv);
        // Turns the right-hand text into the reward-rules entry; its click listener opens the
        // page.
        rightTv.setText("奖励规则");
        rightTv.setVisibility(View.VISIBLE);

        // Starts invisible and appears only once loadScrollItems has items and the fade-in runs.
        carouselLayout.setAlpha(0.0f);
        // A RecyclerView lays out nothing without a layout manager, so this must be set before
        // loadRewards attaches an adapter.
        signListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void b(Calendar calendar) {

    }

    @Override
    public void b(Calendar calendar, boolean isClick) {

    }

    /**
     * Wires the calendar callbacks and click handlers, shows the current year and month, and ends
     * by starting the sign-in request.
     */
    @Override
    public void initListeners() {
        calendarView.setOnYearChangeListener(this);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnCalendarInterceptListener(this);

        arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow rotation follows the branch taken: 0 degrees after e(), 180 after d().
                if (calendarLayout.c()) {
                    calendarLayout.e();
                    arrowIv.setRotation(0);
                } else {
                    calendarLayout.d();
                    arrowIv.setRotation(180);
                }
            }
        });

        totalSignTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fixed hint about the 7, 14 and 21 day and full-month bonuses; no server data
                // is read.
                showToast("本月累计签到7天，14天，21天可获得额外奖励，满一个月奖励更丰富");
            }
        });

        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules page by relative path, with user parameters appended by
                // UrlBuilder and routed through SchemeRouter.
                SchemeRouter.handleUrl(getActivity(), UrlBuilder.appendUserParams("rule/sigin.html"));
            }
        });

        int year = calendarView.getCurYear();
        int month = calendarView.getCurMonth();
        // The calendar view's month is 1-based, so a month value of 3 displays as the year
        // followed by 年3月.
        currentDateTv.setText(year + "年" + month + "月");
        Map<String, Calendar> map = new HashMap<>();
        // Starts with an empty scheme map, so no day is marked until loadSignedDays fills it.
        calendarView.setSchemeDate(map);

        // Starts the request chain; within this class the three loads run only from signIn's
        // callbacks.
        signIn();
    }

    @Override
    public String getTitleText() {
        return "签到";
    }

    /**
     * Replaces scrollItems with the server list and starts the carousel. Failures and non-success
     * responses are passed over, leaving the carousel as it was.
     */
    public void loadScrollItems() {
        new SignApi().requestScrollItems(new ResultCallback<String>() {
            @Override
            public void onSuccess(String string) {
                if (ResponseParser.isSuccess(string)) {
                    JSONObject object = ResponseParser.parseObject(string);
                    Type type = new TypeToken<List<ScrollItem>>(){}.getType();
                    List<ScrollItem> list = ResponseParser.parseList(object.optString("data"), type);
                    // Only a non-empty list replaces the items, so a blank response keeps the
                    // previous carousel content.
                    if (!(list == null || list.size() <= 0)) {
                        scrollItems.clear();
                        scrollItems.addAll(list);
                        fadeInCarousel(carouselLayout);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, boolean isOnCallback) {

            }
        });
    }
}
