/*
 * Runs when the device finishes booting and, for each user listed in User.txt, refreshes that
 * user's timer file and matching medicine entries, then registers the alarms again. For each user,
 * initFiles sets the medFile and timeFile fields that updateTimer and AlarmScheduler.setAlarms
 * then read, so it must run first. updateTimer keeps the first twelve timer lines as they are and
 * rebuilds every later line. It recomputes each line's next slot, frequency, day and month
 * columns, through DrugAlarmScheduler for slot-marked timers and through computeAlarmTimes
 * otherwise. When a recomputed timer names a drug bag, the next-dose text of the matching medicine
 * entry is rewritten too.
 */
package com.zenmerex.shane.drugs_new.main1;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.zenmerex.shane.drugs_new.R;

import app.ads.DataBackup;
import app.ads.EventLogger;

import java.io.File;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class AlarmInitReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive call and used by initFiles to resolve string resources.
     */
    Context context;
    /**
     * User being handled in the boot loop, passed on to setAlarms and the event logger.
     */
    String currUser;

    /**
     * Per-user paths assigned by initFiles; after the loop they still point at the last user's
     * files.
     */
    File medFile;
    File timeFile;

    /**
     * Rewrites timeFile in full from values computed at the current time. medFile is rewritten
     * once per matching timer line, so later lines read the result of earlier ones.
     */
    private void updateTimer(File timeFile, File medFile) {
        boolean ifUpdateTimer;
        {
            StringBuilder timerList = new StringBuilder();
            String[] timerFileLine = DataBackup.readFileText(timeFile).split("\n");
            // The default file written by initFiles has exactly twelve lines, so only a file of
            // any other size is rewritten.
            ifUpdateTimer = timerFileLine.length != 12;  // 有 修改自動鬧鍾頻率

            if (ifUpdateTimer) {
                DrugAlarmScheduler scheduler = new DrugAlarmScheduler();
                for (int R = 0; R < timerFileLine.length; R++) {
                    // The first twelve lines, two flag lines and ten automatic slots, are copied
                    // unchanged; only later lines are recomputed.
                    if (R < 12) timerList.append(timerFileLine[R] + "\n");
                    else if (DrugAlarmScheduler.hasTimeSlotMarker(timerFileLine[R])) {
                        String[] colspan = timerFileLine[R].split("，");
                        // Column 1 holds slot names separated by 、, and their count is written
                        // back as column 15.
                        String[] mealTimesList = colspan[1].split("、");
                        int nextAlarmIndex = 0;
                        int dosage_num = 0, count = mealTimesList.length;
                        int timer_month = 0;
                        int tmp_later_hour = 0, tmp_later_minute = 0;

                        int[] mealTimesListInInt = scheduler.mapSlotsToMinutes(timerFileLine, mealTimesList);
                        // find the next alarm slot
                        {
                            // buildScheduleState returns, in order, the next slot index, day
                            // frequency, month, hour and minute, which go to columns 14, 6, 16, 9
                            // and 7 below.
                            int[] scheduleState = scheduler.buildScheduleState(timerFileLine[R].split("，"), mealTimesListInInt);
                            nextAlarmIndex = scheduleState[0];
                            dosage_num = scheduleState[1];
                            timer_month = scheduleState[2];
                            tmp_later_hour = scheduleState[3];
                            tmp_later_minute = scheduleState[4];
                        }

                        for (int C = 0; C < timerFileLine[R].split("，").length; C++) {
                            // Column 0 of every rewritten line becomes "手動"; any column not listed
                            // here is copied as read.
                            if (C == 0) timerList.append("手動");
                            else if (C == 6) timerList.append("，"+dosage_num);
                            else if (C == 7) timerList.append("，"+tmp_later_minute);
                            else if (C == 9) timerList.append("，"+tmp_later_hour);
                            else if (C == 14) timerList.append("，"+nextAlarmIndex);
                            else if (C == 15) timerList.append("，"+count);
                            else if (C == 16) timerList.append("，"+timer_month);
                            else {
                                timerList.append("，"+timerFileLine[R].split("，")[C]);
                            }
                        }
                        // A line with fewer than 17 columns gets the month appended as one more
                        // column, so a 16-column line gains column 16.
                        if(timerFileLine[R].split("，").length<17){
                            timerList.append("，" + timer_month);
                        }
                        timerList.append("\n");

                    } else {   // 無 修改自動鬧鍾頻率
//|記錄每個鬧鐘應該要響幾點幾分，並更新給timer丟進去，只能符合要開鬧鐘的資訊，timer start time是不會變的

                        String[] tmp = timerFileLine[R].split("，");
                        // Returns the next slot, day frequency, start month, months passed and day
                        // passed, written to columns 14, 6, 16, 9 and 7.
                        int[] counter = computeAlarmTimes(tmp);

                        String timer_name = null, timer_label = null, drugBag = null;
                        for (int C = 0; C < timerFileLine[R].split("，").length; C++) {
                            if (C == 0) timerList.append("手動");
                            else if (C == 6) timerList.append("，" + counter[1]);
                            else if (C == 7) timerList.append("，" + counter[4]);
                            else if (C == 9) timerList.append("，" + counter[3]);
                            else if (C == 14) timerList.append("，" + counter[0]);
                            else if (C == 16) timerList.append("，" + counter[2]);
                            else {
                                timerList.append("，" + timerFileLine[R].split("，")[C]);
                                // Columns 1, 5 and 12 are kept to find this timer's medicine
                                // entry; a column 12 of a single space means no entry is touched.
                                if (C == 1) timer_label = timerFileLine[R].split("，")[C];
                                else if (C == 5) timer_name = timerFileLine[R].split("，")[C];
                                else if (C == 12) drugBag = timerFileLine[R].split("，")[C];
                            }
                        }
                        if(timerFileLine[R].split("，").length<17){
                            timerList.append("，" + counter[2]);
                        }

                        timerList.append("\n");

                        // update the "next" day shown in the matching medicine entry
                        if (!drugBag.equals(" ")) {
                            String medFileText = DataBackup.readFileText(medFile);
                            // String.split drops a trailing empty piece, so the separator appended
                            // after the last entry when writing does not create an empty entry on
                            // the next read.
                            String[] medText = medFileText.split("\nNextItem\n");
                            StringBuilder newMedText = new StringBuilder();
                            for (int u = 0; u < medText.length; u++) {
                                String[] nameParts = medText[u].split("\n")[0].split("\\(");
                                String medName = nameParts[nameParts.length - 1].split("\\)")[0];
                                String timer_label_check = medText[u].split("\n")[1].split("，")[0];
                                String rawMed = medText[u];
                                // The match needs both the code in the last "(...)" of line 0 and the
                                // first field of the entry's second line to equal the timer's columns
                                // 5 and 1.
                                if (medName.equals(timer_name) && timer_label_check.equals(timer_label)) {
                                    // The last comma-separated field of the entry's third line
                                    // holds the next-dose text. Only its part before 日的 is
                                    // replaced, so with counter[1] = 3 it becomes 下次:3日的 followed
                                    // by the original remainder.
                                    String oneOfToken = medText[u].split("\n")[2].split("，")[medText[u].split("\n")[2].split("，").length - 1];
                                    String forWhat = oneOfToken.split("日的")[1];
                                    rawMed = medText[u].replace(oneOfToken, "下次:" + counter[1] + "日的" + forWhat);
                                }
                                newMedText.append(rawMed);
                                newMedText.append("\nNextItem\n");
                            }
                            // The old file is deleted and written again with append false, so the
                            // new text replaces it rather than extending it.
                            medFile.delete();
                            DataBackup.writeText(medFile, newMedText.toString(), false);
                        }
                    }
                }

                // Written only when ifUpdateTimer is true, replacing the whole file in the same
                // way as medFile.
                timeFile.delete();
                DataBackup.writeText(timeFile, timerList.toString(), false);
            }
        }
    }

    private void initFiles(String userName) {
        // File.mkdir creates only the user folder itself, so the data directory has to exist
        // already.
        File tmp = new File(DataBackup.basePath + context.getString(R.string.DataDirectory) + "/" + userName);
        if (!tmp.exists()) tmp.mkdir();

        medFile = new File(DataBackup.basePath + context.getString(R.string.DataDirectory) + "/" + userName + "/" + userName + "的藥物提醒.txt");
        timeFile = new File(DataBackup.basePath + context.getString(R.string.DataDirectory) + "/" + userName + "/" + userName + "的提醒時間.txt");

        // A new user gets a twelve-line default: two flag lines, then ten "自動" slots, each with
        // hour, minute and a number from 1 to 10. That matches the twelve lines updateTimer leaves
        // untouched.
        if (!timeFile.exists())
            DataBackup.writeText(timeFile, "未使用旗標， \n旗標位置，11\n自動，早上，08，00，1\n自動，早飯前使用，07，30，2\n自動，早飯後使用，08，30，3\n自動，中午，12，00，4\n自動，午飯前使用，11，30，5\n自動，午飯後使用，12，30，6\n自動，晚上，18，00，7\n自動，晚飯前使用，17，30，8\n自動，晚飯後使用，18，30，9\n自動，睡前，22，30，10\n", false);
    }

    /**
     * Computes the five counters for a timer line without a slot marker, from its columns and the
     * current time.
     */
    private int[] computeAlarmTimes(String[] timerFileLineInStr) {
        //記錄每個鬧鐘應該要響幾點幾分，並更新給timer丟進去，只能符合要開鬧鐘的資訊，timer start time是不會變的
        int[] smallCounter = new int[5];//0：幾點幾分要開下一個 1：服用頻率_day 2:月份差N 3:過month 4:過day
        smallCounter[0] = 0;
        smallCounter[1] = Integer.parseInt(timerFileLineInStr[6]);//日頻

        Calendar current_time = Calendar.getInstance();
        int current_hour_min = current_time.get(Calendar.HOUR_OF_DAY) * 60 + current_time.get(Calendar.MINUTE);

        // Calendar.MONTH counts from 0, so adding 1 gives a month from 1 to 12.
        if (timerFileLineInStr.length > 16) smallCounter[2] = Integer.parseInt(timerFileLineInStr[16]);//開始月份
        else smallCounter[2] = current_time.get(Calendar.MONTH) + 1;
        smallCounter[3] = 0;//月過//需要知道差N月過才要進行自動移期戒開始月份
        smallCounter[4] = Integer.parseInt(timerFileLineInStr[7]);//幾日過(該月)

        int start_hour = Integer.parseInt(timerFileLineInStr[2]);
        int start_min = Integer.parseInt(timerFileLineInStr[3]);

        int[] mealTimesListInInt;
        boolean spanDay = false;
        // A column 15 of a single space means one dose at the start time. Otherwise column 15 is
        // the dose count and column 13 the hours between doses.
        if (!timerFileLineInStr[15].equals(" ")) {
            int count = Integer.parseInt(timerFileLineInStr[15]);
            int hour_differ = Integer.parseInt(timerFileLineInStr[13]);

            mealTimesListInInt = new int[count];
            for (int i = 0; i < count; i++) {
                //每個分次開始時間的 [時 分]
                int oneTimeList = start_hour * 60 + start_min + i * hour_differ * 60;
                //將start調整為放到mealTimesList要的type
                if (oneTimeList >= 60 * 24) oneTimeList -= 60 * 24;
                // Example: start 20:00 (1200), a six-hour gap and count 3 give 1200, 1560 wrapped
                // to 120, and 1920 wrapped to 480; a single subtraction wraps only values below
                // 2880.
                mealTimesListInInt[i] = oneTimeList;
            }
            for (int i = 0; i < count - 1; i++) {
                // A drop between neighbouring slots marks midnight. For 1200, 120, 480 at 23:00
                // (1380), the first pair matches because 1380 >= 1200, so the next slot is index
                // 1. If no pair matches, as at 10:00 (600), index 0 stays.
                if (mealTimesListInInt[i + 1] - mealTimesListInInt[i] < 0) {
                    spanDay = true;//現在記錄到新的一天了orz
                    //!!特殊強調：00：00
                    //!!時間若有寫到00:00 並不會被算在連續的一天，因為是下一個日期了。
                    if (current_hour_min >= mealTimesListInInt[i] || current_hour_min < mealTimesListInInt[i + 1])
                        smallCounter[0] = i + 1;
                } else {
                    if (mealTimesListInInt[i] <= current_hour_min && current_hour_min < mealTimesListInInt[i + 1])
                        smallCounter[0] = i + 1;
                }
            }
        } else {
            mealTimesListInInt = new int[1];
            mealTimesListInInt[0] = start_hour * 60 + start_min;
        }

        DrugAlarmScheduler scheduler = new DrugAlarmScheduler();

        //例子：||每1日一次 每30日一次 第二個日等就是取出30||

            /*[0]哪個slot
            [1]頻率n_day
            [2]開始的月
            [3]已經過了幾月
            [4]已經過了幾號*/
        String timerFrequency_hasN_day = timerFileLineInStr[12];
        // The scheduler receives smallCounter itself, so any change it makes is what this method
        // returns.
        if (!timerFrequency_hasN_day.equals(" ")) {
            scheduler.advanceMonthlySchedule(smallCounter, mealTimesListInInt, timerFrequency_hasN_day, spanDay);
        }
        String timerFrequency_hasNth_someday = timerFileLineInStr[10];
        // A blank column 8 selects the weekday form, and otherwise the every-N-weeks form is used.
        if (!timerFrequency_hasNth_someday.equals(" "))
            if (timerFileLineInStr[8].equals(" "))  //直接串->starting day 和 Nth
                scheduler.advanceWeekdaySchedule(smallCounter, mealTimesListInInt, timerFrequency_hasNth_someday, spanDay);
            else scheduler.advanceRepeatingSchedule(smallCounter, mealTimesListInInt, current_time, current_hour_min, timerFrequency_hasNth_someday, timerFileLineInStr[8], spanDay);

        //counter 紀錄的也可能是下個月
        return smallCounter;
    }

    @Override
    public void onReceive(Context receivedContext, Intent intent) {
        context = receivedContext;
        // Boot runs in a fresh process where no screen has set the base path yet.
        DataBackup.basePath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalFilesDir(null) : context.getFilesDir()).getAbsolutePath();

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // User.txt holds one user name per line, and each name becomes a folder under the data
            // directory.
            String[] totalUser = DataBackup.readFileText(new File(DataBackup.basePath + context.getString(R.string.DataDirectory) + "/User.txt")).split("\n");

            AlarmScheduler alarmScheduler = new AlarmScheduler();

            for (String user : totalUser) {
                currUser = user;

                // The order matters: initFiles sets the paths, updateTimer rewrites the files, and
                // setAlarms reads the rewritten files.
                initFiles(user);
                updateTimer(timeFile, medFile);

                alarmScheduler.setAlarms(medFile, timeFile, currUser, context);
                EventLogger logger = new EventLogger(context, currUser);
                logger.log("AlarmSet", context.getString(R.string.AlarmSetWhileBoot));
            }
        }
    }
}
