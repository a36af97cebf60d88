/*
 * Receives one pulse oximeter reading from POService: the time, blood oxygen and pulse rate (sent
 * as ints and widened to float), and the raw alarm flag byte.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

public interface OximeterCallback {
    void onOximeterReading(final BluetoothDevice device,
                           final Calendar calendar,
                           final float bloodoxygen,
                           final float pulserate,
                           final int alarmFlagBuf);

}
