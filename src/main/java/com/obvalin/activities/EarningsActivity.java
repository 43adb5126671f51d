/*
 * Shows the user's earnings for one week as a seven-bar graph with totals, and lists that week's
 * tasks below it, loaded page by page from the weekly job report endpoint. getWeekData is the
 * single path to the server. Week loads (seven days) refresh the totals, bar labels, scale, month
 * and week labels and store the week's start date. Single-day loads (one day, after a bar is
 * tapped) only refill the task list. The task list object is shared with EarningAdapter, so every
 * load clears or appends to it in place and then notifies the adapter. The loading flag, offset
 * and numberOfDays are shared by the scroll pager, the bar taps and the week arrows, and while
 * loading is set those paths ignore new input.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.kwik.messenger.R;
import com.obvalin.adapter.EarningAdapter;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Restring;
import com.obvalin.model.earnings.Earnings;
import com.obvalin.model.earnings.WeekReport;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * <h> EarningsActivity </h>
 * <p>
 * This class is about the earnings of the user according to week day. and also earnings of
 * current week. it totals all the earnings of the user.
 * </p>
 **/
public class EarningsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Back row id, used as the case label for the back row in onClick.
     */
    private final int iBack = R.id.llBack;
    private EarningAdapter earningAdapter;
    /**
     * Handed to EarningAdapter as the same list object, so it must be cleared and refilled in
     * place, never reassigned, for notifyDataSetChanged to show the new rows.
     */
    private ArrayList<WeekTask> weekTaskList = new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout llBar0, llBar1, llBar2, llBar3, llBar4, llBar5, llBar6;
    private View vBar0, vBar1, vBar2, vBar3, vBar4, vBar5, vBar6;
    /**
     * Date labels of the seven bars, in bar order; index i matches entry i of the server's
     * week_report and bar view vBar i.
     */
    private ArrayList<TextView> barDateList;
    /**
     * Daily totals from the week response, in bar order; cleared before each week reload and read
     * by setValue to size the bars.
     */
    private ArrayList<Double> barValueList;
    private TextView tvBarDate0, tvBarDate1, tvBarDate2, tvBarDate3, tvBarDate4, tvBarDate5, tvBarDate6;
    private TextView tvBarValue0, tvBarValue1, tvBarValue2, tvBarValue3, tvBarValue4, tvBarValue5, tvBarValue6;
    private TextView tvBarRange1, tvBarRange2, tvBarRange3, tvBarRange4;
    private ImageView tvPreWeek;
    private ImageView tvNextWeek;
    private TextView tvCurrentWeek, tvTotalEarnings, tvIncentive, tvTotalPending, tvCurrentMonth;
    /**
     * One quarter of the graph's top value: the largest daily total rounded up to a multiple of
     * 100, divided by four, and raised to at least 5 by setRange. getHeight divides by four times
     * this value.
     */
    private double range;
    private CoordinatorLayout layoutEarnings;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * True while a request started by paging, a bar tap or a week arrow is in flight; those paths
     * ignore input while it is set, and both response callbacks reset it.
     */
    private boolean loading = false;
    /**
     * offset is the server paging cursor: 0 asks for the first page, each response stores the next
     * value, and -1 stops the scroll listener from asking for more. numberOfDays is 7 in week mode
     * and 1 after a bar is selected.
     */
    private int offset = 0, numberOfDays = 7;
    private ProgressBar progressBar;
    private FrameLayout frameNoTask;
    private ShimmerFrameLayout shimmerFrameLayout;
    private ShimmerFrameLayout shimmerFrameLayoutRecycle;
    /**
     * currentMondayDate holds the start date of the last seven-day load and stays empty until the
     * first such response; currentSelectedDate holds the day last computed by getSelectedDate,
     * which is used to page a single day.
     */
    private String currentMondayDate = "", currentSelectedDate = "";
    private List<WeekReport> weekReportList;
    private AppBarLayout appBarLayout;


    /**
     * Views, graph colours and tags are set up before anything reads them, since initBarUi and
     * setViewTags use fields that initId finds; the first week load starts only after the list and
     * listeners are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obvalin.R.layout.activity_earnings);
        LinearLayout llBack = findViewById(R.id.llBack);
        initId();
        initBarUi();
        setViewTags();
        recyclerView = findViewById(com.obvalin.R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        // The adapter gets weekTaskList itself, so later adds to and clears of that field are what
        // it displays.
        earningAdapter = new EarningAdapter(this, weekTaskList);
        recyclerView.setAdapter(earningAdapter);
        // Loads the next page when the user scrolls down and the last item is in view. Example: 5
        // children on screen, first visible position 15 and 20 items in total give 5 + 15 >= 20,
        // so a request is made unless one is in flight or offset is -1.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Log.v("...", "Last Item Wow !");
                //check for scroll down
                if (dy > 0) {
                    visibleItemCount = manager.getChildCount();
                    totalItemCount = manager.getItemCount();
                    pastVisiblesItems = manager.findFirstVisibleItemPosition();
                    if (!loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (offset != -1) {
                                // Set before the request so further scroll events during the same
                                // fling do not send duplicate page requests.
                                loading = true;
                                progressBar.setVisibility(View.VISIBLE);
                                // In single-day mode the next page is for the selected day;
                                // otherwise it is for the stored week. Passing 0 keeps setValue
                                // from re-animating the bars for a further page.
                                if (numberOfDays == 1 && !currentSelectedDate.isEmpty()) {
                                    getWeekData(currentSelectedDate, numberOfDays, 0);
                                } else {
                                    getWeekData(currentMondayDate, numberOfDays, 0);
                                }
                            }
                        }
                    }
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.e("onOffsetChanged: ", Math.abs(verticalOffset) + "");
                // The absolute offset equals the total scroll range only when the app bar is fully
                // collapsed; with no tasks to scroll, the bar is expanded again so the graph does
                // not stay hidden.
                if ((Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange()) == 0) {
                    if (weekTaskList != null && weekTaskList.isEmpty()) {
                        appBarLayout.setExpanded(true);
                    }
                }
            }
        });

        frameNoTask = findViewById(com.obvalin.R.id.frameNoTask);
        ((TextView) findViewById(R.id.tvNoTaskMessage)).setText(Restring.getString(this, com.obvalin.R.string.no_earnings_message));
        // Until the first response arrives, the shimmer placeholder is shown, the earnings content
        // is hidden and the bars are at zero height, so nothing stale shows before the animation.
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        layoutEarnings.setVisibility(View.GONE);
        clearHeight();
        numberOfDays = 7;
        String todaysDate = DateUtils.getInstance().getTodaysDate();
        String monday = DateUtils.getInstance().getMondayDate(todaysDate);
        // The first request covers seven days from this week's Monday with updateGraphUi 1, so the
        // success callback both fills the graph and sets currentMondayDate.
        getWeekData(monday, numberOfDays, 1);
        setStrings();

        // The activity handles clicks for the back row, both week arrows and the seven bar rows;
        // the rows, not the bar views, receive the taps.
        Utils.setOnClickListener(this, llBack, tvPreWeek, tvNextWeek, llBar0, llBar1, llBar2, llBar3, llBar4, llBar5, llBar6);
    }

    /**
     * This method sets strings to the views.
     */
    private void setStrings() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvTotal = findViewById(com.obvalin.R.id.tvTotalPayout);
        TextView tvAllClear = findViewById(com.obvalin.R.id.tvAllClear);
        tvTitle.setText(Restring.getString(this, com.obvalin.R.string.earnings));
        tvTotal.setText(Restring.getString(this, com.obvalin.R.string.total_payout));
        tvAllClear.setText(Restring.getString(this, com.obvalin.R.string.all_clear));
    }


    /**
     * This method initializes the variable with id's.
     */
    private void initId() {
        shimmerFrameLayoutRecycle = findViewById(com.obvalin.R.id.shimmer_view_container_recycler);
        // barDateList is filled below in bar order 0 to 6, and the response loop indexes into it
        // in that order; barValueList starts empty.
        barDateList = new ArrayList<>();
        barValueList = new ArrayList<>();
        layoutEarnings = findViewById(com.obvalin.R.id.coordinator_layout_earnings);
        vBar0 = findViewById(com.obvalin.R.id.vBar0);
        vBar1 = findViewById(com.obvalin.R.id.vBar1);
        vBar2 = findViewById(com.obvalin.R.id.vBar2);
        vBar3 = findViewById(com.obvalin.R.id.vBar3);
        vBar4 = findViewById(com.obvalin.R.id.vBar4);
        vBar5 = findViewById(com.obvalin.R.id.vBar5);
        vBar6 = findViewById(com.obvalin.R.id.vBar6);
        appBarLayout = findViewById(com.obvalin.R.id.app_bar);
        llBar0 = findViewById(com.obvalin.R.id.llBar0);
        llBar1 = findViewById(com.obvalin.R.id.llBar1);
        llBar2 = findViewById(com.obvalin.R.id.llBar2);
        llBar3 = findViewById(com.obvalin.R.id.llBar3);
        llBar4 = findViewById(com.obvalin.R.id.llBar4);
        llBar5 = findViewById(com.obvalin.R.id.llBar5);
        llBar6 = findViewById(com.obvalin.R.id.llBar6);

        tvCurrentMonth = findViewById(com.obvalin.R.id.tvCurrentMonth);
        tvBarDate0 = findViewById(com.obvalin.R.id.tvBarDate0);
        tvBarDate1 = findViewById(com.obvalin.R.id.tvBarDate1);
        tvBarDate2 = findViewById(com.obvalin.R.id.tvBarDate2);
        tvBarDate3 = findViewById(com.obvalin.R.id.tvBarDate3);
        tvBarDate4 = findViewById(com.obvalin.R.id.tvBarDate4);
        tvBarDate5 = findViewById(com.obvalin.R.id.tvBarDate5);
        tvBarDate6 = findViewById(com.obvalin.R.id.tvBarDate6);
        barDateList.add(tvBarDate0);
        barDateList.add(tvBarDate1);
        barDateList.add(tvBarDate2);
        barDateList.add(tvBarDate3);
        barDateList.add(tvBarDate4);
        barDateList.add(tvBarDate5);
        barDateList.add(tvBarDate6);
        tvBarValue0 = findViewById(com.obvalin.R.id.tvBarValue0);
        tvBarValue1 = findViewById(com.obvalin.R.id.tvBarValue1);
        tvBarValue2 = findViewById(com.obvalin.R.id.tvBarValue2);
        tvBarValue3 = findViewById(com.obvalin.R.id.tvBarValue3);
        tvBarValue4 = findViewById(com.obvalin.R.id.tvBarValue4);
        tvBarValue5 = findViewById(com.obvalin.R.id.tvBarValue5);
        tvBarValue6 = findViewById(com.obvalin.R.id.tvBarValue6);

        tvBarRange1 = findViewById(com.obvalin.R.id.tvBarRange1);
        tvBarRange2 = findViewById(com.obvalin.R.id.tvBarRange2);
        tvBarRange3 = findViewById(com.obvalin.R.id.tvBarRange3);
        tvBarRange4 = findViewById(com.obvalin.R.id.tvBarRange4);

        tvPreWeek = findViewById(com.obvalin.R.id.tvPreWeek);
        tvCurrentWeek = findViewById(com.obvalin.R.id.tvCurrentWeek);
        tvNextWeek = findViewById(com.obvalin.R.id.tvNextWeek);

        tvTotalEarnings = findViewById(com.obvalin.R.id.tvTotalEarnings);
        tvIncentive = findViewById(com.obvalin.R.id.tvIncentive);
        tvTotalPending = findViewById(com.obvalin.R.id.tvTotalPending);

        progressBar = findViewById(com.obvalin.R.id.progressBar);
        shimmerFrameLayout = findViewById(com.obvalin.R.id.shimmer_view_container);
    }

    /**
     * This method initializes the graph look.
     */
    private void initBarUi() {
        // Restores the unselected look: every bar gets the graph colour and every date label is
        // faded. Called on start and before each week reload so a previous bar selection does not
        // carry over; it also restarts the list shimmer.
        int bar_graph_color = ContextCompat.getColor(this, com.obvalin.R.color.status_bar_color);
        int text_color_200 = ContextCompat.getColor(this, com.obvalin.R.color.black_50);
        vBar0.setBackgroundColor(bar_graph_color);
        vBar1.setBackgroundColor(bar_graph_color);
        vBar2.setBackgroundColor(bar_graph_color);
        vBar3.setBackgroundColor(bar_graph_color);
        vBar4.setBackgroundColor(bar_graph_color);
        vBar5.setBackgroundColor(bar_graph_color);
        vBar6.setBackgroundColor(bar_graph_color);
        tvBarDate0.setTextColor(text_color_200);
        tvBarDate1.setTextColor(text_color_200);
        tvBarDate2.setTextColor(text_color_200);
        tvBarDate3.setTextColor(text_color_200);
        tvBarDate4.setTextColor(text_color_200);
        tvBarDate5.setTextColor(text_color_200);
        tvBarDate6.setTextColor(text_color_200);
        shimmerFrameLayoutRecycle.startShimmer();
    }

    /**
     * This method sets tags to the view.
     */
    private void setViewTags() {
        // Tag 0 on a bar view means unselected, and this resets them all; updateList marks a
        // single bar with 1 after calling it. Each row's tag is its day position, 0 to 6 from the
        // week's start, which onSelectBar adds to currentMondayDate.
        vBar0.setTag(0);
        vBar1.setTag(0);
        vBar2.setTag(0);
        vBar3.setTag(0);
        vBar3.setTag(0);
        vBar4.setTag(0);
        vBar5.setTag(0);
        vBar6.setTag(0);
        vBar2.setTag(0);
        llBar0.setTag(0);
        llBar1.setTag(1);
        llBar2.setTag(2);
        llBar3.setTag(3);
        llBar4.setTag(4);
        llBar5.setTag(5);
        llBar6.setTag(6);
    }

    @Override
    public void onClick(View v) {
        // Every bar row passes its own bar view to updateList, where that bar's tag decides
        // whether the tap selects the day or returns to the full week.
        switch (v.getId()) {
            case iBack:
                performBackAction();
                break;

            //Will get the selected day's earnings.
            case com.obvalin.R.id.llBar0:
                updateList(vBar0);
                break;

            //Will get the selected day's earnings.
            case com.obvalin.R.id.llBar1:
                updateList(vBar1);
                break;

            //Will get the selected day's earnings.
            case com.obvalin.R.id.llBar2:
                updateList(vBar2);
                break;

            //Will get the selected day's earnings.
            case com.obvalin.R.id.llBar3:
                updateList(vBar3);
                break;

            //Will get the selected day's earnings.
            case com.obvalin.R.id.llBar4:
                updateList(vBar4);
                break;

            //Will get the selected day's earnings.
            case com.obvalin.R.id.llBar5:
                updateList(vBar5);
                break;

            //Will get the selected day's earnings.
            case com.obvalin.R.id.llBar6:
                updateList(vBar6);
                break;

            //Will clear the views and get the previous week earnings.
            case com.obvalin.R.id.tvPreWeek:
                // Moving to another week blocks bar taps, paging and week moves until the response
                // arrives. A tap while a request is in flight is ignored. It also restarts at the
                // first page and clears the scale and bar values so the new week's maximum is found
                // from zero.
                if (loading) break;
                loading = true;
                offset = 0;
                setViewTags();
                barValueList.clear();
                range = 0;
                clearHeight();
                numberOfDays = 7;
                initBarUi();
                appBarLayout.setExpanded(true);
                weekTaskList.clear();
                layoutEarnings.setVisibility(View.GONE);
                frameNoTask.setVisibility(View.GONE);
                shimmerFrameLayout.setVisibility(View.VISIBLE);
                // With no week loaded yet, the previous week is counted from the Monday of today's
                // week instead.
                if (!currentMondayDate.isEmpty())
                    getWeekData(DateUtils.getInstance().getPreSevenDate(currentMondayDate), numberOfDays, 1);
                else
                    getWeekData(DateUtils.getInstance().getPreSevenDate(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate())),
                            numberOfDays, 1);
                break;

            //Will clear the views and get the next week earnings.
            case com.obvalin.R.id.tvNextWeek:
                // Same reset as the previous-week arrow, but moving forward: the next week starts
                // from the date getPostSevenDate gives for the stored start, or for this week's
                // Monday when none is stored yet. Ignored while a request is in flight.
                if (loading) break;
                offset = 0;
                setViewTags();
                numberOfDays = 7;
                loading = true;
                barValueList.clear();
                range = 0;
                appBarLayout.setExpanded(true);
                initBarUi();
                clearHeight();
                weekTaskList.clear();
                frameNoTask.setVisibility(View.GONE);
                layoutEarnings.setVisibility(View.GONE);
                shimmerFrameLayout.setVisibility(View.VISIBLE);
                if (!currentMondayDate.isEmpty())
                    getWeekData(DateUtils.getInstance().getPostSevenDate(currentMondayDate), numberOfDays, 1);
                else
                    getWeekData(DateUtils.getInstance().getPostSevenDate(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate())),
                            numberOfDays, 1);

                break;

        }
    }

    /**
     * This method sets the week date and gets the data of the prescribed day.
     *
     * @param monday        Start date of the report.
     * @param numberOfDays  Number of days to fetch.
     * @param updateGraphUi To update graph with the selected day's earnings.
     */
    private void getWeekData(final String monday, final int numberOfDays, final int updateGraphUi) {
        // start_date is a week's start in week mode or the chosen day in single-day mode. offset
        // is read from the field at call time, so callers set it to 0 first to get the first page.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("start_date", monday)
                .add("offset", offset)
                .add("num_of_days", numberOfDays)
                .build();

        RestClient.getApiInterface(this).getWeeklyJobReport(Dependencies.getStringLocale(this),
                commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse response) {
                shimmerFrameLayout.setVisibility(View.GONE);
                Earnings earnings = response.toResponseModel(Earnings.class);
                // offset still holds the value sent with this request, because it is replaced only
                // after this check; totals and the pending amount are therefore written only for a
                // first page, and later pages leave them as they are.
                if (offset == 0) {
                    tvTotalEarnings.setText(getString(com.obvalin.R.string.currency_symbol) + earnings.getWeek_total());
                    tvIncentive.setText(getString(com.obvalin.R.string.currency_symbol) + String.valueOf(earnings.getWeek_incentives()));
                    // A positive pending amount is shown with a leading minus before the currency
                    // symbol; zero or negative amounts are shown as given.
                    if (earnings.getOverall_pending_amount() > 0)
                        tvTotalPending.setText("-" + getString(com.obvalin.R.string.currency_symbol) + String.valueOf(earnings.getOverall_pending_amount()));
                    else
                        tvTotalPending.setText(getString(com.obvalin.R.string.currency_symbol) + String.valueOf(earnings.getOverall_pending_amount()));
                }
                // The server's next cursor replaces the field; a value of -1 ends paging in the
                // scroll listener.
                offset = earnings.getOffset();
                // week_tasks arrives as groups of tasks, and each group's ends are marked for the
                // linking line. A group of one gets ONLY_TASK; in a longer group the first gets
                // FIRST_TASK, the last gets LAST_TASK, and those between keep the status they came
                // with. Example: a group of three becomes FIRST, unchanged, LAST. Tasks are
                // appended, so a later page extends the list.
                for (List<WeekTask> weekTasks : earnings.getWeek_tasks()) {
                    for (int i = 0; i < (weekTasks.size()); i++) {
                        if (weekTasks.size() == 1) {
                            weekTasks.get(i).setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        } else {
                            if (i == 0) {
                                weekTasks.get(i).setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                            } else if (i == weekTasks.size() - 1) {
                                weekTasks.get(i).setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                            }
                        }
                        weekTaskList.add(weekTasks.get(i));
                    }
                }
                // Only week loads update the graph header; single-day loads skip all of this, so
                // the graph, labels and currentMondayDate stay those of the shown week.
                if (numberOfDays == 7) {
                    // If the week's start and the later date from getPostSevenDate fall in
                    // different months, both month names are shown on two lines.
                    if (!DateUtils.getInstance().getMonthByDate(monday).equals(DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getPostSevenDate(monday))))
                        tvCurrentMonth.setText(DateUtils.getInstance().getMonthByDate(monday) + "/\n" + DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getPostSevenDate(monday)));
                    else
                        tvCurrentMonth.setText(DateUtils.getInstance().getMonthByDate(monday));
                    // week_report must hold exactly seven days: more would overrun barDateList,
                    // and fewer would fail on get(6) below. Each label is the day and the date on
                    // two lines with the first character bold, and the largest total is kept in
                    // range.
                    weekReportList = earnings.getWeek_report();
                    for (int i = 0; i < weekReportList.size(); i++) {
                        SpannableStringBuilder str = new SpannableStringBuilder(weekReportList.get(i).getDay() + "\n" + weekReportList.get(i).getDate());
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        barDateList.get(i).setText(str);
                        barValueList.add(weekReportList.get(i).getTotal());
                        if (range < barValueList.get(i))
                            range = barValueList.get(i);
                    }
                    // Scale rounding: the maximum is rounded, raised one unit at a time to the
                    // next multiple of 100, then split into four steps. Example: 237.4 becomes
                    // 237, then 300, then 75, so the axis reads 75, 150, 225, 300. A maximum of
                    // 400 stays 400 and gives 100; a week of zeros gives 0, which setRange raises
                    // to 5.
                    range = Math.round(range);
                    while (!((range % 100) == 0)) {
                        range = range + 1;
                    }
                    range = range / 4;
                    setRange(range);
                    // Week label: the first and seventh report dates, then the month and year of
                    // the later date from getPostSevenDate.
                    tvCurrentWeek.setText(weekReportList.get(0).getDate() + "-" + weekReportList.get(6).getDate() + " "
                            + DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getPostSevenDate(monday)) + " "
                            + DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getPostSevenDate(monday)));

                    if (weekTaskList.isEmpty()) {
                        frameNoTask.setVisibility(View.VISIBLE);
                        layoutEarnings.setVisibility(View.GONE);
                    } else {
                        frameNoTask.setVisibility(View.GONE);
                        layoutEarnings.setVisibility(View.VISIBLE);
                    }
                    int currentDay = DateUtils.getInstance().getCurrentDay();
                    String month = DateUtils.getInstance().getMonthForInt(DateUtils.getInstance().getCurrentMonth());
                    // Today's date is highlighted only when the shown week shares today's year and
                    // month (the week's Monday or the Monday after it). Otherwise the loop stops at
                    // the first bar and leaves the colours alone.
                    for (int i = 0; i < barDateList.size(); i++) {
                        // substring(2) drops the one-character day and the line break, leaving the
                        // date, so each label must start with a single-character day. A date equal
                        // to today's day of month, such as 14 on the 14th, turns black, and the
                        // rest are faded.
                        String date = barDateList.get(i).getText().toString().substring(2);
                        if (DateUtils.getInstance().getYearByDate(monday).equals(DateUtils.getInstance().getYearByDate(DateUtils.getInstance()
                                .getTodaysDate()))
                                || DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getPostSevenDate(monday))
                                .equals(DateUtils.getInstance().getYearByDate(DateUtils.getInstance()
                                        .getTodaysDate()))) {
                            if (month.contains(DateUtils.getInstance().getMonthByDate(monday))
                                    || month.contains(DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getPostSevenDate(monday)))) {
                                if (date.equals(String.valueOf(currentDay)))
                                    barDateList.get(i).setTextColor(ContextCompat.getColor(EarningsActivity.this, com.obvalin.R.color.black));
                                else
                                    barDateList.get(i).setTextColor(ContextCompat.getColor(EarningsActivity.this, com.obvalin.R.color.black_50));
                            } else
                                break;
                        } else {
                            break;
                        }
                    }
                    // Stored only after a week response, so the arrows, bar taps and paging all
                    // work from the week now on screen.
                    currentMondayDate = monday;
                }
                // Bars are animated only when the caller asked for it; paging and day loads leave
                // their heights alone.
                if (updateGraphUi == 1) {
                    setValue(barValueList);
                }
                // Ends the request: input is accepted again, cached row views are dropped before
                // the full refresh so rows are rebuilt for the new list, and the touch block set
                // by a bar tap is lifted.
                loading = false;
                progressBar.setVisibility(View.GONE);
                recyclerView.getRecycledViewPool().clear();
                earningAdapter.notifyDataSetChanged();
                shimmerFrameLayoutRecycle.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void failure(APIError error) {
                // On failure the request still ends. The empty message replaces the content, and
                // touches are unblocked, only when no tasks are loaded; rows from earlier pages
                // stay on screen.
                loading = false;
                progressBar.setVisibility(View.GONE);
                shimmerFrameLayout.setVisibility(View.GONE);
                if (weekTaskList.isEmpty()) {
                    frameNoTask.setVisibility(View.VISIBLE);
                    layoutEarnings.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    shimmerFrameLayoutRecycle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * This method makes the bar height 0.
     */
    private void clearHeight() {
        // Collapses every bar to zero height before a new week is drawn, so old bars do not show
        // while the new values load.
        vBar0.getLayoutParams().height = 0;
        vBar1.getLayoutParams().height = 0;
        vBar2.getLayoutParams().height = 0;
        vBar3.getLayoutParams().height = 0;
        vBar4.getLayoutParams().height = 0;
        vBar5.getLayoutParams().height = 0;
        vBar6.getLayoutParams().height = 0;
    }

    /**
     * This method checks whether the graph to be selected or deselected and make the changes to the view.
     *
     * @param view base view. bar graph.
     */
    private void updateList(View view) {
        // A tap during a request is ignored entirely. Selecting a day sets loading, and it stays
        // set until that day's response arrives.
        if (!loading) {
            loading = true;
            // A bar tag of 0 means not selected: select the bar (the others are deselected) and
            // fetch that day. Otherwise, deselect it, block touches and reload the whole week with
            // the graph.
            if ((int) view.getTag() == 0) {
                setBarUI(view);
                setViewTags();
                view.setTag(1);
            } else {
                // Deselecting returns to week mode with a fresh scale: the cursor, values and
                // range are reset so the reloaded week is measured from zero, as with the week
                // arrows.
                offset = 0;
                loading = true;
                barValueList.clear();
                range = 0;
                clearHeight();
                // Touches stay blocked until getWeekData's success, or its failure with an empty
                // list, clears this flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                view.setTag(0);
                numberOfDays = 7;
                initBarUi();
                weekTaskList.clear();
                if (!currentMondayDate.isEmpty())
                    getWeekData(currentMondayDate, numberOfDays, 1);
                else
                    getWeekData(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate()), numberOfDays, 1);
            }
        }
    }

    /**
     * This method sets the selected bar color and update the view value.
     *
     * @param view selected base view, bar graph.
     */
    private void setBarUI(View view) {
        // Greys every bar and date label, then onSelectBar colours only the chosen one and starts
        // that day's load.
        loading = true;
        int bar_not_selected_color = ContextCompat.getColor(this, com.obvalin.R.color.bar_graph_unselected_color);
        int text_200_Color = ContextCompat.getColor(this, com.obvalin.R.color.black_50);
        vBar0.setBackgroundColor(bar_not_selected_color);
        vBar1.setBackgroundColor(bar_not_selected_color);
        vBar2.setBackgroundColor(bar_not_selected_color);
        vBar3.setBackgroundColor(bar_not_selected_color);
        vBar4.setBackgroundColor(bar_not_selected_color);
        vBar5.setBackgroundColor(bar_not_selected_color);
        vBar6.setBackgroundColor(bar_not_selected_color);
        tvBarDate0.setTextColor(text_200_Color);
        tvBarDate1.setTextColor(text_200_Color);
        tvBarDate2.setTextColor(text_200_Color);
        tvBarDate3.setTextColor(text_200_Color);
        tvBarDate4.setTextColor(text_200_Color);
        tvBarDate5.setTextColor(text_200_Color);
        tvBarDate6.setTextColor(text_200_Color);
        onSelectBar(view);


    }

    /**
     * This method sets the graph UI to the selected color and gets the tagged position data.
     *
     * @param view bar graph.
     */
    private void onSelectBar(View view) {
        int bar_selected_color = ContextCompat.getColor(this, com.obvalin.R.color.action_bar_color);
        view.setBackgroundColor(bar_selected_color);
        // The bar's parent row carries the day-position tag, and its third child is taken as the
        // date label, so the layout must keep that child order.
        LinearLayout linearLayout = (LinearLayout) view.getParent();
        TextView tvDate = (TextView) linearLayout.getChildAt(2);
        tvDate.setTextColor(bar_selected_color);
        // A new day always starts at the first page, with the list emptied and the whole window
        // blocked from touches until the response arrives.
        offset = 0;
        shimmerFrameLayoutRecycle.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        weekTaskList.clear();
        if (!currentMondayDate.isEmpty()) {
            // Single-day mode: the chosen day is the stored week start plus the row tag, so tag 3
            // asks for three days after it; graph flag 0 keeps the week's bars as they are.
            numberOfDays = 1;
            getWeekData(getSelectedDate(currentMondayDate, (int) linearLayout.getTag()), numberOfDays, 0);
        } else {
            // With no week stored yet there is no start to count from, so this week is loaded in
            // week mode, still without updating the graph.
            numberOfDays = 7;
            getWeekData(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate()), numberOfDays, 0);
        }
    }

    /**
     * This method sets the result to the parent activity and exits from the activity.
     */
    private void performBackAction() {
        // Reports RESULT_OK to the caller whether or not anything changed, then calls
        // Transition.exit.
        setResult(Activity.RESULT_OK);
        Transition.exit(this);
    }

    /**
     * System back takes the same path as the on-screen back row.
     */
    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * This method takes the value of the particular bar and sets animation to it.
     *
     * @param barValueList value of the day.
     */
    private void setValue(ArrayList<Double> barValueList) {
        // Needs at least seven values; value i drives bar i and its value label, matching the
        // order in which the labels were filled.
        animate(barValueList.get(0), vBar0, tvBarValue0);
        animate(barValueList.get(1), vBar1, tvBarValue1);
        animate(barValueList.get(2), vBar2, tvBarValue2);
        animate(barValueList.get(3), vBar3, tvBarValue3);
        animate(barValueList.get(4), vBar4, tvBarValue4);
        animate(barValueList.get(5), vBar5, tvBarValue5);
        animate(barValueList.get(6), vBar6, tvBarValue6);
    }

    /**
     * This method sets the value and it's animation.
     *
     * @param target  value of the bar.
     * @param barView bar graph.
     * @param tvValue value of the bar graph.
     */
    private void animate(Double target, final View barView, TextView tvValue) {
        Log.i("target", "===" + (target));
        Log.i("target", "===" + getHeight(target));
        // A zero day hides its value text but keeps its space, so the row layout does not shift.
        if (target == 0) {
            tvValue.setVisibility(View.INVISIBLE);
        } else {
            tvValue.setVisibility(View.VISIBLE);
            tvValue.setText(String.valueOf(target));
        }
        // The animated height is capped at 142 dp, while getHeight maps the axis top to 147 dp.
        // Example: with range 75, a day of 300 gives 147 dp and is drawn at 142 dp.
        final int height = getHeight(target);
        ValueAnimator animator = ValueAnimator.ofInt(0, height > Utils.dpToPx(EarningsActivity.this, 142.0F) ?
                Utils.dpToPx(EarningsActivity.this, 142.0F) : height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setLayoutParams is called again on each frame so the changed height is laid out,
                // growing the bar from 0 to its target.
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
                layoutParams.height = val;
                barView.setLayoutParams(layoutParams);
            }
        });
        // Each bar waits 200 ms and then grows over 500 ms; setValue starts all seven in a row
        // with the same timing, so they rise together.
        animator.setStartDelay(200);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * This method makes value range for the bar graph.
     *
     * @param range maximum range of the bars.
     */
    private void setRange(double range) {
        // The step is at least 5, so an all-zero week still shows labels 5, 10, 15, 20, and
        // getHeight's divisor is not zero after this. The step that getWeekData computes is a
        // multiple of 25, so the truncation to int loses nothing.
        if (range < 5) {
            range = 5;
        }
        int r = Double.valueOf(range).intValue();
        tvBarRange1.setText(String.valueOf(r));
        tvBarRange2.setText(String.valueOf(r * 2));
        tvBarRange3.setText(String.valueOf(r * 3));
        tvBarRange4.setText(String.valueOf(r * 4));
        this.range = range;
    }

    /**
     * This method calculates the height of the bar according to maximum height.
     *
     * @param target value of the bar.
     * @return height of the bar.
     */
    private int getHeight(double target) {
        if (target > 0) {
            // The height in dp is the target divided by the axis top (four steps), times 147.
            // Example: range 75 and target 150 give 150 / 300 * 147 = 73.5 dp, which is then
            // converted to pixels. Zero or negative values give height 0.
            double totalheight = ((100.0 * target / (range * 4)) * 147) / 100;
            return Utils.dpToPx(this, totalheight);
        } else {
            return 0;
        }
    }

    /**
     * This method gets the selected day of the particular week.
     *
     * @param monday   monday date.
     * @param position selected position [i.e. user selected day].
     * @return selected date.
     */
    private String getSelectedDate(String monday, int position) {
        // Today's date is the result if currentMondayDate cannot be parsed with the pattern below.
        String selectedDateString = DateUtils.getInstance().getTodaysDate();
        try {
            // Both formats use the same pattern, so the week start must already be in this year,
            // month, day and 12-hour time form; Locale.ENGLISH keeps the AM/PM marker parsable in
            // any device language.
            SimpleDateFormat sdfWithTime = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            Date date = formatter.parse(monday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Adding days through Calendar rolls over month and year ends, so position 6 from a
            // late-month start lands in the next month.
            calendar.add(Calendar.DAY_OF_MONTH, position);
            selectedDateString = sdfWithTime.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stored so the scroll listener can page the same day later.
        currentSelectedDate = selectedDateString;
        return selectedDateString;
    }

}
