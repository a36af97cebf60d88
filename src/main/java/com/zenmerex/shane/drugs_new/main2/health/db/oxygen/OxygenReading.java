/*
 * Read-only holder for one row of the oxygen table (time string, SpO2, pulse, unit code), which
 * OxygenDatabase fills from cursor columns 0 to 3.
 */
package com.zenmerex.shane.drugs_new.main2.health.db.oxygen;

import java.util.Comparator;

public class OxygenReading{
  private String time;
  private float spo2;
  private float pul;
  private int unit;

    public OxygenReading(String time, float spo2, float pul, int unit){
        this.time = time;
        this.spo2 = spo2;
        this.pul = pul;
        this.unit = unit;
    }

    public float getPul() {
        return pul;
    }

    public float getSpo2() { return spo2; }

    public String getTime() {
        return time;
    }

    public int getUnit() {
        return unit;
    }


    // Orders readings by time; readings with a null time compare as equal
    public static Comparator<OxygenReading> timeComparator() {
        return new Comparator<OxygenReading>() {
            @Override
            public int compare(OxygenReading o1, OxygenReading o2) {
                // Times are compared as plain strings, so the order is chronological only when the
                // stored time text sorts that way, such as a fixed-width, year-first format.
                if ((o1.getTime() == null) || (o2.getTime() == null))
                    return 0;
                else
                    return o1.getTime().compareTo(o2.getTime());
            }
        };
    }
}
