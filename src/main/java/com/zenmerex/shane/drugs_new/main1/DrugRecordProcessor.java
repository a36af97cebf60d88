/*
 * Rewrites the app's text files of medication reminders in place. Each method reads a file with
 * DataBackup.readFileText, rebuilds it record by record, deletes the file and writes the new text
 * with DataBackup.appendText; the delete is what turns the append into a replacement. Record files
 * separate records with "\nNextItem\n", lines inside a record with "\n" and fields with the
 * full-width comma "，". The flag file is line-based with two header lines. pendingNames and
 * pendingRecords are shared state: the two collect methods add to them, filterAndStampMonth clears
 * and refills pendingRecords, and each of these three returns whether pendingRecords holds
 * anything.
 */
package com.zenmerex.shane.drugs_new.main1;

import android.content.Context;

import app.ads.DataBackup;

import java.io.File;
import java.util.Calendar;

/**
 * 處理用藥記錄檔案的修復與轉換：
 * 舊格式補欄、頻率字串正規化、月份標記等。
 */
public class DrugRecordProcessor {

    /**
     * pendingNames collects one image identifier per line and pendingRecords collects whole records, each followed
     * by "\nNextItem\n". Only filterAndStampMonth clears pendingRecords, and nothing here clears pendingNames, so
     * both keep growing across calls to the collect methods.
     */
    public StringBuilder pendingNames = new StringBuilder();
    public StringBuilder pendingRecords = new StringBuilder();

    /** 將自動記錄中的舊頻率字串正規化 */
    private String normalizeSchedules(File file) {
        // Records are split on the same separator every writer here uses. A record that mentions
        // 自動 must have at least two lines, because the frequency is read from its second line.
        String[] infoList = DataBackup.readFileText(file).split("\nNextItem\n");
        StringBuilder builder = new StringBuilder();
        int r = 0;
        for (r = 0; r < infoList.length; r++) {
            String result = "";
            // The test looks at the whole record text, not at a particular field, so 自動 anywhere
            // in a record makes it a candidate for rewriting.
            if (infoList[r].contains("自動")) {
                String[] infoList2 = infoList[r].split("\n");
                // The frequency is the text of the second line before its first full-width comma.
                // For example, "每天 早上，..." gives "每天 早上".
                String date = infoList2[1].split("，")[0];
                //比對時忽略空白，取代時使用原字串
                switch(date.replace(" ","")) {
                    case "早飯前一次":
                    case "早上飯前":
                        result = infoList[r].replace(date,"每日早上飯前");
                        break;
                    case "每日一次早上":
                    case "每天早上":
                    case "每日早上使用":
                        result = infoList[r].replace(date,"每日早上");
                        break;
                    case "上午使用1次":
                        result = infoList[r].replace(date,"上午使用");
                        break;
                    case "每日一次早上飯後使用":
                    case "早飯後一次":
                        result = infoList[r].replace(date,"每日早上飯後");
                        break;
                    case "午飯前使用一次":
                    case "中午飯前使用一次":
                        result = infoList[r].replace(date,"每日中午飯前");
                        break;
                    case "午飯後一次":
                        result = infoList[r].replace(date,"每日中午飯後");
                        break;
                    case "晚飯前一次":
                    case "晚上飯前":
                        result = infoList[r].replace(date,"每日晚上飯前");
                        break;
                    case "每晚使用一次":
                    case "每天晚上":
                    case "每日晚上使用":
                        result = infoList[r].replace(date,"每日晚上");
                        break;
                    case "晚飯後一次":
                        result = infoList[r].replace(date,"每日晚上飯後");
                        break;
                    case "睡前使用一次":
                    case "睡前使用1次":
                        result = infoList[r].replace(date,"睡前使用");
                        break;
                    case "早上及中午飯前各1次":
                        result = infoList[r].replace(date,"早飯前及午飯前一次");
                        break;
                    case "早飯前,晚飯前各一次":
                        result = infoList[r].replace(date,"早飯前及晚飯前一次");
                        break;
                    case "每日兩次早上及睡前使用":
                        result = infoList[r].replace(date,"早上及睡前一次");
                        break;
                    case "早上及中午各1次":
                        result = infoList[r].replace(date,"早上及中午一次");
                        break;
                    case "每日二次早晚":
                    case "早上及晚上各1次":
                        result = infoList[r].replace(date,"早上及晚上一次");
                        break;
                    case "每1天2次飯前使用":
                        result = infoList[r].replace(date,"每日二次飯前使用");
                        break;
                    case "中午及晚上各1次":
                        result = infoList[r].replace(date,"中午及晚上一次");
                        break;
                    case "中午及睡前各1次":
                        result = infoList[r].replace(date,"中午及睡前一次");
                        break;
                    case "早飯後及睡前各一次":
                        result = infoList[r].replace(date,"早飯後及睡前一次");
                        break;
                    case "上午一次且睡前一次":
                    case "上午及睡前各1次":
                        result = infoList[r].replace(date,"上午及睡前一次");
                        break;
                    case "每日二次早晚飯後使用":
                    case "早飯後,晚飯後各一次":
                        result = infoList[r].replace(date,"早飯後及晚飯後一次");
                        break;
                    case "午餐飯後及晚餐飯後":
                        result = infoList[r].replace(date,"午飯後及晚飯後一次");
                        break;
                    case "中午及晚上飯前各1次":
                        result = infoList[r].replace(date,"午飯前及晚飯前一次");
                        break;
                    case "三餐飯前各一次":
                    case "每1天3次飯前使用":
                        result = infoList[r].replace(date,"每日三餐飯前");
                        break;
                    case "每日三次早中晚":
                    case "每1天3次":
                        result = infoList[r].replace(date,"每日三餐使用");
                        break;
                    case "每日三次早晚及睡前使用":
                    case "每1天2次及睡前1次":
                        result = infoList[r].replace(date,"每日早晚及睡前");
                        break;
                    case "每日三次早午晚飯後使用":
                    case "三餐飯後各一次":
                        result = infoList[r].replace(date,"每日三餐飯後");
                        break;
                    case "早飯後,晚飯後及睡前各一次":
                    case "早晚飯後與睡前各1次":
                        result = infoList[r].replace(date,"早晚飯後及睡前");
                        break;
                    case "三餐飯前,睡前各一次":
                        result = infoList[r].replace(date,"三餐飯前及睡前");
                        break;
                    case "每1天4次飯前使用":
                        result = infoList[r].replace(date,"每日四次飯前使用");
                        break;
                    case "每日四次早午晚飯後及睡前使用":
                    case "三餐飯後及睡前一次":
                        result = infoList[r].replace(date,"三餐飯後及睡前");
                        break;
                    case "每日四次早中晚睡前":
                    case "每日四次早午晚及睡前使用":
                        result = infoList[r].replace(date,"三餐及睡前");
                        break;
                    case "每1天4次":
                        result = infoList[r].replace(date,"每日四次");
                        break;
                    // Frequencies not listed above pass through unchanged, so running this again
                    // over already normalized text leaves it as it is.
                    default:
                        result = infoList[r];
                        break;
                }
            } else {
                result = infoList[r];
            }
            // Each record, including the last, ends with the separator. A later split drops the
            // trailing empty piece, so the record count stays the same.
            builder.append(result);
            builder.append("\nNextItem\n");
        }
        return builder.toString();
    }

    /** 重組旗標檔的提醒記錄，重新編號並補上下一次提醒時間與排序 */
    public void processFlagFile(Context context, String userName, File file) {
        String[] infoList = DataBackup.readFileText(file).split("\n");
        StringBuilder builder = new StringBuilder();
        AlarmScheduler alarmScheduler1 = new AlarmScheduler();
        // Alarms tied to this file are cancelled before any branch runs. That includes the early
        // return that leaves the file unchanged, so callers must reschedule afterwards.
        alarmScheduler1.cancelAlarms(file, userName, context);
        int r = 0;
        // Exactly twelve lines with a position other than "11" are rebuilt from scratch. Each of
        // the ten lines from index 2 keeps only fields 1 to 3, gains the type 自動 and is numbered
        // from 1. For example, "x，a，b，c" at index 2 becomes "自動，a，b，c，1", and the header is
        // rewritten with position 11.
        if(infoList.length == 12 && !infoList[1].split("，")[1].equals("11")) {
            file.delete();
            builder.append("未使用旗標， \n");
            builder.append("旗標位置，11\n");
            for(r = 2; r < infoList.length; r++) {
                builder.append("自動，"+infoList[r].split("，")[1]+"，"+infoList[r].split("，")[2]+"，"+infoList[r].split("，")[3]+"，"+(r-1)+"\n");
            }
        } else {
            if(infoList.length > 12) {
                r = 0;
                // i is the id given to the line at index 12. After the loop it is one past the
                // last id used, and it becomes the new 旗標位置 value. For example, a fifteen-line
                // file gives ids 11, 12 and 13 and a header position of 14.
                int i = 11;
                // The scheduler instance supplies today's due check and the schedule state.
                // mapSlotsToMinutes receives the whole flag file plus this record's slot list.
                DrugAlarmScheduler drugAlarmScheduler = new DrugAlarmScheduler();
                for(r = 0; r < infoList.length; r++) {
                    if(r <= 11) {
                        if(2 <= r) {
                            builder.append(infoList[r]+"\n");
                        }
                    } else {
                        StringBuilder builder1 = new StringBuilder();
                        String[] infoList1 = infoList[r].split("，");
                        //判斷是否有出現時間
                        if(DrugAlarmScheduler.hasTimeSlotMarker(infoList1[1]) == true) {
                            //如果有出現時間
                            int date = 0;
                            int date1 = 0;
                            // A blank field 15 means the order and next-alarm values have not been
                            // computed yet. The order becomes the number of "、"-separated slots in
                            // field 1, so three slots give 3. The next value comes from the first
                            // element of buildScheduleState when the alarm is due today, and is 0
                            // otherwise. These lines must have at least sixteen fields.
                            if(infoList1[15].equals(" ") == true) {
                                //如果排序欄位為" "
                                date = infoList1[1].split("、").length;//計算排序
                                //檢查記錄日期是否為今日
                                if(drugAlarmScheduler.isAlarmDueToday(infoList1) == true) {
                                    //如果是今日
                                    date1 = drugAlarmScheduler.buildScheduleState(
                                            infoList1, drugAlarmScheduler.mapSlotsToMinutes(infoList, infoList1[1].split("、")))[0];
                                } else {
                                    //如果不是今日
                                    date1 = 0;
                                }
                            } else {
                                //如果已有數值，沿用原值
                                date1 = Integer.valueOf(infoList1[14]);//下一次
                                // Existing values are reused as they are. Fields 14 and 15 must be
                                // numeric or Integer.valueOf throws NumberFormatException.
                                date = Integer.valueOf(infoList1[15]);//排序
                            }
                            // In the rebuilt line, fields 2 and 3 are left empty, field 4 takes
                            // the new id, fields 14 and 15 take the values found above, field 16
                            // is dropped and all other fields are copied. The line therefore loses
                            // one field when field 16 was present.
                            for(int t = 0; t < infoList1.length; t++){
                                //重組記錄
                                if(t == 0) {
                                    //日期及時間
                                    builder1.append(infoList[r].split("，")[t]);
                                } else if(t == 2) {
                                    //旗標
                                    builder1.append("，");
                                } else if(t == 3) {
                                    //提醒之時間
                                    builder1.append("，");
                                } else if(t == 4) {
                                    //紀錄ID
                                    builder1.append("，"+i);
                                } else if(t == 14) {
                                    //下一次提醒時間
                                    builder1.append("，"+date1);
                                } else if(t == 15) {
                                    //此提醒時間之排序
                                    builder1.append("，"+date);
                                } else if(t == 16) {
                                    //此欄位不保留
                                } else {
                                    // Re-splitting the original line gives the same value as
                                    // infoList1[t].
                                    builder1.append("，"+infoList[r].split("，")[t]);
                                }
                            }
                        } else {
                            //如果沒出現時間
                            for(int t = 0; t<infoList1.length; t++) {
                                //重組記錄
                                if(t == 0) {
                                    //日期及時間
                                    builder1.append(infoList[r].split("，")[t]);
                                } else if(t == 4) {
                                    //紀錄ID
                                    builder1.append("，"+i);
                                } else if(t == 16){
                                    //此欄位不保留
                                } else {
                                    // Lines without a time slot keep fields 2, 3, 14 and 15
                                    // untouched; only the id is replaced and field 16 is dropped.
                                    builder1.append("，"+infoList[r].split("，")[t]);
                                }
                            }
                        }
                        // The id advances once per line from index 12 on in both branches, so ids
                        // stay consecutive.
                        i++;
                        builder.append(builder1.toString()+"\n");
                    }
                }
                file.delete();
                // The header is built last because the final position is only known once every
                // line has been renumbered.
                builder = new StringBuilder("未使用旗標， \n旗標位置，"+i+"\n"+builder.toString());
            } else {
                return;
            }
        }
        // Both rewriting branches end here after their file.delete(), so the append writes the
        // whole new content into an empty file.
        DataBackup.appendText(file, builder.toString());
    }

    /** 補上頻率代號及循環次數，並為手動非時段記錄加上下次提醒時間 */
    public void addReminderText(File file, File file1) {
        // An empty file is removed rather than rewritten, so later reads see no file instead of an
        // empty one.
        if (DataBackup.readFileText(file).equals("") == true) {
            //如果內容為空白
            if(file.exists() == true) {
                file.delete();
            }
        } else {
            String[] infoList = DataBackup.readFileText(file).split("\nNextItem\n");
            file.delete();
            StringBuilder builder = new StringBuilder();
            //製作頻率代號
            for (int r = 0; r < infoList.length; r++) {
                if (infoList[r].split("\n")[2].split("，")[0].equals("自動") == true) {
                    //如果為自動
                    if (infoList[r].split("\n")[2].split("，").length >= 6) {
                        //如果有頻率代號
                        builder.append(infoList[r]+"\nNextItem\n");
                    } else {
                        //如果沒有頻率代號
                        String date = infoList[r].split("\n")[1].split("，")[0];
                        builder.append(infoList[r].split("\n")[0]+"\n"+infoList[r].split("\n")[1]+"\n"+infoList[r].split("\n")[2]+"，"+new DosageFrequencyParser().getFrequencyCode(date)+"，0"
                                +"\n"+infoList[r].split("\n")[3]+"\n"+infoList[r].split("\n")[4]+"\nNextItem\n");
                    }
                } else {
                    //如果非自動
                    if(infoList[r].split("\n")[2].split("，")[0].equals("手動") == true && DrugAlarmScheduler.hasTimeSlotMarker(infoList[r].split("\n")[1].split("，")[0]) == true) {
                        if(infoList[r].split("\n")[2].split("，").length >= 6) {
                            //如果有頻率代號及循環次數
                            builder.append(infoList[r]+"\nNextItem\n");
                        } else {
                            //如果沒有頻率代號及循環次數
                            int count = infoList[r].split("\n")[1].split("，")[0].split("、").length;
                            // Manual records with time slots use their slot count instead of a
                            // parsed code. For example, two slots separated by "、" add "，2，0".
                            builder.append(infoList[r].split("\n")[0]+"\n"+infoList[r].split("\n")[1]+"\n"+infoList[r].split("\n")[2]+"，"+count+"，0"
                                    +"\n"+infoList[r].split("\n")[3]+"\n"+infoList[r].split("\n")[4]+"\nNextItem\n");
                        }
                    } else {
                        //其他(手動非時間、日期時間)
                        builder.append(infoList[r]+"\nNextItem\n");
                    }
                }
            }
            // The first pass is written before the second pass, and every "edah" in the text
            // becomes "EDAH" on the way. The file was deleted at the top of this branch, so this
            // write replaces it.
            DataBackup.appendText(file, builder.toString().replace("edah", "EDAH"));
            //改按時間
            String[] infoList2 = DataBackup.readFileText(file).split("\nNextItem\n");
            // file1 must follow the flag-file layout. The scan below starts at index 12, skipping
            // the two header lines and the ten lines that processFlagFile keeps verbatim.
            String[] infoList1 = DataBackup.readFileText(file1).split("\n");
            StringBuilder builder1 = new StringBuilder();
            StringBuilder builder2 = new StringBuilder();
            String date1 = "";
            for(int r = 0; r < infoList2.length; r++) {
                if (infoList2[r].split("\n")[2].split("，")[0].equals("手動") == true && DrugAlarmScheduler.hasTimeSlotMarker(infoList2[r].split("\n")[1].split("，")[0]) == false && infoList2[r].split("\n")[2].split("，").length < 6) {
                    for (int i = 12; i < infoList1.length; i++) {
                        if (infoList2[r].split("\n")[0].split("\\(")[infoList2[r].split("\n")[0].split("\\(").length - 1].split("\\)")[0].equals(infoList1[i].split("，")[5]) == true) {
                            if (infoList2[r].split("\n")[1].split("，")[0].equals(infoList1[i].split("，")[1]) == true) {
                                int r1 = Integer.valueOf(infoList1[i].split("，")[2]);//時
                                int r2 = Integer.valueOf(infoList1[i].split("，")[3]);//分
                                String str1 = infoList1[i].split("，")[12];
                                String str2 = infoList1[i].split("，")[13];//間隔小時
                                String str3 = infoList1[i].split("，")[15];//次數
                                // A non-blank field 12 makes field 6 the day of the reminder. When
                                // several flag lines match, the day comes from the last matching
                                // line that has one.
                                if (str1.equals(" ") == false) {
                                    date1 = infoList1[i].split("，")[6];//日
                                }
                                if(str3.equals(" ") == true) {
                                    // A blank count field gives one zero-padded time. For example,
                                    // hour 8 and minute 5 give "08:05".
                                    builder1.append((r1 < 10 ? (0 + "" + r1) : r1) + ":" + (r2 < 10 ? (0 + "" + r2) : r2));
                                } else {
                                    // The flag leaves out the "、" before the first time only.
                                    boolean b = true;
                                    for (int s = 0; s < Integer.valueOf(str3); s++) {
                                        if (b == true) {
                                            b = false;
                                        } else {
                                            builder1.append("、");
                                        }
                                        // Each repeat adds the interval in hours to the start hour
                                        // and subtracts 24 once when the result passes midnight.
                                        // For example, start 20:00, interval 6 and count 3 give
                                        // "20:00、02:00、08:00".
                                        if (Integer.valueOf(str2) * s + r1 >= 24) {
                                            builder1.append(((Integer.valueOf(str2) * s + r1 - 24) < 10 ? (0 + "" + (Integer.valueOf(str2) * s + r1 - 24)) : (Integer.valueOf(str2) * s + r1 - 24)) + ":");
                                        } else {
                                            builder1.append(((Integer.valueOf(str2) * s + r1) < 10 ? (0 + "" + (Integer.valueOf(str2) * s + r1)) : (Integer.valueOf(str2) * s + r1)) + ":");
                                        }
                                        builder1.append((r2 < 10 ? (0 + "" + r2) : r2));
                                    }
                                }
                            }
                        }
                    }
                    // When no flag line matched, the list is empty and the text reads "下次:進行提醒".
                    String str = "";
                    if(date1.equals("") == true) {
                        str = "下次:"+builder1.toString();
                    } else {
                        str = "下次:"+date1+"日的"+builder1.toString();
                    }
                    builder2.append(infoList2[r].split("\n")[0]+"\n"+infoList2[r].split("\n")[1]+"\n"+infoList2[r].split("\n")[2]+"，"+str+"進行提醒"+"\n"+infoList2[r].split("\n")[3]+"\n"+infoList2[r].split("\n")[4]+"\nNextItem\n");
                } else {
                    builder2.append(infoList2[r]+"\nNextItem\n");
                }
                // The time list and the day are cleared per record so they do not carry over to
                // the next record.
                builder1.delete(0, builder1.length());
                date1 = "";
            }
            // The file is replaced a second time, now holding the records with their next-reminder
            // text.
            file.delete();
            DataBackup.appendText(file, builder2.toString());
        }
    }

    /** 為缺少.jpg檔名的記錄補上.jpg檔名 */
    public void appendJpgSuffix(File file1, File file2, File file3) {
        // file1 and file2 share a format. A file with no "NextItem" is deleted rather than
        // rewritten.
        if (DataBackup.readFileText(file1).contains("NextItem") == true) {
            String[] infoList = DataBackup.readFileText(file1).split("\nNextItem\n");
            StringBuilder builder = new StringBuilder();
            int s = 0;
            for (s = 0; s < infoList.length; s++) {
                if (infoList[s].contains(".jpg") == false) {
                    String str = infoList[s].split("\n")[0].split("\\(")[infoList[s].split("\n")[0].split("\\(").length - 1].split("\\)")[0];
                    if (str.contains("/") == true) {
                        str = str.split("/")[0];
                    }
                    builder.append(infoList[s].split("\n")[0]);
                    builder.append(str + ".jpg\n");
                    builder.append(infoList[s].split("\n")[1] + "\n");
                    builder.append(infoList[s].split("\n")[2] + "\n");
                    builder.append(infoList[s].split("\n")[3] + "\n");
                    builder.append(infoList[s].split("\n")[4] + "\nNextItem\n");
                } else {
                    builder.append(infoList[s] + "\nNextItem\n");
                }
            }
            file1.delete();
            DataBackup.appendText(file1, builder.toString());
        } else {
            file1.delete();
        }
        // file2 gets the same treatment as file1.
        if (DataBackup.readFileText(file2).contains("NextItem") == true) {
            String[] infoList = DataBackup.readFileText(file2).split("\nNextItem\n");
            StringBuilder builder = new StringBuilder();
            int s = 0;
            for (s = 0; s < infoList.length; s++) {
                if (infoList[s].contains(".jpg") == false) {
                    String str = infoList[s].split("\n")[0].split("\\(")[infoList[s].split("\n")[0].split("\\(").length - 1].split("\\)")[0];
                    if (str.contains("/") == true) {
                        str = str.split("/")[0];
                    }
                    builder.append(infoList[s].split("\n")[0]);
                    builder.append(str + ".jpg\n");
                    builder.append(infoList[s].split("\n")[1] + "\n");
                    builder.append(infoList[s].split("\n")[2] + "\n");
                    builder.append(infoList[s].split("\n")[3] + "\n");
                    builder.append(infoList[s].split("\n")[4] + "\nNextItem\n");
                } else {
                    builder.append(infoList[s] + "\nNextItem\n");
                }
            }
            file2.delete();
            DataBackup.appendText(file2, builder.toString());
        } else {
            file2.delete();
        }
        if (DataBackup.readFileText(file3).contains("NextItem") == true) {
            // file3 groups records between "End\n" markers, and each group is split into records
            // in turn.
            String[] infoList = DataBackup.readFileText(file3).split("End\n");
            StringBuilder builder = new StringBuilder();
            int s = 0;
            for (s = 0; s < infoList.length; s++) {
                String[] infoList1 = infoList[s].split("\nNextItem\n");
                int s1 = 0;
                for (s1 = 0; s1 < infoList1.length; s1++) {
                    // Records equal to a single space are dropped from the rebuilt group. A group
                    // made only of such a record becomes a bare "End\n".
                    if (infoList1[s1].equals(" ") == false) {
                        if (infoList1[s1].contains(".jpg") == false) {
                            String str = infoList1[s1].split("\n")[0].split("\\(")[infoList1[s1].split("\n")[0].split("\\(").length - 1].split("\\)")[0];
                            if (str.contains("/") == true) {
                                str = str.split("/")[0];
                            }
                            builder.append(infoList1[s1].split("\n")[0]);
                            builder.append(str + ".jpg\n");
                            builder.append(infoList1[s1].split("\n")[1] + "\n");
                            builder.append(infoList1[s1].split("\n")[2] + "\n");
                            builder.append(infoList1[s1].split("\n")[3] + "\n");
                            builder.append(infoList1[s1].split("\n")[4] + "\nNextItem\n");
                        } else {
                            builder.append(infoList1[s1] + "\nNextItem\n");
                        }
                    }
                }
                // "End\n" is written after every group, including the last, so the grouping
                // survives the rewrite.
                builder.append("End\n");
            }
            file3.delete();
            DataBackup.appendText(file3, builder.toString());
        } else {
            file3.delete();
        }
    }

    /**
     * Collects manual records that have a cycle count, or whose field 4 repeats every N days, into
     * pendingRecords. Their image identifiers go into pendingNames.
     */
    public boolean collectSpecialItems(File file) {
        if (DataBackup.readFileText(file).contains("NextItem")) {
            String[] infoList = DataBackup.readFileText(file).split("\nNextItem\n");
            int s = 0;
            for (s = 0; s < infoList.length; s++) {
                if(infoList[s].split("\n")[2].split("，")[0].equals("手動")) {
                    //如果為手動
                    if(infoList[s].split("\n")[2].split("，")[3].equals(" ") == false || infoList[s].split("\n")[2].split("，")[4].contains("天重複一次")) {
                        //如果此提醒循環次數(每日3次、每日4次...)不等於" "或天數為...天重複一次
                        pendingRecords.append(infoList[s]+"\nNextItem\n");
                        String str = infoList[s].split("\n")[0];
                        if(str.contains(".jpg")) {
                            //如果圖片名包含".jpg"
                            pendingNames.append(str.split("\\)")[str.split("\\)").length-1].split(".jpg")[0]+"\n");
                        } else {
                            //如果圖片名不包含".jpg"
                            if(str.split("\\(")[str.split("\\(").length-1].split("\\)")[0].contains("/") == true) {
                                //如果有"/"符號
                                pendingNames.append(str.split("\\(")[str.split("\\(").length-1].split("\\)")[0].split("/")[0]+"\n");
                            } else {
                                //如果沒有"/"符號
                                pendingNames.append(str.split("\\(")[str.split("\\(").length-1].split("\\)")[0]+"\n");
                            }
                        }
                    }
                }
            }
        }
        // The result reflects everything in pendingRecords, including records collected by earlier calls.
        if(pendingRecords.toString().equals("")) {
            //如果為""
            return false;
        } else {
            return true;
        }
    }

    public boolean collectManualItems(File file) {
        if (DataBackup.readFileText(file).contains("NextItem")) {
            //如果file檔內有"NextItem"
            String[] infoList = DataBackup.readFileText(file).split("\nNextItem\n");
            int s = 0;
            for (s = 0; s < infoList.length; s++) {
                if(infoList[s].split("\n")[2].split("，")[0].equals("手動")) {
                    //如果為手動
                    if(infoList[s].split("\n")[2].split("，")[3].equals(" ") == false) {
                        //如果此提醒有循環次數(每日3次、每日4次...)
                        pendingRecords.append(infoList[s]+"\nNextItem\n");
                        String str = infoList[s].split("\n")[0];
                        if(str.contains(".jpg")) {
                            //如果圖片名包含".jpg"
                            pendingNames.append(str.split("\\)")[str.split("\\)").length-1].split(".jpg")[0]+"\n");
                        } else {
                            //如果圖片名不包含".jpg"
                            if(str.split("\\(")[str.split("\\(").length-1].split("\\)")[0].contains("/") == true) {
                                //如果有"/"符號
                                pendingNames.append(str.split("\\(")[str.split("\\(").length-1].split("\\)")[0].split("/")[0]+"\n");
                            } else {
                                //如果沒有"/"符號
                                pendingNames.append(str.split("\\(")[str.split("\\(").length-1].split("\\)")[0]+"\n");
                            }
                        }
                    }
                }
            }
        }

        // A file without "NextItem" adds nothing, so the result then depends only on earlier
        // contents.
        if(pendingRecords.toString().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /** 符合頻率類別的自動記錄移出並收集，其他記錄保留；手動記錄補上目前月份；回傳是否有記錄被移出 */
    public boolean filterAndStampMonth(File file1, File file2) {
        // With file1 empty, neither file2 nor pendingRecords is touched.
        if (DataBackup.readFileText(file1).equals("")) {
            return false;
        }
        // Normalization happens only in memory. Retained records reach disk in normalized form
        // further down, and moved records exist only in pendingRecords.
        String[] normalizedSchedules = normalizeSchedules(file1).split("\nNextItem\n");
        StringBuilder retainedSchedules = new StringBuilder();
        // Clearing here makes the result and pendingRecords reflect only this call's moves, unlike
        // the collect methods, which add to what is there.
        pendingRecords.delete(0, pendingRecords.length());
        int s = 0;
        for (s = 0; s < normalizedSchedules.length; s++) {
            if (normalizedSchedules[s].contains("自動") == true) {
                String frequency = normalizedSchedules[s].split("\n")[1].split("，")[0];
                frequency = frequency.replace(" ","");
                int dosageCode = Integer.valueOf(normalizedSchedules[s].split("\n")[2].split("，")[5]);
                if(new DosageFrequencyParser().matchesDosageCategory(frequency, dosageCode) == true) {
                    //如果清單內容符合頻率項目
                    pendingRecords.append(normalizedSchedules[s]+"\nNextItem\n");
                } else {
                    //如果清單內容不符合頻率項目
                    retainedSchedules.append(normalizedSchedules[s]+"\nNextItem\n");
                }
            } else {
                //如果清單為手動
                retainedSchedules.append(normalizedSchedules[s]+"\nNextItem\n");
            }
        }
        // When every record is moved out, file1 is left deleted rather than recreated empty.
        file1.delete();
        if(retainedSchedules.toString().equals("") == false) {
            DataBackup.appendText(file1, retainedSchedules.toString());
        }
        //取得目前月分
        String[] normalizedSchedules1 = DataBackup.readFileText(file2).split("\n");
        StringBuilder updatedSchedules = new StringBuilder();
        // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12. The month is added as a new
        // last field of each manual line, and each call adds it again.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        for (s = 0; s < normalizedSchedules1.length; s++) {
            if(normalizedSchedules1[s].split("，")[0].equals("手動")) {
                //如果為手動
                updatedSchedules.append(normalizedSchedules1[s]+"，"+month+"\n");
            } else {
                //如果非手動
                updatedSchedules.append(normalizedSchedules1[s]+"\n");
            }
        }
        file2.delete();
        // file2 is always rewritten, even when no record was moved out of file1.
        DataBackup.appendText(file2, updatedSchedules.toString());
        if(pendingRecords.toString().equals("") == true) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uppercases every "edah" in the file, the same replacement addReminderText applies. Empty
     * content deletes the file instead of rewriting it.
     */
    public void fixEdahCase(File file) {
        if (DataBackup.readFileText(file).equals("") == true) {
            //如果file內容為空白
            if (file.exists() == true) {
                file.delete();
            }
        } else {
            //將"edah"改為"EDAH"
            String text = DataBackup.readFileText(file);
            // The text is read before the delete because the file is replaced by appending to a
            // fresh file.
            file.delete();
            DataBackup.appendText(file, text.replace("edah", "EDAH"));
        }
    }
}
