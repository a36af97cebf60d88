package com.zenmerex.shane.drugs_new.main2.health.db.glucose;

/**
 *  Data model for blood glucose reading
 */
public class GlucoseReading {
    private String time;
    private float bg;
    private int unit;

    /**
     * This is the constructor
     * @param time string time
     */
    GlucoseReading(String time, float bg, int unit){
        // Holds one row as read from the table. Only code in this package, such as
        // GlucoseDatabase, can construct it.
        this.time = time;
        this.bg = bg;
        this.unit = unit;
    }

    /** @return blood glucose concentration */
    public float getBg() {
        return bg;
    }
    /** @return time string */
    public String getTime() {
        return time;
    }

    /** @return unit code */
    public int getUnit() {
        return unit;
    }

}
