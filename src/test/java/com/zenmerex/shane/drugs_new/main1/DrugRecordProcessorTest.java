/*
 * Checks two DrugRecordProcessor passes over the fixture files. processFlagFile must update the
 * time file's counter line and fill in a field of a newly appended time row. addReminderText must
 * write each manual entry's next-reminder text from its time row, without carrying a day over from
 * one entry to the next.
 */
package com.zenmerex.shane.drugs_new.main1;

import static com.zenmerex.shane.drugs_new.main1.ReminderFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DrugRecordProcessorTest {
    @Test
    public void importedTimeSlotRowIsOrderedByItsOwnSlotCount() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        write(c);
        Calendar now = Calendar.getInstance();
        // The appended row has two slots, number 12, and a day one past today folded into 1 to 28
        // so it is valid in every month.
        String row = String.join("，", "手動", "早上、晚上、", "08", "00", "12", "Aspirin",
                String.valueOf(now.get(Calendar.DAY_OF_MONTH) % 28 + 1), "0", " ", "0", " ", "0", " ", " ", "0", " ",
                String.valueOf(now.get(Calendar.MONTH) + 1));
        Files.write(timeFile(c).toPath(), (row + "\n").getBytes("UTF-8"), StandardOpenOption.APPEND);

        new DrugRecordProcessor().processFlagFile(c, USER, timeFile(c));

        String[] lines = read(timeFile(c)).split("\n");
        // One imported row moves the counter from 12, as the fixture writes it, to 13.
        assertEquals("旗標位置，13", lines[1]);
        // Field 15, blank when appended, becomes 2, the number of slots the row lists.
        assertEquals("2", lines[lines.length - 1].split("，")[15]);
    }

    @Test
    public void aManualEntryWithoutDayRuleGetsNoDayOfTheEntryBefore() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        write(c);
        // Two manual rows dated the 5th: A1 with period 30 in field 12, and B1 with that field
        // blank.
        Files.write(timeFile(c).toPath(), ("手動，每月，08，00，11，A1，5，0， ，0， ， ，30， ，0， ，1\n"
                + "手動，每日，09，00，12，B1，5，0， ，0， ， ， ， ，0， ，1\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
        write(medicineFile(c), "甲(A1)A1.jpg\n每月，1粒，口服，10天份\n手動，08，00， ，每月\n手動，1\n " + NEXT
                + "乙(B1)B1.jpg\n每日，1粒，口服，10天份\n手動，09，00， ，每日\n手動，1\n " + NEXT);

        new DrugRecordProcessor().addReminderText(medicineFile(c), timeFile(c));

        String text = read(medicineFile(c));
        assertTrue(text, text.contains("\n手動，08，00， ，每月，下次:5日的08:00進行提醒\n"));
        // The entry with no day rule gets a time only, not the 5 of the entry written just before
        // it.
        assertTrue(text, text.contains("\n手動，09，00， ，每日，下次:09:00進行提醒\n"));
    }
}
