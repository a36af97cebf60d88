/*
 * Checks the stored-data screen as a whole: its lists, charts, pager, swipe-to-delete with undo,
 * date search and medicine drawer. Before each test, three readings per database are written for
 * one user out of time order. DataBackup.basePath is pointed at the app's external files
 * directory, so file reads and writes stay inside it. Screens are opened through the health-record
 * hub. Most steps are followed by idle, which advances the main looper's clock so that posted and
 * delayed work runs before anything is checked.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseDatabase;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenDatabase;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;

import app.ads.AdRotator;
import app.ads.DataBackup;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowInfoActivityTest {
    /**
     * The three times fall on consecutive days at 08:00, so sorting and day-bounded searches each
     * have one clear answer.
     */
    private static final String DAY1 = "2024/05/01 08:00:00", DAY2 = "2024/05/02 08:00:00", DAY3 = "2024/05/03 08:00:00";
    private BpDatabase bp;
    private GlucoseDatabase gls;
    private OxygenDatabase po;

    @Before
    public void readings() {
        Context context = RuntimeEnvironment.getApplication();
        DataBackup.basePath = context.getExternalFilesDir(null).getAbsolutePath();
        bp = new BpDatabase(context, "Amy");
        gls = new GlucoseDatabase(context, "Amy");
        po = new OxygenDatabase(context, "Amy");
        // The readings are inserted as DAY3, DAY1, DAY2, so the oldest-first order in the lists
        // has to come from the screen.
        for (String time : new String[]{DAY3, DAY1, DAY2}) {
            bp.insertRecord(time, 120, 80, 70, 0);
            gls.insertRecord(time, 0.001f, 0);
            po.insertRecord(time, 98, 70, 0);
        }
    }

    @After
    public void stopAds() {
        // This runs after every test, pass or fail, so AdRotator's thread is stopped before the
        // next test starts.
        AdRotator.stopThread();
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the screen the way HealthRecordActivity's "show data" button does for the user. */
    private static ShowInfoActivity open(String user) {
        return screen(user).get();
    }

    private static ActivityController<ShowInfoActivity> screen(String user) {
        // The user's folder under Drugs_Info is created before the hub opens. The drawer test
        // writes the medicine-reminder file into this same folder.
        new File(DataBackup.basePath + "/data/Drugs_Info/" + user).mkdirs();
        HealthRecordActivity home = Robolectric.buildActivity(HealthRecordActivity.class,
                new Intent().putExtra("UserName", user)).setup().get();
        home.findViewById(R.id.showData_btn).performClick();
        ActivityController<ShowInfoActivity> screen = Robolectric.buildActivity(ShowInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // 100 ms of looper time lets the screen's posted setup finish before callers read lists or
        // charts.
        idle(100);
        return screen;
    }

    /** Selects a tab of the given TabLayout and lets the pager settle. */
    private static void tab(ShowInfoActivity activity, int tabs, int index) {
        ((TabLayout) activity.findViewById(tabs)).getTabAt(index).select();
        // A full second covers the pager's page change before any view on the new page is looked
        // up.
        idle(1000);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> times(ShowInfoActivity activity, int list, int time) {
        RecyclerView view = activity.findViewById(list);
        RecyclerView.Adapter adapter = view.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position instead of reading laid-out
            // children, so every item is read even if it would be off screen. View type 0 is used
            // for all items.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(time)).getText().toString());
        }
        return out;
    }

    private static int chartPoints(ShowInfoActivity activity, int chart) {
        return ((LineChart) activity.findViewById(chart)).getData().getDataSetByIndex(0).getEntryCount();
    }

    /** Drags the first row from the right edge to the left, as a finger would. */
    private static void swipeFirstRowLeft(ShowInfoActivity activity, int list) {
        RecyclerView view = activity.findViewById(list);
        View row = view.findViewHolderForAdapterPosition(0).itemView;
        // For a width of 1000, the finger goes down at x 995 and eight moves of 100 each bring it
        // to 195. The up event comes at 995 - 800 = 195 after 270 ms, with the moves 30 ms apart.
        float y = row.getTop() + row.getHeight() / 2f, x = view.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x - i * view.getWidth() / 10f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 270, MotionEvent.ACTION_UP, x - view.getWidth() * 0.8f, y, 0));
        // The 1000 ms idle lets any work posted by the swipe run before the row is inspected.
        idle(1000);
    }

    @Test
    public void eachTabListsTheUsersReadingsOldestFirst() {
        ShowInfoActivity activity = open("Amy");
        List<String> all = Arrays.asList(DAY1, DAY2, DAY3);
        assertEquals(all, times(activity, R.id.bpm_recyclerview, R.id.bpm_item_time));
        assertEquals(3, chartPoints(activity, R.id.bpm_linechart));
        assertEquals(all, times(activity, R.id.gls_recyclerview, R.id.gls_item_time));
        tab(activity, R.id.tabs, 2);
        assertEquals(all, times(activity, R.id.po_recyclerview, R.id.po_item_time));
    }

    @Test
    public void theScreenIsRecreatedWithEachTabsChartAndListAttached() {
        ActivityController<ShowInfoActivity> screen = screen("Amy");
        tab(screen.get(), R.id.tabs, 1);  // the pages on both sides stay attached
        screen.recreate();
        // The recreated activity needs its own idle before its views are checked.
        idle(100);
        for (int view : new int[]{R.id.bpm_linechart, R.id.bpm_recyclerview, R.id.gls_linechart,
                R.id.gls_recyclerview, R.id.po_linechart, R.id.po_recyclerview})
            assertTrue(screen.get().findViewById(view).isShown());
    }

    @Test
    public void aSwipedRowOffersUndoAndOtherwiseLeavesTheDatabase() {
        ShowInfoActivity activity = open("Amy");
        int[][] pages = {{R.id.bpm_tabs, R.id.bpm_recyclerview, R.id.bpm_item_time, R.id.bpm_linechart},
                {R.id.gls_tabs, R.id.gls_recyclerview, R.id.gls_item_time, R.id.gls_linechart}};
        for (int p = 0; p < pages.length; p++) {
            int[] page = pages[p];
            // Page p of the outer tabs is selected first, then tab 1 of that page's inner tabs,
            // where the list being swiped is shown.
            tab(activity, R.id.tabs, p);
            tab(activity, page[0], 1);
            swipeFirstRowLeft(activity, page[1]);
            View row = ((RecyclerView) activity.findViewById(page[1])).findViewHolderForAdapterPosition(0).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.undo_button).getVisibility());
            row.findViewById(R.id.undo_button).performClick();
            // 4 s of looper time pass after undo, long enough for a removal to have happened had
            // undo not stopped it, and all three rows remain.
            idle(4000);
            assertEquals(Arrays.asList(DAY1, DAY2, DAY3), times(activity, page[1], page[2]));

            swipeFirstRowLeft(activity, page[1]);
            idle(4000);
            // Without undo, the oldest row, DAY1, is gone from both the list and the chart after
            // the same 4 s wait.
            assertEquals(Arrays.asList(DAY2, DAY3), times(activity, page[1], page[2]));
            assertEquals(2, chartPoints(activity, page[3]));
        }
        // The database checks come after both pages: one blood-pressure row is removed, and DAY1
        // is no longer the first glucose row.
        assertEquals(2, bp.queryAll().size());
        assertEquals(DAY2, gls.queryAll().get(0).getTime());

        // The oxygen list deletes at once, without undo.
        tab(activity, R.id.tabs, 2);
        tab(activity, R.id.po_tabs, 1);
        swipeFirstRowLeft(activity, R.id.po_recyclerview);
        // No wait is given beyond the swipe helper's own 1 s, yet the row and its database record
        // are already gone.
        assertEquals(Arrays.asList(DAY2, DAY3), times(activity, R.id.po_recyclerview, R.id.po_item_time));
        assertEquals(2, po.queryAll().size());
    }

    private static void pick(int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May, because DatePickerDialog counts months from 0.
        date.updateDate(2024, 4, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle lets the time picker open after the date is confirmed.
        idle(10);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    @Test
    public void theDateSearchLimitsAllThreeTabsAndAnEmptyFieldShowsAllAgain() {
        ShowInfoActivity activity = open("Amy");
        activity.findViewById(R.id.fab_date).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        TextView start = search.findViewById(R.id.start_time), end = search.findViewById(R.id.end_time);
        start.performClick();
        pick(2, 0, 0);
        end.performClick();
        pick(2, 23, 59);
        // The end field shows the picked day and time without seconds.
        assertEquals("2024/05/02 23:59", end.getText().toString());
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        List<String> day2 = Arrays.asList(DAY2);
        // A range of 2024/05/02 00:00 to 23:59 keeps only DAY2 in every tab, in the lists and the
        // chart alike.
        assertEquals(day2, times(activity, R.id.bpm_recyclerview, R.id.bpm_item_time));
        assertEquals(1, chartPoints(activity, R.id.bpm_linechart));
        assertEquals(day2, times(activity, R.id.gls_recyclerview, R.id.gls_item_time));
        tab(activity, R.id.tabs, 2);
        assertEquals(day2, times(activity, R.id.po_recyclerview, R.id.po_item_time));

        activity.findViewById(R.id.fab_date).performClick();
        search = ShadowAlertDialog.getLatestAlertDialog();
        search.findViewById(R.id.start_time).performClick();
        // This time only the start field is picked, from May 1, and with no end set all three
        // readings come back in each list.
        pick(1, 0, 0);
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(3, times(activity, R.id.po_recyclerview, R.id.po_item_time).size());
        assertEquals(3, times(activity, R.id.gls_recyclerview, R.id.gls_item_time).size());
    }

    @Test
    public void theDrawerListsTheUsersMedicinesNewestFirstAndIsLockedWithoutThem() {
        File folder = new File(DataBackup.basePath + "/data/Drugs_Info/Amy");
        folder.mkdirs();
        File reminders = new File(folder, "Amy的藥物提醒.txt");
        // Each entry is five lines ending with a blank one, and entries are separated by NextItem
        // lines. The entry dated earlier is written first.
        String older = "普拿疼(P1)P1.jpg\n早上，1天份\n自動， \n2024年5月1日\n \n";
        String newer = "胃藥(G2)G2.jpg\n晚上，2天份\n自動， \n2024年6月1日\n \n";
        DataBackup.appendText(reminders, older + "\nNextItem\n" + newer + "\nNextItem\n");
        ShowInfoActivity activity = open("Amy");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // With medicines on file, the drawer at the end edge opens by itself and lists both
        // entries.
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertEquals(2, ((ListView) activity.findViewById(R.id.HistoryListView)).getAdapter().getCount());
        // Opening the screen rewrites the file newest first, so the file now begins with the later
        // entry.
        assertTrue(DataBackup.readFileText(reminders).startsWith(newer));

        ShowInfoActivity empty = open("Bob");
        // A user with no reminder file gets the drawer locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) empty.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.END));
    }
}
