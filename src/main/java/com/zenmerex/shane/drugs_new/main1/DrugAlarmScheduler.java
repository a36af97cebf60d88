/*
 * Recomputes, for each alarm row of a drug's settings file, which dose slot, day of month, month
 * and listed weekday come next, then writes the file back and re-installs the alarms.
 * rewriteAlarmFile reads the file and turns its ten slot-definition lines into minutes after
 * midnight through mapSlotsToMinutes. It hands each qualifying row to buildScheduleState, which
 * fills a five-element int array and passes that same array through the monthly, weekday or
 * repeating-week step, depending on which row fields are set. Each step reads the clock itself, so
 * results depend on the moment of the call. A field holding a single space counts as unset.
 */
package com.zenmerex.shane.drugs_new.main1;

import android.content.Context;
import android.util.Log;

import com.zenmerex.shane.drugs_new.R;

import app.ads.DataBackup;
import app.ads.EventLogger;

import java.io.File;
import java.util.Calendar;

// Works out the next dose slot, day and month for every scheduled row of a drug's
// alarm settings file, writes them back into that file and re-installs the alarms.
public class DrugAlarmScheduler {

    /**
     * Returns true only when one of the ten slot labels is immediately followed by the enumeration
     * comma "、"; rewriteAlarmFile uses this to tell alarm rows apart from the other lines of the
     * settings file.
     */
    public static boolean hasTimeSlotMarker(String source) {
        return source.contains("早上、") || source.contains("早上飯前、") || source.contains("早上飯後、")
            || source.contains("中午、") || source.contains("中午飯前、") || source.contains("中午飯後、")
            || source.contains("晚上、") || source.contains("晚上飯前、") || source.contains("晚上飯後、")
            || source.contains("睡前、");
    }

    /**
     * Does nothing unless DrugInfo exists. Rows are split on the full-width comma "，", and field 1
     * holds the row's slot labels separated by "、".
     */
    public void rewriteAlarmFile(File DrugInfo, File AlarmSettingInfo, String filename, Context context){

        if (DrugInfo.exists()) {
            StringBuilder new_file = new StringBuilder();
            // Every line is copied into new_file in its original order; lines without a slot
            // marker pass through unchanged, so the slot-definition lines survive the rewrite.
            String FileText = DataBackup.readFileText(AlarmSettingInfo);
            String[] lines = FileText.split("\n");

            for(int line_num = 0; line_num < lines.length; line_num++) {
                String[] temp = lines[line_num].split("，");
                if (hasTimeSlotMarker(lines[line_num])) {
                    // The order of the labels here, e.g. "早上、晚上", fixes the slot indexes that
                    // scheduleInfo[0] refers to.
                    String currentTimeSlot = lines[line_num].split("，")[1];
                    int[] scheduleInfo;
                    int upperSlot;
                    int upperDay;
                    int monthIndex;
                    int weekdayIndex;
                    int repeatInterval;

                    scheduleInfo = mapSlotsToMinutes(FileText.split("\n"), currentTimeSlot.split("、"));
                    scheduleInfo = buildScheduleState(temp, scheduleInfo);
                    upperSlot = scheduleInfo[0];
                    upperDay = scheduleInfo[1];
                    monthIndex = scheduleInfo[2];
                    weekdayIndex = scheduleInfo[3];
                    repeatInterval = scheduleInfo[4];

                    // Field 0 becomes "手動", and fields 6, 7, 9, 14 and 16 receive the day, repeat
                    // value, weekday index, slot index and month; every other field is copied.
                    // Field 0 gets no leading comma, so the separator count matches the original
                    // row.
                    for (int i = 0; i < temp.length; i++) {
                        if (i == 0) {
                            new_file.append("手動");
                        } else if (i == 6) {
                            new_file.append("，" + upperDay);
                        } else if (i == 7) {
                            new_file.append("，" + repeatInterval);
                        } else if (i == 9) {
                            new_file.append("，" + weekdayIndex);
                        } else if (i == 14) {
                            new_file.append("，" + upperSlot);
                        } else if (i == 16) {
                            new_file.append("，" + monthIndex);
                        } else {
                            new_file.append("，" + temp[i]);
                        }
                    }
                    // Rows shorter than 17 fields get the month appended at the end; for a
                    // 16-field row it lands at index 16, where buildScheduleState reads it on the
                    // next run instead of falling back to the current month.
                    if (temp.length < 17)
                        new_file.append("，" + monthIndex);
                    new_file.append("\n");
                } else {
                    new_file.append(lines[line_num] + "\n");
                }
            }
            // The file is deleted before appendText writes the new text, so the rebuilt rows are
            // not left behind the old ones.
            AlarmSettingInfo.delete();
            DataBackup.appendText(AlarmSettingInfo, String.valueOf(new_file));

            // setAlarms runs only after the rewrite, so it is handed the file already carrying the
            // new values.
            new AlarmScheduler().setAlarms(DrugInfo, AlarmSettingInfo, filename, context);
            new EventLogger(context, filename).log("AlarmSet", context.getString(R.string.UpdateAlarmSet));
        }
    }

    /**
     * Returns {slot index, day of month, month 1 to 12, index into the weekday list, repeat
     * value}. The day comes from field 6, the repeat value from field 7, and the month from field
     * 16 when present.
     */
    int[] buildScheduleState(String[] termlist, int[] upperslots){

        int[] result = new int[5];

        result[0] = 0;
        result[1] = Integer.parseInt(termlist[6]);

        Calendar rightNow = Calendar.getInstance();
        // Times are compared as minutes after midnight, so 08:30 becomes 510, matching what
        // mapSlotsToMinutes produces.
        int hour = (rightNow.get(Calendar.HOUR_OF_DAY))*60;
        int min = rightNow.get(Calendar.MINUTE);
        int present_time = hour + min;

        int sum_month;
        // Calendar.MONTH counts from 0, hence the +1, so both sources give months from 1 to 12.
        if(termlist.length>16)
            sum_month = Integer.parseInt(termlist[16]);
        else
            sum_month = rightNow.get(Calendar.MONTH)+1;

        boolean sameDay = false;
        result[2] = sum_month;
        result[3] = 0;
        result[4] = Integer.parseInt(termlist[7]);

        // result[0] becomes the index of the first listed slot still ahead today. For slots [480,
        // 1200] at 600, the pair (0, 1) brackets the time and result[0] is 1; at 1300 no pair
        // matches and it stays 0, the first slot of a later day.
        if (termlist[1].split("、").length > 1){ // 該項服藥有2個時間, 例如早上、晚上
            for(int i=0; i<upperslots.length-1; i++){
                int j=i+1;
                // A pair whose second time is earlier than the first runs past midnight, so the
                // range test becomes an OR. sameDay is set here for any such pair, telling later
                // steps that a slot after midnight still belongs to the previous dose day.
                if((upperslots[j]-upperslots[i])<0)
                {
                    if(present_time>=upperslots[i] || present_time<upperslots[j])
                        result[0] = i+1;
                    sameDay = true;
                }
                else if(upperslots[i]<=present_time && present_time<upperslots[j]) {
                    result[0] = i+1;
                }

            }
        }
        else {
            // A single-slot row starts at slot 0 and never counts as crossing midnight.
            result[0] = 0;
            sameDay = false;
        }

        // monthly
        if((termlist[12].equals(" "))){
        }
        else{
            int[] handle = result;
            result = advanceMonthlySchedule(handle, upperslots, termlist[12], sameDay);
        }

        // weekly
        if((termlist[10].equals(" "))){

        }
        else{
            if ((termlist[8].equals(" "))) {
                // advanceWeekdaySchedule writes into result in place, so its return value is not
                // needed here.
                advanceWeekdaySchedule(result, upperslots, termlist[10], sameDay);
            } else {
                result = advanceRepeatingSchedule(result, upperslots, rightNow, present_time, termlist[10], termlist[8], sameDay);
            }
        }

        return result;
    }

    /**
     * days is a space-separated list of Calendar.DAY_OF_WEEK values (1 for Sunday to 7 for
     * Saturday). The loop walks consecutive pairs and sets result[3] to the index of the listed
     * day on which the next dose falls, resetting result[0] to 0 when it moves to a later listed
     * day. The pair from the last day back to the first is not walked; the fallback after the loop
     * covers it.
     */
    int[] advanceWeekdaySchedule(int[] result, int[] upperslots, String days, boolean sameDay) {
        Calendar rightNow = Calendar.getInstance();
        int present_hour = (rightNow.get(Calendar.HOUR_OF_DAY))*60;
        int present_min = rightNow.get(Calendar.MINUTE);
        int present_time = present_hour + present_min;
        int present_week = rightNow.get(Calendar.DAY_OF_WEEK);
        boolean firstweek;
        String[] daylist;

        firstweek = false;
        daylist =days.split(" ");
        for (int i = 0; i < daylist.length - 1; i++) {
            int nextIndex = i + 1;
            int currentDay = Integer.parseInt(daylist[i]);
            int nextDay = Integer.parseInt(daylist[nextIndex]);
            int dayGap = nextDay - currentDay;
            // A pair whose second day is smaller wraps into the next week, e.g. "6 2" for Friday
            // then Monday.
            boolean nextWeekSequence = (dayGap < 0);
            if(!sameDay){
                // When today is listed and its last slot has passed, the next listed day with its
                // first slot is chosen; otherwise today's index is kept.
                if(currentDay == present_week){
                    if(present_time>=upperslots[upperslots.length-1]){
                        result[0] = 0;
                        result[3] = nextIndex;
                    }
                    else
                        result[3] = i;
                    firstweek = true;
                    break;
                }
                else if (present_week == nextDay && (nextIndex) == daylist.length-1 &&
                        present_time < upperslots[upperslots.length-1]){
                    result[3] = nextIndex;
                    firstweek = true;
                    break;
                }
                else if (nextWeekSequence) {
                    // For a wrapping pair, today lies between the two days when it is after the
                    // first or before the second; only then does the next listed day win.
                    if(!(currentDay < present_week) && !(present_week < nextDay)) {
                        continue;
                    }
                    result[0] = 0;
                    result[3] = nextIndex;
                    firstweek = true;
                    break;
                }
                else if (currentDay < present_week && present_week < nextDay){
                    result[0] = 0;
                    result[3] = nextIndex;
                    firstweek = true;
                    break;
                }
            }
            else{
                // With slots crossing midnight, a dose taken just after midnight belongs to the
                // listed day before. So the day after currentDay (7 wrapping to 1) is compared
                // with today; with a slot pending and the time before the first slot, result[3]
                // stays on the earlier day and the slot index is kept.
                if(!nextWeekSequence){
                    if(currentDay == present_week){
                        if(result[0] !=0 && i == 0 && present_time<upperslots[0])
                            result[0] = 0;
                        result[3] = i;
                        firstweek = true;
                        break;
                    }
                    else if (currentDay < present_week && present_week < nextDay){
                        int nextday = currentDay+1;
                        if(nextday>7)
                            nextday = 1;
                        if(nextday == present_week && result[0] !=0 && present_time<upperslots[0]) {
                            result[3] = i;
                            firstweek = true;
                            break;
                        }
                        else {
                            result[0] = 0;
                            result[3] = nextIndex;
                            firstweek = true;
                            break;
                        }
                    }
                    else{
                        // Here the day after nextDay is tested, and the loop moves on unless today
                        // is the final listed day.
                        int nextday = nextDay+1;
                        if(nextday>7)
                            nextday = 1;
                        if(nextday == present_week && result[0] !=0 && present_time<upperslots[0]) {
                            result[3] = i;
                            firstweek = true;
                            break;
                        }
                        else if(!(present_week == nextDay && (nextIndex) == daylist.length-1)) {
                            continue;
                        }
                        if(result[0] !=0 && present_time<upperslots[0])
                            result[0] = 0;
                        result[3] = nextIndex;
                        firstweek = true;
                        break;
                    }
                }
                else {
                    // A wrapping pair in midnight-crossing mode: if today is the first day of the
                    // pair, it is taken from slot 0.
                    if (currentDay == present_week) {
                        if (result[0] != 0)
                            result[0] = 0;
                        result[3] = i;
                        firstweek = true;
                        break;
                    } else if (currentDay < present_week || present_week < nextDay){
                        int nextday = currentDay+1;
                        if(nextday>7)
                            nextday = 1;
                        if(nextday == present_week && result[0] !=0 && present_time<upperslots[0]) {
                            result[3] = i;
                            firstweek = true;
                            break;
                        }
                        else {
                            result[0] = 0;
                            result[3] = nextIndex;
                            firstweek = true;
                            break;
                        }
                    }
                    else if(present_week == nextDay && (nextIndex)==daylist.length-1){
                        if(result[0] !=0 && present_time<upperslots[0]) // 已經有在之前地slot add過了
                            result[0] = 0;
                        result[3] = nextIndex;
                        firstweek = true;
                        break;
                    }
                }
            }
        }
        // No pair matched. With one listed day and no crossing, the slot resets unless today is
        // that day. With a crossing, it is kept only for the after-midnight part of the following
        // day or for today after its first slot. With several days, the first listed day and slot
        // are chosen, covering the wrap into next week.
        if(!firstweek){
            if(daylist.length==1){
                if(!sameDay) {
                    if (present_week != Integer.parseInt(daylist[0])) {
                        result[0] = 0;
                    }
                }
                else {
                    int nextday = Integer.parseInt(daylist[0]) + 1;
                    if(nextday>7)
                        nextday = 1;
                    if (nextday == present_week && result[0] != 0 && present_time<upperslots[0]){

                    }
                    else if ((present_week == Integer.parseInt(daylist[0])) && result[0] != 0 && present_time>=upperslots[0]){

                    }
                    else{
                        result[0] = 0;
                    }
                }
            }
            else {
                result[0] = 0;
                result[3]=0;
            }
        }

        return result;
    }

    /**
     * Handles weekdays repeated every intervalWeeks + 1 weeks: the step is intervalWeeks*7+7 days,
     * so "1" gives 14. result[1] and result[2] hold the day and month of the current block.
     * rightNow is the caller's Calendar and is moved by this method.
     */
    int[] advanceRepeatingSchedule(int[] result, int[] upperslots, Calendar rightNow, int present_time,
                                   String periodicDayList, String intervalWeeks, boolean sameDay) {
        int sum_month = rightNow.get(Calendar.MONTH)+1; // 目前月份
        int today = rightNow.get(Calendar.DAY_OF_MONTH);
        int present_week = rightNow.get(Calendar.DAY_OF_WEEK);
        boolean isnextmonthday = false;

        // The stored month is next month (a difference of -1, or 11 across December to January),
        // so nothing is due yet and the result is returned unchanged.
        if(sum_month-result[2] ==-1 || sum_month-result[2] ==11) {
            Log.d("123","before");
            return result;
        }
        else if(sum_month-result[2] ==1 || sum_month-result[2] ==-11){
            rightNow.add(Calendar.MONTH, -1);
            int month_days = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
            String[] daylist = periodicDayList.split(" ");

            Calendar preday = Calendar.getInstance();
            preday.add(Calendar.MONTH, -1);
            preday.set(Calendar.DAY_OF_MONTH, result[1]);
            int pre_week = preday.get(Calendar.DAY_OF_WEEK);
            int record_interval = 0;
            int start = Integer.parseInt(daylist[0]);
            int end = Integer.parseInt(daylist[daylist.length-1]);
            // x1 and x2 bound the block holding the stored day. dis1 is how far the stored weekday
            // lies after the first listed weekday, and dis2 how far before the last, both taken
            // mod 7.
            int dis1 = pre_week-start;
            int more_day=0;

            if(dis1<0)
                dis1=dis1+7;
            int x1 = result[1]-dis1;
            int dis2 = end-pre_week;
            if(dis2<0)
                dis2 = dis2+7;
            int x2 = result[1] + dis2;
            // If today is outside the block, result[1] goes back to the block's first listed day,
            // result[3] to 0 and result[4] to 1; the step loop below then moves it forward.
            if (!(x1 <= (today + month_days) && (today + month_days) <= x2)) {
                isnextmonthday = true;
                result[4] = 1;
                record_interval = Integer.parseInt(daylist[result[3]]) - Integer.parseInt(daylist[0]);
                result[1]-=record_interval;
                result[3] = 0;
            }
            else {
                // Inside the block, advanceWeekdaySchedule picks the listed day and more_day
                // counts forward to its weekday mod 7. The day is then wrapped by last month's
                // length and the month advanced.
                advanceWeekdaySchedule(result, upperslots, periodicDayList, sameDay);
                more_day = Integer.parseInt(daylist[result[3]]) - present_week;
                if(more_day<0)
                    more_day=more_day+7;
                result[1]=today+more_day;
                if(result[1]>month_days)
                    result[1]-=month_days;
                result[4] = 0;
                result[2]+=1; // 把目前月份加一個
                if(result[2]==13){
                    result[2] = 1;
                }
            }
            // Steps are added until the day passes last month's length, then that length is
            // subtracted and the month advanced: day 20 with step 14 in a 30-day month gives 34,
            // then 4.
            if(daylist.length == 1 || isnextmonthday){
                do {
                    int step = Integer.parseInt(intervalWeeks)*7+(7);
                    result[1]+=step;

                }while (result[1]<=month_days);
                result[1]-=month_days;
                result[2]+=1; // 把目前月份加一個
                if(result[2]==13){
                    result[2] = 1;
                }
            }
        }
        else {
            // Same month, or any other difference: the block test uses today directly and places
            // the stored day in the current month.
            String[] daylist = periodicDayList.split(" ");
            if(daylist.length > 1){
                Calendar preday = Calendar.getInstance();
                preday.set(Calendar.DAY_OF_MONTH, result[1]);
                int pre_week = preday.get(Calendar.DAY_OF_WEEK);
                int record_interval = 0;
                int start = Integer.parseInt(daylist[0]);
                int end = Integer.parseInt(daylist[daylist.length-1]);
                int dis1 = pre_week-start;
                int more_day=0;

                if(dis1<0)
                    dis1=dis1+7;
                int x1 = result[1]-dis1;
                int dis2 = end-pre_week;
                if(dis2<0)
                    dis2 = dis2+7;
                int x2 = result[1] + dis2;
                if (x1 > today || today > x2) {
                    isnextmonthday = true;
                    result[4] = 1;
                    record_interval = Integer.parseInt(daylist[result[3]]) - Integer.parseInt(daylist[0]);
                    result[1]-=record_interval;
                    result[3] = 0;
                }
                else {
                    advanceWeekdaySchedule(result, upperslots, periodicDayList, sameDay);
                    more_day = Integer.parseInt(daylist[result[3]]) - present_week;
                    if(more_day<0)
                        more_day=more_day+7;
                    result[1]=today+more_day;
                    result[4] = 0;
                }
            }
        }
        // With a single listed day or a block restart, the day steps forward until it reaches
        // today. A start still ahead sets result[4] to 1 only if it is seven or more days away. A
        // start equal to today is kept unless its last slot has passed without a crossing. A start
        // within one step before today moves one step on, except for the after-midnight slot of
        // the following day.
        if(periodicDayList.split(" ").length==1 || isnextmonthday){
            do{
                int start = result[1];
                int next_week_first = result[1]+Integer.parseInt(intervalWeeks)*7+(7);
                int extratime;
                if(today<start){
                    result[4] = 0;
                    if(((start-today)/7)==0)
                        result[4] = 0;
                    else
                        result[4] = 1;
                    result[0] = 0;
                    break;
                }
                else if(today==start){
                    if(sameDay || present_time<upperslots[upperslots.length-1]) {
                        result[4] = 0;
                    }
                    else{
                        result[1] += Integer.parseInt(intervalWeeks)*7+(7);
                        result[4] = 1;
                        result[0] = 0;
                    }
                    break;
                }
                else if(today < next_week_first){
                    extratime = start+1;
                    if(extratime>rightNow.getActualMaximum(Calendar.DAY_OF_MONTH))
                        extratime = extratime - rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if(sameDay && extratime == today &&
                            present_time<upperslots[upperslots.length-1]) { // 今天還有一個slot 可以吃

                    }
                    else {
                        result[1] += Integer.parseInt(intervalWeeks)*7+(7);
                        result[4] = 1;
                        result[0] = 0;
                    }
                    break;
                }
                else {
                    result[1] += Integer.parseInt(intervalWeeks)*7+(7);
                }
            }while(true);
        }
        // Each time the day exceeds the length of rightNow's month, that length is subtracted, the
        // month advanced (13 wraps to 1) and rightNow moved on, so the next comparison uses the
        // following month's length. In a 31-day month, 35 becomes 4.
        do {
            if (result[1] > rightNow.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                result[1] -= rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
                result[2]+=1; // 把目前月份加一個

                if(result[2]==13){
                    result[2] = 1;
                }
                rightNow.add(Calendar.MONTH, 1);
            } else {
                break;
            }
        } while (true);

        return result;
    }

    /**
     * Steps the stored day forward by monthlydays, an interval in days, until it reaches today,
     * wrapping at the month length and moving result[2] on each wrap. month_days is last month's
     * length when the stored month differs from the current one. accurate_month is the month after
     * result[2], with 12 wrapping to 1.
     */
    int[] advanceMonthlySchedule(int[] result, int[] timeslot, String monthlydays, boolean sameDay){
        Calendar rightNow = Calendar.getInstance();
        int sum_month = rightNow.get(Calendar.MONTH)+1; // 目前月份
        int accurate_month;
        int day = rightNow.get(Calendar.DAY_OF_MONTH);
        int present_hour = (rightNow.get(Calendar.HOUR_OF_DAY))*60;
        int present_min = rightNow.get(Calendar.MINUTE);
        int present_time = present_hour + present_min;


        if(result[2]!=sum_month)
            rightNow.add(Calendar.MONTH, -1);
        int month_days = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
        if(result[2]+1 > 12)
            accurate_month = 1;
        else
            accurate_month = result[2]+1;
        int next=0, extra=0;

        if(day != result[1]){
            next = result[1]+Integer.parseInt(monthlydays);
            if(next>month_days)
                next = next - month_days;
            // With interval 3, 30 days, stored day 10 and today 15 in the same month, the day
            // moves to 13 and then 16; 16 is not before 15 and there is no wrap, so the loop stops
            // there. A wrap (next smaller than result[1]) is where result[2] takes accurate_month.
            while(true){
                if((next - result[1])>=0 && sum_month==result[2] && result[1] < day ||
                        (next - result[1])>=0 && sum_month==result[2]+1 && (result[1]-month_days)<day){
                }
                else if(((next - result[1])<0 && sum_month!=result[2]) ||
                        ((next - result[1])<0 && sum_month==result[2] && (result[1]<day || day<next))){ // 到了下個月
                    if((next - result[1])<0) {
                        result[2] = accurate_month;
                        accurate_month = result[2] % 12 + 1;
                    }
                }
                else {
                    break;
                }
                result[1] += Integer.parseInt(monthlydays);

                if(result[1] > month_days){
                    extra = result[1] - month_days;
                    result[1] = extra;
                }
                next = result[1]+Integer.parseInt(monthlydays);
                if(next>month_days) {
                    extra = next - month_days;
                    next = extra;
                }
            }
            // Without a crossing, a later day starts at slot 0. If today is the dose day but its
            // last slot has passed, the day moves one interval on and takes the next month if it
            // wraps.
            if(!sameDay){
                if(day!=result[1])
                    result[0] = 0;
                else if (present_time >= timeslot[timeslot.length - 1]){
                    int add_num = Integer.parseInt(monthlydays);
                    result[1] += add_num;
                    if(result[1] > month_days) {
                        result[1] = result[1]-month_days;
                        result[2] = accurate_month;
                    }
                }
            }
            else{
                // With a crossing, na is the previous dose day. If today is the day after it, a
                // slot is pending and the time is before the first slot, that dose still belongs
                // to na. result[1] goes back to na, and the month goes back one (1 wraps to 12)
                // when stepping from na had wrapped.
                int na = result[1]-Integer.parseInt(monthlydays);
                if(na<=0)
                    na+=month_days;
                if(na+1>month_days)
                    extra = na+1 - month_days;
                else
                    extra = na+1;
                if(day == extra && result[0] != 0 && present_time<timeslot[0]){ // 已經有在之前地slot add過了
                    result[1] = na;
                    if(na + Integer.parseInt(monthlydays) > month_days){
                        result[2] -= 1;
                        if(result[2]==0)
                            result[2]=12;
                    }
                }
                else if(day!=result[1])
                    result[0] = 0;
                else if (present_time<timeslot[0])
                    result[0] = 0;
            }
        }
        else{
            // Today is the stored day. Without a crossing, once the last slot has passed with slot
            // 0 pending, the day moves one interval on. With a crossing, before the first slot the
            // index resets to 0.
            if(!sameDay) {
                if (result[0] == 0 && present_time >= timeslot[timeslot.length - 1]) {
                    result[1] += Integer.parseInt(monthlydays);
                    if (result[1] > month_days) {
                        result[1] = result[1] - month_days;
                        result[2] += 1;
                        if (result[2] > 12) {
                            result[2] = 1;
                        }
                    }
                }
            }
            else{
                if(present_time<timeslot[0])
                    result[0] = 0;
            }
        }

        return result;
    }

    /**
     * Decides whether a row's dose falls today. Monthly rows use the window from day field 6 to
     * that day plus the interval in field 12, wrapping at the month length. Weekly rows use the
     * window from the listed day at index field 9 to the next listed day, wrapping past the end of
     * the list.
     */
    boolean isAlarmDueToday(String[] termlist) {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int today_week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        if (!termlist[12].equals(" ")) { // 服用時間是按照月份

            int start = Integer.parseInt(termlist[6]);
            int end = Integer.parseInt(termlist[12]) + start;
            // With start 28, interval 5 and a 30-day month, end 33 exceeds 30, so the due days are
            // 28 to 30 plus 1 and 2 (today < 3).
            if(end<=Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)){
                if(start<=today && today<end)
                    return true;
            }
            else{
                if(start<=today || today<end - Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH))
                    return true;
            }
        } else { // 服用時間是星期制
            // A row with no listed weekdays is treated as due every day.
            if(termlist[10].equals(" "))
                return true;
            String[] daylist = termlist[10].split(" ");
            int cur = Integer.parseInt(daylist[Integer.parseInt(termlist[9])]);
            int next;
            if((Integer.parseInt(termlist[9])+1) == daylist.length)
                next = Integer.parseInt(daylist[0]);
            else
                next = Integer.parseInt(daylist[Integer.parseInt(termlist[9])+1]);

            // A set week count in field 8 makes the row due. For days "2 4" at index 1, cur is 4
            // and next is 2, so the window wraps: Wednesday onward or Sunday.
            if(!termlist[8].equals(" ") || (cur-next<0 ? cur<=today_week && today_week<next
                    : cur<=today_week || today_week<next)) {  // 例如1/2/3禮拜服藥
                return true;
            }
        }
        return false;
    }

    public int[] mapSlotsToMinutes(String[] termlist, String[] timeList) {
        int morning_start = (Integer.parseInt(termlist[2].split("，")[2])) * 60 + Integer.parseInt(termlist[2].split("，")[3]);
        int morning_before_eat = Integer.parseInt(termlist[3].split("，")[2]) * 60 + Integer.parseInt(termlist[3].split("，")[3]);
        int morning_after_eat = Integer.parseInt(termlist[4].split("，")[2]) * 60 + Integer.parseInt(termlist[4].split("，")[3]);
        int noon_start = (Integer.parseInt(termlist[5].split("，")[2])) * 60 + Integer.parseInt(termlist[5].split("，")[3]);
        int noon_before_eat = Integer.parseInt(termlist[6].split("，")[2]) * 60 + Integer.parseInt(termlist[6].split("，")[3]);
        int noon_after_eat = Integer.parseInt(termlist[7].split("，")[2]) * 60 + Integer.parseInt(termlist[7].split("，")[3]);
        int night_start = (Integer.parseInt(termlist[8].split("，")[2])) * 60 + Integer.parseInt(termlist[8].split("，")[3]);
        int night_before_eat = Integer.parseInt(termlist[9].split("，")[2]) * 60 + Integer.parseInt(termlist[9].split("，")[3]);
        int night_after_eat = Integer.parseInt(termlist[10].split("，")[2]) * 60 + Integer.parseInt(termlist[10].split("，")[3]);
        int before_sleep = Integer.parseInt(termlist[11].split("，")[2]) * 60 + Integer.parseInt(termlist[11].split("，")[3]);
        int[] upperslots = new int[timeList.length];

        for (int l = 0; l < timeList.length; l++) {
            switch (timeList[l]) {
                case "早上":
                    upperslots[l] = morning_start;
                    break;
                case "早上飯前":
                    upperslots[l] = morning_before_eat;
                    break;
                case "早上飯後":
                    upperslots[l] = morning_after_eat;
                    break;
                case "中午":
                    upperslots[l] = noon_start;
                    break;
                case "中午飯前":
                    upperslots[l] = noon_before_eat;
                    break;
                case "中午飯後":
                    upperslots[l] = noon_after_eat;
                    break;
                case "晚上":
                    upperslots[l] = night_start;
                    break;
                case "晚上飯前":
                    upperslots[l] = night_before_eat;
                    break;
                case "晚上飯後":
                    upperslots[l] = night_after_eat;
                    break;
                case "睡前":
                    upperslots[l] = before_sleep;
                    break;
            }
        }
        return upperslots;
    }
}
