/*
 * Turns the saved medication entries and the user's settings text into AlarmManager registrations
 * that open AlertActivity. setAlarms reads both files and sorts each entry into numbered alarm
 * indices: fixed time slots 1–10 take their times from settings rows 2–11, and custom alarms come
 * from rows 12 onward. It then turns each used index into a seconds-from-midnight time, with
 * optional day offsets, and folds indices that fall in the same minute into one. Finally it
 * registers one alarm per remaining index. cancelAlarms rebuilds the same PendingIntents by
 * request code and cancels them; setAlarms calls it first, so each run replaces the previous
 * registrations rather than adding to them. Settings rows and entry fields are split on the
 * full-width comma, and entries on a NextItem separator line.
 */
package com.zenmerex.shane.drugs_new.main1;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zenmerex.shane.drugs_new.main1.alert.AlertActivity;

import app.ads.DataBackup;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Schedules and cancels the per-time-slot {@link AlertActivity} alarms for a user's
 * medication list. Turns the saved setting and entry text files into actual
 * AlarmManager registrations.
 */
public class AlarmScheduler {

    /**
     * Reads the user's saved medication entries and settings and (re)schedules one
     * exact alarm per distinct alarm minute, firing an {@link AlertActivity}.
     */
    public void setAlarms(File AlarmFile, File InforFile, String username, Context context) {
        //沒有資料
        if (DataBackup.readFileText(AlarmFile).equals("")) {
            // With no entries left, the alarms registered earlier are cancelled.
            cancelAlarms(InforFile, username, context);
            Log.d("Alarm", "Set: no data");
            return;
        }
        String[] DrugData = DataBackup.readFileText(AlarmFile).split("\nNextItem\n");
        String Data = DataBackup.readFileText(InforFile);
        String[] temp = Data.split("\n");
        // Row 1, field 1 of the settings holds the index count. Every index used later (1–10 for
        // fixed slots, field 4 of each custom row) must be below it, or the += appends throw
        // ArrayIndexOutOfBoundsException. cancelAlarms reads the same count, so both methods cover
        // the same index range.
        String[] nameSet = new String[Integer.parseInt(temp[1].split("，")[1])];
        // Filling with empty strings makes the += appends below start from "" instead of producing
        // text that begins with "null".
        Arrays.fill(nameSet, "");

        //cancel之前的鬧鐘，再重新setting，才能吃到新的資料！
        cancelAlarms(InforFile, username, context);

        // One parser serves every automatic entry; each call asks whether a frequency and code
        // belong to a single numbered category.
        DosageFrequencyParser parser = new DosageFrequencyParser();

        // If the first entry has no full-width comma, nothing is rescheduled, but the old alarms
        // have already been cancelled. Cancelling first matters because only indices used in this
        // run are registered again, so an index dropped since the last run would otherwise keep
        // firing with its old AlarmData.
        if (DrugData[0].contains("，")) {
            // time slots 1..10; their times are in rows 2..11 of the settings file
            int S1 = 0, S2 = 0, S3 = 0, S4 = 0, S5 = 0, S6 = 0, S7 = 0, S8 = 0, S9 = 0, S10 = 0;
            // time markers found in manual items
            int morning = 0, noon = 0, morningAfterMeal = 0, morningBeforeMeal = 0, noonBeforeMeal = 0,
                    noonAfterMeal = 0, evening = 0, eveningBeforeMeal = 0, eveningAfterMeal = 0, bedtime = 0;
            //日期時間
            int cDay = 0, cDate = 0, cHour = 0, cMin = 0, cSec = 0, cDateMax = 0;

            // Automatic entries go into fixed slots by frequency category. Manual entries set
            // time-marker flags and join every custom row they match. One entry can land in
            // several indices, and its full text is appended to each of them.
            for (int i = 0; i < DrugData.length; i++) {
                // 自動給予部分
                if (DrugData[i].split("\n")[2].split("，")[0].equals("自動")) {
                    // 取出用法頻率 去空白
                    String frequency = DrugData[i].split("\n")[1].split("，")[0].replace(" ", "");
                    // 取出用法代碼
                    int dosageCode = Integer.parseInt(DrugData[i].split("\n")[2].split("，")[5]);
                    // The appended copy ends with the same separator used to split the file, so
                    // entries concatenated in one nameSet slot stay delimited the same way.
                    String committedDoseTimesAll = DrugData[i] + "\nNextItem\n";

                    // The first matching category wins. The tests run in the order 2, 1, 3, 5, 4,
                    // 6, 8, 7, 9, 10, then 11–21 and 23–31, so reordering them can move an entry
                    // to another slot when its frequency fits several categories. Categories 1–10
                    // map to the slot with the same number, the rest to two to four slots, and an
                    // entry matching none gets no fixed slot.
                    if (parser.matchesFrequencyCategory(frequency, 2, dosageCode)) {
                        nameSet[2] += committedDoseTimesAll;
                        // The S flags only record that a fixed slot is used; they decide which of
                        // settings rows 2–11 produce alarm lines after the loop.
                        S2 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 1, dosageCode)) {
                        nameSet[1] += committedDoseTimesAll;
                        S1 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 3, dosageCode)) {
                        nameSet[3] += committedDoseTimesAll;
                        S3 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 5, dosageCode)) {
                        nameSet[5] += committedDoseTimesAll;
                        S5 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 4, dosageCode)) {
                        nameSet[4] += committedDoseTimesAll;
                        S4 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 6, dosageCode)) {
                        nameSet[6] += committedDoseTimesAll;
                        S6 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 8, dosageCode)) {
                        nameSet[8] += committedDoseTimesAll;
                        S8 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 7, dosageCode)) {
                        nameSet[7] += committedDoseTimesAll;
                        S7 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 9, dosageCode)) {
                        nameSet[9] += committedDoseTimesAll;
                        S9 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 10, dosageCode)) {
                        nameSet[10] += committedDoseTimesAll;
                        S10 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 11, dosageCode)) {
                        // A multi-slot category appends the same entry to each of its slots, so
                        // the entry appears in the AlarmData of every one of those alarms; for
                        // example category 11 uses slots 2 and 5.
                        nameSet[2] += committedDoseTimesAll;
                        nameSet[5] += committedDoseTimesAll;
                        S2 = 1;
                        S5 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 12, dosageCode)) {
                        nameSet[2] += committedDoseTimesAll;
                        nameSet[8] += committedDoseTimesAll;
                        S2 = 1;
                        S8 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 13, dosageCode)) {
                        nameSet[1] += committedDoseTimesAll;
                        nameSet[10] += committedDoseTimesAll;
                        S1 = 1;
                        S10 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 14, dosageCode)) {
                        nameSet[1] += committedDoseTimesAll;
                        nameSet[4] += committedDoseTimesAll;
                        S1 = 1;
                        S4 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 15, dosageCode)) {
                        nameSet[1] += committedDoseTimesAll;
                        nameSet[7] += committedDoseTimesAll;
                        S1 = 1;
                        S7 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 16, dosageCode)) {
                        nameSet[4] += committedDoseTimesAll;
                        nameSet[7] += committedDoseTimesAll;
                        S4 = 1;
                        S7 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 17, dosageCode)) {
                        nameSet[4] += committedDoseTimesAll;
                        nameSet[10] += committedDoseTimesAll;
                        S4 = 1;
                        S10 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 18, dosageCode)) {
                        nameSet[3] += committedDoseTimesAll;
                        nameSet[10] += committedDoseTimesAll;
                        S3 = 1;
                        S10 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 19, dosageCode)) {
                        nameSet[3] += committedDoseTimesAll;
                        nameSet[6] += committedDoseTimesAll;
                        S3 = 1;
                        S6 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 20, dosageCode)) {
                        nameSet[3] += committedDoseTimesAll;
                        nameSet[9] += committedDoseTimesAll;
                        S3 = 1;
                        S9 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 21, dosageCode)) {
                        nameSet[6] += committedDoseTimesAll;
                        nameSet[9] += committedDoseTimesAll;
                        S6 = 1;
                        S9 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 23, dosageCode)) {
                        nameSet[5] += committedDoseTimesAll;
                        nameSet[8] += committedDoseTimesAll;
                        S5 = 1;
                        S8 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 24, dosageCode)) {
                        // Three-slot categories work the same way; category 24 puts the entry into
                        // slots 2, 5 and 8.
                        nameSet[2] += committedDoseTimesAll;
                        nameSet[5] += committedDoseTimesAll;
                        nameSet[8] += committedDoseTimesAll;
                        S2 = 1;
                        S5 = 1;
                        S8 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 25, dosageCode)) {
                        nameSet[1] += committedDoseTimesAll;
                        nameSet[4] += committedDoseTimesAll;
                        nameSet[7] += committedDoseTimesAll;
                        S1 = 1;
                        S4 = 1;
                        S7 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 26, dosageCode)) {
                        nameSet[1] += committedDoseTimesAll;
                        nameSet[7] += committedDoseTimesAll;
                        nameSet[10] += committedDoseTimesAll;
                        S1 = 1;
                        S7 = 1;
                        S10 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 27, dosageCode)) {
                        nameSet[3] += committedDoseTimesAll;
                        nameSet[6] += committedDoseTimesAll;
                        nameSet[9] += committedDoseTimesAll;
                        S3 = 1;
                        S6 = 1;
                        S9 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 28, dosageCode)) {
                        nameSet[3] += committedDoseTimesAll;
                        nameSet[9] += committedDoseTimesAll;
                        nameSet[10] += committedDoseTimesAll;
                        S3 = 1;
                        S9 = 1;
                        S10 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 29, dosageCode)) {
                        // Four-slot categories add slot 10 to a three-slot pattern; category 29
                        // uses 2, 5, 8 and 10.
                        nameSet[2] += committedDoseTimesAll;
                        nameSet[5] += committedDoseTimesAll;
                        nameSet[8] += committedDoseTimesAll;
                        nameSet[10] += committedDoseTimesAll;
                        S2 = 1;
                        S5 = 1;
                        S8 = 1;
                        S10 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 30, dosageCode)) {
                        nameSet[3] += committedDoseTimesAll;
                        nameSet[6] += committedDoseTimesAll;
                        nameSet[9] += committedDoseTimesAll;
                        nameSet[10] += committedDoseTimesAll;
                        S3 = 1;
                        S6 = 1;
                        S9 = 1;
                        S10 = 1;
                    } else if (parser.matchesFrequencyCategory(frequency, 31, dosageCode)) {
                        nameSet[1] += committedDoseTimesAll;
                        nameSet[4] += committedDoseTimesAll;
                        nameSet[7] += committedDoseTimesAll;
                        nameSet[10] += committedDoseTimesAll;
                        S1 = 1;
                        S4 = 1;
                        S7 = 1;
                        S10 = 1;
                    }
                } else if (DrugData[i].split("\n")[2].split("，")[0].equals("手動")
                        && DrugAlarmScheduler.hasTimeSlotMarker(DrugData[i])) {
                    // Markers are tested together with their trailing 、, so 早上、 and 早上飯前、 are
                    // distinct substrings. Only a yes/no flag per marker is kept, set once any
                    // manual entry carries it; which entry carried it is not recorded.
                    if (DrugData[i].contains("早上、")) {
                        morning = 1;
                    }
                    if (DrugData[i].contains("早上飯前、")) {
                        morningBeforeMeal = 1;
                    }
                    if (DrugData[i].contains("早上飯後、")) {
                        morningAfterMeal = 1;
                    }
                    if (DrugData[i].contains("中午、")) {
                        noon = 1;
                    }
                    if (DrugData[i].contains("中午飯前、")) {
                        noonBeforeMeal = 1;
                    }
                    if (DrugData[i].contains("中午飯後、")) {
                        noonAfterMeal = 1;
                    }
                    if (DrugData[i].contains("晚上、")) {
                        evening = 1;
                    }
                    if (DrugData[i].contains("晚上飯前、")) {
                        eveningBeforeMeal = 1;
                    }
                    if (DrugData[i].contains("晚上飯後、")) {
                        eveningAfterMeal = 1;
                    }
                    if (DrugData[i].contains("睡前、")) {
                        bedtime = 1;
                    }
                }
                // This test is separate from the marker branch, so every manual entry, whether or
                // not it has a marker, is also matched against the custom rows.
                if (DrugData[i].split("\n")[2].split("，")[0].equals("手動")) {
                    // add the item to every custom time row matching the last parenthesized part of its
                    // first line and its frequency text
                    for (int j = 12; j < temp.length; j++) {
                        // The key is the text after the last '(' on the entry's first line, up to
                        // the next ')': a first line X(A1) gives A1, which must equal field 5 of
                        // the row. The entry's frequency text must also equal the row's field 1.
                        // Every matching row receives the entry.
                        if (DrugData[i].split("\n")[0].split("\\(")[DrugData[i].split("\n")[0].split("\\(").length - 1]
                                .split("\\)")[0].equals(temp[j].split("，")[5])
                                && DrugData[i].split("\n")[1].split("，")[0].equals(temp[j].split("，")[1])) {
                            // Field 4 of a custom row is both its nameSet index and, later, its
                            // PendingIntent request code.
                            int alarmIndex = Integer.parseInt(temp[j].split("，")[4]);
                            String committedDoseTimesAll = DrugData[i] + "\nNextItem\n";
                            nameSet[alarmIndex] += committedDoseTimesAll;
                        }
                    }
                }
            }
            //當前時間
            Calendar nowTime = Calendar.getInstance();
//            星期幾
            cDay = nowTime.get(Calendar.DAY_OF_WEEK);
//            幾號
            cDate = nowTime.get(Calendar.DAY_OF_MONTH);
//            幾時
            cHour = nowTime.get(Calendar.HOUR_OF_DAY);
//            幾分
            cMin = nowTime.get(Calendar.MINUTE);
//            幾秒
            cSec = nowTime.get(Calendar.SECOND);
//            當月最大天數
            cDateMax = nowTime.getActualMaximum(Calendar.DATE);
            // one line per alarm: seconds since midnight，alarm index
            String CarryOut = "";
            // Each used fixed slot yields a line "seconds，index". Hours come from field 2 and
            // minutes from field 3 of its row, so 07:30 gives 3600*7 + 60*30 = 27000. Slot n reads
            // row n+1, and the index is taken from field 4 of that row.
            if (S1 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[2].split("，")[2]) + 60 * Integer.parseInt(temp[2].split("，")[3])) + "，" + temp[2].split("，")[4] + "\n";
            }
            if (S2 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[3].split("，")[2]) + 60 * Integer.parseInt(temp[3].split("，")[3])) + "，" + temp[3].split("，")[4] + "\n";
            }
            if (S3 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[4].split("，")[2]) + 60 * Integer.parseInt(temp[4].split("，")[3])) + "，" + temp[4].split("，")[4] + "\n";
            }
            if (S4 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[5].split("，")[2]) + 60 * Integer.parseInt(temp[5].split("，")[3])) + "，" + temp[5].split("，")[4] + "\n";
            }
            if (S5 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[6].split("，")[2]) + 60 * Integer.parseInt(temp[6].split("，")[3])) + "，" + temp[6].split("，")[4] + "\n";
            }
            if (S6 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[7].split("，")[2]) + 60 * Integer.parseInt(temp[7].split("，")[3])) + "，" + temp[7].split("，")[4] + "\n";
            }
            if (S7 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[8].split("，")[2]) + 60 * Integer.parseInt(temp[8].split("，")[3])) + "，" + temp[8].split("，")[4] + "\n";
            }
            if (S8 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[9].split("，")[2]) + 60 * Integer.parseInt(temp[9].split("，")[3])) + "，" + temp[9].split("，")[4] + "\n";
            }
            if (S9 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[10].split("，")[2]) + 60 * Integer.parseInt(temp[10].split("，")[3])) + "，" + temp[10].split("，")[4] + "\n";
            }
            if (S10 != 0) {
                CarryOut += (3600 * Integer.parseInt(temp[11].split("，")[2]) + 60 * Integer.parseInt(temp[11].split("，")[3])) + "，" + temp[11].split("，")[4] + "\n";
            }
            // Every custom row from 12 on yields one alarm line, whether or not any entry joined
            // its index. An index no entry joined is still scheduled, with an empty AlarmData
            // string.
            for (int i = 12; i < temp.length; i++) {
                int alarmIndex = Integer.parseInt(temp[i].split("，")[4]);
                // Fields 6, 7, 9 and 14 are parsed as integers. The text fields 8, 10, 12 and 15
                // use a single space to mean unset, which the equals(" ") tests check. Field 13 is
                // only parsed where a repeat rule is set.
                int day1 = Integer.parseInt(temp[i].split("，")[6]);
                int day2 = Integer.parseInt(temp[i].split("，")[7]);
                String weekRule = temp[i].split("，")[8];
                int day3 = Integer.parseInt(temp[i].split("，")[9]);
                String weekdays = temp[i].split("，")[10];
                String dateRule = temp[i].split("，")[12];
                String everyday = temp[i].split("，")[13];
                int day4 = Integer.parseInt(temp[i].split("，")[14]);
                String repeatRule = temp[i].split("，")[15];
                // alarmTime is in seconds from today's midnight. It can exceed 86400 once day
                // offsets are added, and the scheduling loop then uses it as that many seconds
                // past today's midnight.
                int alarmTime;
                // A row whose own text carries a time marker takes its clock time from the
                // fixed-slot row for that marker rather than from its own fields 2 and 3.
                if (DrugAlarmScheduler.hasTimeSlotMarker(temp[i])) {
                    int h, min;
                    // time of the matching marked slot
                    if (morning != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("早上")) {
                        h = Integer.parseInt(temp[2].split("，")[2]);
                        min = Integer.parseInt(temp[2].split("，")[3]);
                    } else if (morningBeforeMeal != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("早上飯前")) {
                        h = Integer.parseInt(temp[3].split("，")[2]);
                        min = Integer.parseInt(temp[3].split("，")[3]);
                    } else if (morningAfterMeal != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("早上飯後")) {
                        h = Integer.parseInt(temp[4].split("，")[2]);
                        min = Integer.parseInt(temp[4].split("，")[3]);
                    } else if (noon != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("中午")) {
                        h = Integer.parseInt(temp[5].split("，")[2]);
                        min = Integer.parseInt(temp[5].split("，")[3]);
                    } else if (noonBeforeMeal != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("中午飯前")) {
                        h = Integer.parseInt(temp[6].split("，")[2]);
                        min = Integer.parseInt(temp[6].split("，")[3]);
                    } else if (noonAfterMeal != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("中午飯後")) {
                        h = Integer.parseInt(temp[7].split("，")[2]);
                        min = Integer.parseInt(temp[7].split("，")[3]);
                    } else if (evening != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("晚上")) {
                        h = Integer.parseInt(temp[8].split("，")[2]);
                        min = Integer.parseInt(temp[8].split("，")[3]);
                    } else if (eveningBeforeMeal != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("晚上飯前")) {
                        h = Integer.parseInt(temp[9].split("，")[2]);
                        min = Integer.parseInt(temp[9].split("，")[3]);
                    } else if (eveningAfterMeal != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("晚上飯後")) {
                        h = Integer.parseInt(temp[10].split("，")[2]);
                        min = Integer.parseInt(temp[10].split("，")[3]);
                    } else if (bedtime != 0 && temp[i].split("，")[1].split("、")[Integer.parseInt(temp[i].split("，")[14])].equals("睡前")) {
                        h = Integer.parseInt(temp[11].split("，")[2]);
                        min = Integer.parseInt(temp[11].split("，")[3]);
                    } else {
                        min = 0;
                        h = 0;
                    }
                    // Without weekdays, a set date rule pushes the alarm by the days until
                    // day-of-month day1, wrapping through the month length. With day1 = 3, today
                    // the 28th and a 30-day month, day6 = 3 - 28 + 30 = 5, so h grows by 120 when
                    // day4 is 0.
                    if (weekdays.equals(" ")) {
                        if (!dateRule.equals(" ")) {
                            int day6 = day1 - cDate;
                            if (day6 < 0) {
                                day6 += cDateMax;
                            }
                            if (day4 == 0) {
                                h += day6 * 24;
                            }
                        }
                        alarmTime = h * 3600 + min * 60;
                    } else {//星期幾
                        // daysAhead is the distance from today to the day3-th listed weekday,
                        // using the numbering of Calendar.DAY_OF_WEEK (Sunday = 1), wrapped into
                        // 0–6. A target of 2 on a Thursday (5) gives 2 - 5 + 7 = 4.
                        int daysAhead = Integer.parseInt(weekdays.split(" ")[day3]) - cDay;
                        daysAhead = daysAhead < 0 ? daysAhead + 7 : daysAhead;
                        if (weekRule.equals(" ")) {
                            // Day offsets apply only when day4 is 0; otherwise h keeps the slot's
                            // bare clock time.
                            if (day4 == 0) {
                                // only one weekday, today, and the time has passed: next week
                                if (weekdays.split(" ").length == 1 && daysAhead == 0
                                        && cHour * 60 + cMin >= h * 60 + min) {
                                    // 168 hours is seven days, so the alarm moves to the same
                                    // weekday next week. The scheduling loop's own roll would only
                                    // add one day.
                                    h += 168;
                                } else {
                                    // With daysAhead 0 the alarm stays today even if its time has
                                    // passed; the scheduling loop then rolls it one day ahead.
                                    h += daysAhead * 24;
                                }
                            }
                        } else {
                            // With a week rule, day6 counts the days to day1 as above. When day2
                            // is 1, only whole weeks of that gap are added: day6 = 10 gives (10 /
                            // 7) * 7 = 7 days, or 168 hours.
                            int day6 = day1 - cDate;
                            day6 = day6 < 0 ? day6 + nowTime.getActualMaximum(Calendar.DATE) : day6;
                            if (day4 == 0) {
                                h += daysAhead * 24;
                            }
                            if (day2 == 1) {
                                h += ((day6 / 7) * 7) * 24;
                            }
                        }
                        alarmTime = h * 3600 + min * 60;
                    }
                } else {
                    // Unmarked rows use their own hour and minute from fields 2 and 3.
                    int h = Integer.parseInt(temp[i].split("，")[2]);
                    int min = Integer.parseInt(temp[i].split("，")[3]);
                    if (weekdays.equals(" ")) {
                        if (dateRule.equals(" ")) {
                            // With a repeat rule, the day4-th repetition is everyday hours after
                            // the base time. Base 8, everyday 6 and day4 3 give 26, reduced once
                            // by 24 to 2. Only one day is subtracted, so the result is below 24
                            // only while the sum is below 48.
                            if (!repeatRule.equals(" ")) {
                                h += day4 * Integer.parseInt(everyday);
                                if (h >= 24) {
                                    h -= 24;
                                }
                            }
                        } else {
                            // The date offset is the same month-wrapped day count used for marked
                            // rows.
                            int day6 = day1 - cDate;
                            if (day6 < 0) {
                                day6 += cDateMax;
                            }
                            if (!repeatRule.equals(" ")) {
                                h += Integer.parseInt(everyday) * day4;
                                if (h >= 24) {
                                    h -= 24;
                                }
                                // Only the first repetition (day4 0) gets the date offset. Later
                                // repetitions keep just their clock time, which the scheduling
                                // loop may roll to tomorrow.
                                if (day4 == 0) {
                                    h += day6 * 24;
                                }
                            } else {
                                h += day6 * 24;
                            }
                        }
                        alarmTime = h * 3600 + min * 60;
                    } else if (!weekRule.equals(" ")) {
                        // A row with both weekdays and a week rule combines the weekday distance
                        // with the whole-week part of the date gap.
                        int day6 = day1 - cDate;
                        day6 = day6 < 0 ? day6 + nowTime.getActualMaximum(Calendar.DATE) : day6;
                        int daysAhead = Integer.parseInt(weekdays.split(" ")[day3]) - cDay;
                        daysAhead = daysAhead < 0 ? daysAhead + 7 : daysAhead;
                        if (!repeatRule.equals(" ")) {
                            h += Integer.parseInt(everyday) * day4;
                            // If the repeated time wrapped past midnight and that wrapped clock
                            // time is still later today, the weekday offset is dropped so the
                            // alarm stays today. Any repetition after the first also drops it.
                            if (h >= 24 && (h - 24) * 60 + min > cHour * 60 + cMin) {
                                daysAhead *= 0;
                            }
                            if (day4 != 0) {//非第一次
                                daysAhead *= 0;
                            }
                        }
                        // h is reduced only after the offset decisions above, and the whole-week
                        // share of day6 is added only when day2 is 1.
                        if (h >= 24) {
                            h -= 24;
                        }
                        if (day2 == 1) {
                            daysAhead += (day6 / 7) * 7;
                        }
                        // The result may exceed one day. The whole-day offset in daysAhead is carried
                        // into the seconds value.
                        alarmTime = min * 60 + (h + daysAhead * 24) * 3600;
                    } else {
                        // Weekdays without a week rule use only the weekday distance, plus any
                        // repeat offset.
                        int daysAhead = Integer.parseInt(weekdays.split(" ")[day3]) - cDay;
                        daysAhead = daysAhead < 0 ? daysAhead + 7 : daysAhead;
                        if (!repeatRule.equals(" ")) {
                            h += day4 * Integer.parseInt(everyday);
                            if (h >= 24 && (h - 24) * 60 + min > cHour * 60 + cMin) {
                                daysAhead *= 0;
                            }
                        }
                        // A single listed weekday that is today, with its time at or before now,
                        // moves a full week ahead. h is compared before the 24-hour reduction, so
                        // a wrapped repeat time (h of 24 or more) never takes this path.
                        if (daysAhead == 0 && weekdays.split(" ").length == 1 && cHour * 60 + cMin >= h * 60 + min) {
                            daysAhead = 7;
                        }
                        int weekHours = daysAhead * 24;
                        if (h >= 24) {
                            h -= 24;
                        }
                        h += weekHours;
                        alarmTime = h * 3600 + min * 60;
                    }
                }
                // Each custom row adds its own line, even when another row shares its index or its
                // minute; duplicates are resolved in the grouping below.
                CarryOut += alarmTime + "，" + alarmIndex + "\n";
            }
            //同一分鐘的放在同一筆鬧鐘
            String keptAlarms = "";
            // Grouping compares seconds since today's midnight. Lines at or before now are treated
            // as tomorrow, the same roll the registration loop applies.
            int timeNow = (cHour * 60 * 60) + (cMin * 60) + cSec;
            // CarryOut has no comma only when no fixed slot was used and no custom rows exist, and
            // then nothing is registered.
            if (CarryOut.contains("，")) {
                String[] yetCarryOut = CarryOut.split("\n");
                for (int i = 0; i < yetCarryOut.length; i++) {
                    int lineTime = Integer.parseInt(CarryOut.split("\n")[i].split("，")[0]);
                    if (lineTime - timeNow <= 0) {
                        lineTime += 24 * 60 * 60;
                    }
                    int jump = 0;
                    for (int j = 0; j < i; j++) {
                        int earlierTime = Integer.parseInt(CarryOut.split("\n")[j].split("，")[0]);
                        if (earlierTime - timeNow <= 0) {
                            earlierTime += 24 * 60 * 60;
                        }
                        if (lineTime / 60 == earlierTime / 60) {
                            int earlierIndex = Integer.parseInt(CarryOut.split("\n")[j].split("，")[1]);
                            int lineIndex = Integer.parseInt(CarryOut.split("\n")[i].split("，")[1]);
                            nameSet[earlierIndex] += nameSet[lineIndex];
                            jump = 1;
                        }
                    }
                    if (jump == 0) {
                        keptAlarms += CarryOut.split("\n")[i] + "\n";
                    }
                }
                if (!keptAlarms.equals("")) {
                    String[] alarms = keptAlarms.split("\n");
                    // All alarms share one Intent whose category is the username. PendingIntent
                    // matching compares the component, the categories and the request code but not
                    // the extras, so the category keeps each user's alarms apart.
                    AlarmManager NotifySc = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(context, AlertActivity.class);
                    intent.addCategory(username);
                    for (int i = 0; i < alarms.length; i++) {
                        // Each pass uses a fresh Calendar, so the offset is added to the current
                        // moment.
                        int alarmSeconds = Integer.parseInt(alarms[i].split("，")[0]);
                        Calendar calendar = Calendar.getInstance();
                        // A time at or before now moves 24 hours ahead. With now 20:00 (72000) and
                        // an alarm at 08:00 (28800), the offset is 28800 + 86400 - 72000 = 43200
                        // s, twelve hours later.
                        int secondsUntilAlarm = alarmSeconds - timeNow;//鬧鐘時間-現在時間
                        if (secondsUntilAlarm > 0) {
                            calendar.add(Calendar.SECOND, secondsUntilAlarm);
                        } else {
                            calendar.add(Calendar.SECOND, alarmSeconds + 24 * 60 * 60 - timeNow);
                        }
                        //把數據轉到Activity
                        intent.putExtra("UserName", username);//設置用戶名稱
                        // AlarmData is the concatenated entry text of this index, including
                        // anything merged from same-minute indices. The extras on the shared
                        // Intent are overwritten on each pass.
                        intent.putExtra("AlarmData", nameSet[Integer.parseInt(alarms[i].split("，")[1])]);
                        // The alarm index is the request code, so each user has one PendingIntent
                        // per index. FLAG_UPDATE_CURRENT replaces the extras of an existing one,
                        // and registering it again replaces the earlier alarm for that
                        // PendingIntent. cancelAlarms relies on the same request codes.
                        PendingIntent AddAllData = PendingIntent.getActivity(context, Integer.parseInt(alarms[i].split("，")[1]), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        //                註冊鬧鐘
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//API 4.4以後
                            // On API 19 and later, plain set may be deferred and batched by the
                            // system, so setExact is used to keep the trigger time.
                            NotifySc.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AddAllData);//使用setExact
                        } else {
                            NotifySc.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AddAllData);//使用set
                        }
                    }//end for
                }//end if
            }
        }//end if
    }//end setAlarms


    /**
     * Cancels every alarm registered for this user by reconstructing the same
     * PendingIntents (index + category matched) passed to {@link #setAlarms}.
     */
    public void cancelAlarms(File InforFile, String username, Context context) {
        // cancel only finds the registrations if this Intent matches the one built in setAlarms,
        // with the same component and username category. Extras are left out because matching
        // ignores them.
        AlarmManager removeSelf = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent remove = new Intent(context, AlertActivity.class);
        remove.addCategory(username);

        String Data = DataBackup.readFileText(InforFile);
        String[] Tem = Data.split("\n");
        // Request codes 0 through count-1 are cancelled, the same range nameSet covers, so every
        // index setAlarms can register is reached.
        int number = Integer.parseInt(Tem[1].split("，")[1]);

        for (int i = 0; i < number; i++) {
            // getActivity with FLAG_UPDATE_CURRENT yields a PendingIntent equal to the registered
            // one, creating it if none exists, and AlarmManager.cancel removes any alarm whose
            // intent matches it.
            PendingIntent removeAll = PendingIntent.getActivity(context, i, remove, PendingIntent.FLAG_UPDATE_CURRENT);
            removeSelf.cancel(removeAll);
        }

    }
}
