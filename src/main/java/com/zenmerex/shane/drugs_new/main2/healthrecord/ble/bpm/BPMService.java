/*
 * Reads blood-pressure measurements from a BLE device on behalf of the BleDeviceService base.
 * onSetup names the service to look for, and onGattServicesDiscovered subscribes to the
 * measurement characteristic by writing its client configuration descriptor.
 * onCharacteristicIndication then decodes each record and passes the values to userData in a fixed
 * order: pressures, then the time when present, then the pulse rate, then a broadcast. gatt,
 * descriptorQueue, clientConfigUuid, userData and serviceUuids come from the base class and are
 * shared with it.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.bpm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.util.Log;

import com.zenmerex.shane.drugs_new.main2.ble.service.BleDeviceService;

import java.util.Calendar;
import java.util.UUID;

public class BPMService extends BleDeviceService<BloodPressureListener> {


    private static final String TAG = BPMService.class.getSimpleName();

    public static final UUID SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT_UUID = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic measurementCharacteristic;

    @Override
    protected void onCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) { /*empty method*/}

    @Override
    protected void onGattServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        // If the device lacks this service, nothing is subscribed and no readings arrive.
        if (service != null) {
            measurementCharacteristic = service.getCharacteristic(MEASUREMENT_UUID);
            this.gatt.setCharacteristicNotification(measurementCharacteristic, true);
            BluetoothGattDescriptor descriptor = measurementCharacteristic.getDescriptor(clientConfigUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            // Android's GATT client accepts one pending descriptor write at a time. So this writes
            // at once only when the queue held nothing before; otherwise the descriptor waits in
            // the shared queue.
            descriptorQueue.add(descriptor);
            if (descriptorQueue.size() == 1) {
                this.gatt.writeDescriptor(descriptor);
            }
        }
    }

    @Override
    protected void onSetup() {
        // serviceUuids lists the services this subclass handles, here just the one.
        serviceUuids = new UUID[]{
                SERVICE_UUID
        };
    }

    @Override
    protected void onCharacteristicIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Records from any other characteristic are skipped.
        if (MEASUREMENT_UUID.equals(characteristic.getUuid())) {

            Log.i(TAG, "onCharacteristicChanged: BPM_CHARACTERISTIC_UUID");

            //相關Flag參數
            int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            // Bit 0 is passed on as the unit, 0 or 1. Bit 1 means a timestamp follows the three
            // pressures, and bit 2 means a pulse rate follows.
            int mmhgMeasure = (flag & 0x01);
            boolean initialTime = (flag & 0x02) > 0;
            boolean pulseRateInc = (flag & 0x04) > 0;
            int shift = 1;
            // Starts as the current time. Without a timestamp it is never changed, only logged,
            // and onMeasurementTime is not called.
            Calendar calendar = Calendar.getInstance();
            //血压测量结果  0 Flags  1-2 Systolic  3-4 Diastolic  5-6 MAP  7-13 Time Stamp(有時)  之後 Pulse Rate(有時)
            float systolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, shift);
            shift += 2;
            float diastolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, shift);
            shift += 2;
            float mean = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, shift);
            shift += 2;
            userData.onBloodPressure(gatt.getDevice(), systolic, diastolic, mean, mmhgMeasure);
            if (initialTime) {
                // The year takes 2 bytes and the other five fields 1 byte each, leaving shift at
                // 14. Example: flag 0x06 puts the pulse rate at offset 14, while flag 0x04 puts it
                // at 7.
                int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, shift);
                shift += 2;
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, shift++) - 1); // months are 0-based...
                calendar.set(Calendar.DAY_OF_MONTH, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, shift++));
                calendar.set(Calendar.HOUR_OF_DAY, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, shift++));
                calendar.set(Calendar.MINUTE, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, shift++));
                calendar.set(Calendar.SECOND, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, shift++));
                userData.onMeasurementTime(gatt.getDevice(), calendar);
            }
            // Stays 0 in the log when the pulse rate is absent, while listeners receive -1.
            float pulseRate = 0F;
            if (pulseRateInc) {
                pulseRate = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, shift);
                userData.onPulseRate(gatt.getDevice(), pulseRate);
            } else {
                userData.onPulseRate(gatt.getDevice(), -1f);
            }
            Log.d(TAG, "systolic= " + systolic + ", diastolic= " + diastolic + ", meanArterialPressure= " + mean + ", pulseRate= " + pulseRate + ", Time= " + calendar.getTime());
            // Sent after all listener callbacks for this record, with no extras.
            sendBroadcast(new Intent("ACTION_BLE_DATA_RECEIVED"));
        }
    }

    @Override
    public BleDeviceService getInstance() {
        // Returns this service object itself.
        return this;
    }
}
