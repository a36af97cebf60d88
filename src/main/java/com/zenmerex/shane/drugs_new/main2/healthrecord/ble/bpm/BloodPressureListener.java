package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm;

import android.bluetooth.BluetoothDevice;

import java.util.Calendar;

/**
 * For each measurement the callbacks run in this order: onBloodPressure, then onMeasurementTime
 * only when a timestamp is present, then onPulseRate.
 */
public interface BloodPressureListener {
    /**
     * 血壓 偵聽器
     *
     * @param bluetoothDevice 藍芽裝置
     * @param systolic  收縮壓
     * @param diastolic 舒張壓
     * @param mean      這個值比較不一樣是平均動脈壓
     * @param unit      單位
     */
    void onBloodPressure(BluetoothDevice bluetoothDevice, float systolic, float diastolic, float mean, int unit);

    /**
     * On pulse rate.
     *
     * @param bluetoothDevice the BLE device
     * @param pulseRate       the pulse rate (set to -1 when absent from measurement)
     */
    void onPulseRate(BluetoothDevice bluetoothDevice, float pulseRate);

    /**
     * On Measurement Time
     *
     * @param bluetoothDevice the BLE device
     * @param calendar        the measuring time
     */
    void onMeasurementTime(BluetoothDevice bluetoothDevice, Calendar calendar);
}
