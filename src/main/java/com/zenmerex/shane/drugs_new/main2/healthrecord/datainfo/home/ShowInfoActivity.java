/*
 * Shows a user's blood pressure, blood glucose and blood oxygen records in three tabs and lets the
 * user limit all three to a date-time range. onCreate builds the toolbar, a floating date button,
 * the tab pager with its three info fragments and a transparent drawer, then loads the user's
 * reminder text file. The date button opens a dialog whose two fields are filled through date and
 * time pickers. Those pickers write into two Calendar objects that the dialog's confirm button
 * later formats and passes to every fragment, or clears with null. Reminder entries are sorted by
 * date, written back to the file and listed in the end-side drawer, and delete requests from the
 * list fragments are forwarded to the matching info fragment.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.home;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.listviewactivity.DrugListAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.MovableFloatingActionButton;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.NoScrollViewPager;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.InfoPagerAdapter;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list.BpmInfoFragment;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list.BpmListFragment;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.chart.GlsInfoFragment;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.chart.GlsListFragment;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.po.PoInfoFragment;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.po.PoListFragment;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;
import com.google.android.material.tabs.TabLayout;

import app.ads.DataBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ShowInfoActivity extends AppCompatActivity implements BpmListFragment.OnBpmListFragmentListener, GlsListFragment.GlsListListener, PoListFragment.OnPoListFragmentListener {
    /**
     * Static, so the last selected tab index outlives this activity instance and is readable by
     * other classes; only the page-change listener below updates it.
     */
    public static int currentPageIndex = 0;

    private Toolbar toolbar;
    private MovableFloatingActionButton dateFab;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private InfoPagerAdapter pagerAdapter;
    private BpmInfoFragment bpmFragment;
    private GlsInfoFragment glsFragment;
    private PoInfoFragment poFragment;

    /**
     * Copied from HealthRecordActivity.userName in onCreate; used as a folder name, a file-name
     * prefix and a preference key prefix.
     */
    private String username = "";
    private String imagesDir = "";
    private String smallImagesDir = "";
    private String alarmSmallImagesDir = "";

    private File alarmFile;
    /**
     * Reminder entries after sorting, one per "\nNextItem\n"-separated block; assigned only when
     * the reminder file has text, so it stays null otherwise.
     */
    private String entries[];
    /**
     * Holds the positions 0 to n-1 of the n entries; cleared and refilled on each load.
     */
    private ArrayList<Integer> entryIndices=new ArrayList<>();

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_info);

        // Must be set before loadReminderFile, which builds every path from it.
        username=HealthRecordActivity.userName;
        initViews();
        // Must run before loadReminderFile, which opens or locks drawerLayout depending on the
        // reminder file.
        setupDrawerScrim();
        loadReminderFile();
    }

    private void initViews()
    {
        toolbar=findViewById(R.id.toolbar_actionbar);

        // A layout without this toolbar gets no action bar and no up arrow.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        dateFab = findViewById(R.id.fab_date);
        dateFab.setOnClickListener(view -> {
            showDateSearchDialog();
        });

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Reuse fragments already registered under their tags
        bpmFragment = (BpmInfoFragment)fragmentManager.findFragmentByTag("bpm");
        if (bpmFragment == null) {
            bpmFragment = new BpmInfoFragment();
        }

        glsFragment = (GlsInfoFragment)fragmentManager.findFragmentByTag("gls");
        if (glsFragment == null) {
            glsFragment = new GlsInfoFragment();
        }

        poFragment = (PoInfoFragment)fragmentManager.findFragmentByTag("po");
        if (poFragment == null) {
            poFragment = new PoInfoFragment();
        }

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPageIndex = i;
                Log.d("ShowInfoActivity", "onPageSelected:" + i);
            }
        });
        // The listener is attached before the adapter is set, so page changes from the start are
        // recorded.
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Tab labels come from the titles given to the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager(androidx.viewpager.widget.ViewPager pager)
    {
        // Page order is fixed: 0 blood pressure, 1 glucose, 2 oxygen, which is the index
        // currentPageIndex reports.
        pagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(bpmFragment, "血壓資料");
        pagerAdapter.addFragment(glsFragment, "血糖資料");
        pagerAdapter.addFragment(poFragment, "血氧資料");
        pager.setAdapter(pagerAdapter);
    }

    private void showDateSearchDialog()
    {
        // On API 21 and above the dialog uses the app's dialog style; 0 leaves the builder's
        // default theme.
        int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.AppTheme_DialogTheme:0;
        AlertDialog.Builder builder=new AlertDialog.Builder(this,theme);
        View view=getLayoutInflater().inflate(R.layout.dialog_data_search,null);
        final EditText startTime=view.findViewById(R.id.start_time);
        final EditText endTime=view.findViewById(R.id.end_time);

        // The click listener and the positive button share startC,
        // so the picker's changes are what the button formats. Both calendars start at the current
        // moment.
        final Calendar startC=Calendar.getInstance();
        // These snapshot values only seed the pickers' initial date and time; later picker choices
        // change startC but not these ints.
        final int sy  = startC.get(Calendar.YEAR);
        final int sm  = startC.get(Calendar.MONTH);
        final int sd  = startC.get(Calendar.DAY_OF_MONTH);
        final int sh = startC.get(Calendar.HOUR_OF_DAY);
        final int smi = startC.get(Calendar.MINUTE);
        startTime.setOnClickListener(
                new StartTimeClickListener(this, startC, startTime, sh, smi, sy, sm, sd));

        final Calendar endC=Calendar.getInstance();
        final int ey  = endC.get(Calendar.YEAR);
        final int em  = endC.get(Calendar.MONTH);
        final int ed  = endC.get(Calendar.DAY_OF_MONTH);
        final int eh = endC.get(Calendar.HOUR_OF_DAY);
        final int emi = endC.get(Calendar.MINUTE);

        endTime.setOnClickListener(
                new EndTimeClickListener(this, endC, endTime, eh, emi, ey, em, ed));

        // Confirming applies the range to all three fragments at once, whichever tab is showing.
        builder.setView(view)
                .setPositiveButton("確定",(dialog, which) ->
                {
                    view.setFocusable(false);
                    // Both fields need text; if either is empty the else branch clears the range
                    // on all three fragments rather than using one end.
                    if(!startTime.getText().toString().isEmpty() && !endTime.getText().toString().isEmpty())
                    {
                        try
                        {
                            // R.string.sql_times is a format string applied to each Calendar, so
                            // the same resource formats both ends of the range.
                            bpmFragment.setDateRange(getString(R.string.sql_times,startC),getString(R.string.sql_times,endC));
                            glsFragment.setDateRange(getString(R.string.sql_times,startC),getString(R.string.sql_times,endC));
                            poFragment.setDateRange(getString(R.string.sql_times,startC),getString(R.string.sql_times,endC));
                        }
                        catch(Exception e)
                        {
                            // Exceptions are only logged, so a fragment that throws leaves the
                            // fragments after it in this block without the new range.
                            Log.e("ShowInfoActivity","Oops, exception caught in "+e.getStackTrace()[0].getMethodName()+": "+e.getMessage());
                        }
                    }
                    else
                    {
                        try
                        {
                            bpmFragment.setDateRange(null, null);
                            glsFragment.setDateRange(null, null);
                            poFragment.setDateRange(null, null);
                        }
                        catch(Exception e)
                        {
                            Log.e("ShowInfoActivity","Oops, exception caught in "+e.getStackTrace()[0].getMethodName()+": "+e.getMessage());
                        }
                    }
                })
                .setNegativeButton("取消",(dialog, which) ->
                {

                });
        AlertDialog ad=builder.create();
        // Together these let the back key dismiss the dialog while a tap outside it does not.
        ad.setCancelable(true);
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    /**
     * Writes the chosen date and time into c and shows it in sTime through
     * R.string.datasearch_times; h, m, y, mo and dd only set the pickers' starting values.
     */
    public void showStartDateTimePicker(final Calendar c,final EditText sTime,final int h, final int m, final int y, final int mo, final int dd, View view)
    {
        DatePickerDialog datepicker;
        // On API 21 and above picking is sequential: choosing a date opens the time picker, and
        // nothing is written into c until a time is chosen, so cancelling the time step leaves c
        // and the field as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // DatePicker months are 0-based like Calendar.MONTH, so month is stored without
            // conversion; e.g. picking March gives month 2.
            datepicker = new DatePickerDialog(this,Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.DatePickerDialogTheme:0, (dview, year, month, day) ->
            {
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.DatePickerDialogTheme:0, (timeView, hm, mm) ->
                {
                    c.set(Calendar.HOUR_OF_DAY,hm);
                    c.set(Calendar.MINUTE,mm);
                    // Seconds are zeroed so the formatted time starts on a whole minute.
                    c.set(Calendar.SECOND,0);

                    c.set(Calendar.YEAR,year);
                    c.set(Calendar.MONTH,month);
                    c.set(Calendar.DATE,day);

                    sTime.setText(this.getString(R.string.datasearch_times, c));
                }, h, m, false);
                timePickerDialog.show();
            }, y,mo,dd);
        } else {
            // Below API 21 the time picker and date picker are shown together, date on top; each
            // callback sets only its own fields and refreshes the text, so choosing either one
            // alone updates the field. The theme ternaries in this branch always give 0.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this,Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.DatePickerDialogTheme:0, (dview, hm, mm) ->
            {
                c.set(Calendar.HOUR_OF_DAY,hm);
                c.set(Calendar.MINUTE,mm);
                c.set(Calendar.SECOND,0);

                sTime.setText(this.getString(R.string.datasearch_times, c));
            }, h, m, false);
            timePickerDialog.show();

            datepicker = new DatePickerDialog(this,Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.DatePickerDialogTheme:0, (dview, year, month, day) ->
            {
                c.set(Calendar.YEAR,year);
                c.set(Calendar.MONTH,month);
                c.set(Calendar.DATE,day);
                sTime.setText(this.getString(R.string.datasearch_times, c));

            }, y,mo,dd);
        }
        // On the API 21 path this date picker is the only dialog shown directly; the time picker
        // follows from its callback.
        datepicker.show();
    }

    /**
     * Same flow as showStartDateTimePicker, applied to the end Calendar and end field.
     */
    public void showEndDateTimePicker(final Calendar c,final EditText eTime,final int h, final int m, final int y, final int mo, final int dd, View view)
    {
        DatePickerDialog datepicker;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            datepicker = new DatePickerDialog(this,Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.DatePickerDialogTheme:0, (dview, year, month, day) ->
            {
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.DatePickerDialogTheme:0, (timeView, hm, mm) ->
                {
                    c.set(Calendar.HOUR_OF_DAY,hm);
                    c.set(Calendar.MINUTE,mm);
                    c.set(Calendar.SECOND,0);

                    c.set(Calendar.YEAR,year);
                    c.set(Calendar.MONTH,month);
                    c.set(Calendar.DATE,day);

                    eTime.setText(this.getString(R.string.datasearch_times,c));
                }, h, m, false);
                timePickerDialog.show();
            }, y,mo,dd);
        } else {
            TimePickerDialog timePickerDialog = new TimePickerDialog(this,Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.DatePickerDialogTheme:0, (dview, hm, mm) ->
            {
                c.set(Calendar.HOUR_OF_DAY,hm);
                c.set(Calendar.MINUTE,mm);
                c.set(Calendar.SECOND,0);

                eTime.setText(this.getString(R.string.datasearch_times,c));
            }, h, m, false);
            timePickerDialog.show();

            datepicker = new DatePickerDialog(this,Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?R.style.DatePickerDialogTheme:0, (dview, year, month, day) ->
            {
                c.set(Calendar.YEAR,year);
                c.set(Calendar.MONTH,month);
                c.set(Calendar.DATE,day);
                eTime.setText(this.getString(R.string.datasearch_times,c));

            }, y,mo,dd);
        }
        datepicker.show();
    }

    /**
     * Builds one map per entry for DrugListAdapter, which fills the drawer's history list.
     */
    private void populateHistoryList()
    {
        SharedPreferences preference=getSharedPreferences("Alarm",MODE_PRIVATE);
        ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
        ListView listView=findViewById(R.id.HistoryListView);

        for(int i=0;i<entries.length;i++)
        {
            // Example: a first line "a)b)pic.jpg" splits on ")" to the last piece "pic.jpg", then
            // on ".jpg" to "pic", and "pic.jpg" is looked up in alarmSmallImagesDir; split takes a
            // regex, so the dot in ".jpg" matches any character.
            String tmp=entries[i].split("\n")[0];
            String date=tmp.split("\\)")[tmp.split("\\)").length-1].split(".jpg")[0];
            tmp=date+".jpg";
            File img=new File(alarmSmallImagesDir,tmp);
            HashMap<String, String> map = new HashMap<>();
            map.put("filedata", img.toString());
            map.put("fileview", entries[i]);
            map.put("category","history");
            // Text size is per user from the "Alarm" preferences, "14" when unset.
            map.put("textsize",preference.getString(username+"TextSize","14"));
            map.put("username",username);
            mapList.add(map);
        }

        listView.setAdapter(new DrugListAdapter(this, mapList));
    }

    private void setupDrawerScrim() {
        drawerLayout = super.findViewById(R.id.drawer_layout);
        // A transparent scrim keeps the content behind an open drawer undimmed.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
    }

    /**
     * Ensures the three image folders exist, then rewrites the reminder file in sorted order and
     * shows its entries.
     */
    private void loadReminderFile() {
        imagesDir= DataBackup.basePath+getString(R.string.DataDirectory)+"/"+username+"/.Images";
        File tmp = new File(imagesDir);
        if (!tmp.exists()) {
            // mkdir creates only the last folder level, so the per-user folder must already exist;
            // its result is not checked.
            tmp.mkdir();
        }
        smallImagesDir=DataBackup.basePath+getString(R.string.DataDirectory)+"/"+username+"/.SmallImages";
        tmp=new File(smallImagesDir);
        if (!tmp.exists()) {
            tmp.mkdir();
        }
        alarmSmallImagesDir=DataBackup.basePath+getString(R.string.DataDirectory)+"/"+username+"/.ALARMSmallImages";
        tmp=new File(alarmSmallImagesDir);
        if (!tmp.exists()) {
            tmp.mkdir();
        }

        File traceFile=new File(DataBackup.basePath+getString(R.string.DataDirectory)+"/"+username+"/"+username+"的藥物歷程.txt");
        alarmFile =new File(DataBackup.basePath+getString(R.string.DataDirectory)+"/"+username+"/"+username+"的藥物提醒.txt");
        SharedPreferences preference=getSharedPreferences("Alarm",MODE_PRIVATE);

        // The file is read once for this empty check and again for the split.
        if(!DataBackup.readFileText(alarmFile).equals("")) {
            String[] text=DataBackup.readFileText(alarmFile).split("\nNextItem\n");
            String tmp_text=sortByDate(text);
            // The file is deleted and rewritten with the sorted text, then read back so entries
            // matches exactly what was stored.
            alarmFile.delete();
            DataBackup.appendText(alarmFile,tmp_text);
            tmp_text=DataBackup.readFileText(alarmFile);
            // split drops trailing empty strings, so the separator sortByDate adds after the last
            // entry produces no extra empty entry.
            entries=tmp_text.split("\nNextItem\n");
            entryIndices.clear();
            if(entries.length>0) {
                // The drawer opens at the end edge on each load that finds entries.
                drawerLayout.openDrawer(Gravity.END);
                for(int i=0;i<entries.length;i++)
                    entryIndices.add(i);
                populateHistoryList();
            }
        } else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    //排序(根據時間)
    public String sortByDate(String reminderTime[]) {
        // Each entry's fourth line (index 3) must hold a date written as year 年 month 月 day 日; a
        // missing line or non-numeric part throws, and the exception propagates to
        // loadReminderFile. Only year, month and day are compared, never the time of day.
        String tmp="";
        int year_i,month_i,day_i,year_j,month_j,day_j;

        for(int i=0;i<reminderTime.length;i++)
        {
            year_i=Integer.valueOf(reminderTime[i].split("\n")[3].split("年")[0]);
            month_i=Integer.valueOf(reminderTime[i].split("\n")[3].split("年")[1].split("月")[0]);
            day_i=Integer.valueOf(reminderTime[i].split("\n")[3].split("年")[1].split("月")[1].split("日")[0]);
            // For each i, every earlier j is compared with i's date, parsed once before this loop,
            // and the two entries are swapped when j's date is earlier. Example: [2020-1-1,
            // 2021-1-1]; at i=1, j=0, 2020 < 2021 so they swap to [2021-1-1, 2020-1-1], the newer
            // first.
            for(int j=0;j<i;j++)
            {
                year_j=Integer.valueOf(reminderTime[j].split("\n")[3].split("年")[0]);
                month_j=Integer.valueOf(reminderTime[j].split("\n")[3].split("年")[1].split("月")[0]);
                day_j=Integer.valueOf(reminderTime[j].split("\n")[3].split("年")[1].split("月")[1].split("日")[0]);
                if(year_j<year_i) {
                    tmp=reminderTime[i];
                    reminderTime[i]=reminderTime[j];
                    reminderTime[j]=tmp;
                } else if(year_j==year_i)
                {
                    if(month_j<month_i){
                        tmp=reminderTime[i];
                        reminderTime[i]=reminderTime[j];
                        reminderTime[j]=tmp;
                    } else if(month_j==month_i)
                    {
                        if(day_j<day_i){
                            tmp=reminderTime[i];
                            reminderTime[i]=reminderTime[j];
                            reminderTime[j]=tmp;
                        }
                    }
                }
            }
        }
        // tmp held the last swapped entry; it is reset so the output starts empty.
        tmp="";
        for(int i=0;i<reminderTime.length;i++)
        {
            // Every entry, the last included, is followed by the separator that loadReminderFile
            // splits on.
            tmp+=reminderTime[i]+"\nNextItem\n";
        }
        return tmp;
    }

    @Override
    public void onBpmDeleteRequested(String time) {
        // The list fragment's delete request, keyed by the record's time string, is handed to the
        // blood pressure info fragment.
        bpmFragment.deleteRecord(time);
    }

    @Override
    public void onGlsDeleteRequested(String time) {
        // Forwards the glucose list's delete request, keyed by time, to the glucose info fragment.
        glsFragment.deleteRecord(time);
    }

    @Override
    public void onPoDeleteRequested(String time) {
        // Forwards the oxygen list's delete request, keyed by time, to the oxygen info fragment.
        poFragment.deleteRecord(time);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return onOtherMenuItemSelected(id);
        }
    }

    /**
     * Hook for subclasses to handle other menu items; returning false reports the item as not
     * handled.
     */
    protected boolean onOtherMenuItemSelected(int id) {
        return false;
    }
}
