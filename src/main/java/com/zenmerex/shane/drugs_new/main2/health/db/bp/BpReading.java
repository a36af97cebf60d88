package com.zenmerex.shane.drugs_new.main2.health.db.bp;

/**
 *  Data model for BP reading
 */
public class BpReading {
    private String time;
    private float sys;
    private float dia;
    private float bpm;
    private int unit;

    /**
     * This is the constructor
     * @param time string time
     */
    BpReading(String time, float sys, float dia, float bpm, int unit){
        // Holds one row as read from the table. The constructor is package-private, so only code
        // in this package, such as BpDatabase, builds readings.
        this.time = time;
        this.sys = sys;
        this.dia = dia;
        this.bpm = bpm;
        this.unit = unit;
    }

    /** @return diastolic pressure */
    public float getDia() {
        return dia;
    }

    /** @return pulse rate */
    public float getBpm() {
        return bpm;
    }
    /** @return systolic pressure */
    public float getSys() {
        return sys;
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
