/*
 * Holds one parsed glucose measurement; GLSService fills it field by field and GlsRecordAdapter
 * reads it.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls;

import java.util.Calendar;

public class GlsRecord {
    protected int sequenceNumber;
    protected int timeOffset;
    protected float concentration;
    protected Calendar timestamp;
    /**
     * 1 when flag bit 0x04 was set, otherwise 0.
     */
    protected int unitType;
}
