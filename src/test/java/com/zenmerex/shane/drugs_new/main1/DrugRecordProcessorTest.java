package com.zenmerex.shane.drugs_new.main1;

import static com.zenmerex.shane.drugs_new.main1.ReminderFixture.*;
import static org.junit.Assert.assertEquals;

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
        String row = String.join("，", "手動", "早上、晚上、", "08", "00", "12", "Aspirin",
                String.valueOf(now.get(Calendar.DAY_OF_MONTH) % 28 + 1), "0", " ", "0", " ", "0", " ", " ", "0", " ",
                String.valueOf(now.get(Calendar.MONTH) + 1));
        Files.write(timeFile(c).toPath(), (row + "\n").getBytes("UTF-8"), StandardOpenOption.APPEND);

        new DrugRecordProcessor().processFlagFile(c, USER, timeFile(c));

        String[] lines = read(timeFile(c)).split("\n");
        assertEquals("旗標位置，13", lines[1]);
        assertEquals("2", lines[lines.length - 1].split("，")[15]);
    }
}
