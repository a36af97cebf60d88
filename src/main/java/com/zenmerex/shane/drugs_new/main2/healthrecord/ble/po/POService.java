/*
 * Reads pulse oximeter readings pushed by a BLE device. onSetup gives the base class the fff0
 * service id. After a successful discovery the code looks up the f680 service, enables
 * notifications on its f682 characteristic and queues the descriptor write. Each notification from
 * that characteristic is read at fixed byte offsets into a timestamp, blood oxygen, pulse rate and
 * alarm flag. These go directly to the OximeterCallback in userData, with no handler step and no
 * stored list. Indications are not handled.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.po;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.ble.service.BleDeviceService;

import java.util.Calendar;
import java.util.UUID;

public class POService extends BleDeviceService<OximeterCallback> {
    private static final String TAG = POService.class.getSimpleName();
    public final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public final UUID DATA_SERVICE_UUID = UUID.fromString("0000f680-0000-1000-8000-00805f9b34fb");
    private static final UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("0000f682-0000-1000-8000-00805f9b34fb");
    private BluetoothGattCharacteristic dataCharacteristic;

    @Override
    protected void onGattServicesDiscovered(BluetoothGatt gatt, int status) {
        // If discovery fails, only a warning is logged and no notifications are enabled.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(TAG, "onServicesDiscovered");
            // Logs every discovered service id; the loop has no effect on setup.
            for (BluetoothGattService gattService : gatt.getServices()) {
                UUID uuid = gattService.getUuid();
                Log.d(TAG, "gattService: " + uuid.toString());
            }

            BluetoothGattService dataService = gatt.getService(DATA_SERVICE_UUID);
            if (dataService != null) {
                dataCharacteristic = dataService.getCharacteristic(DATA_CHARACTERISTIC_UUID);
                // As in GLSService, the local enable and the client configuration descriptor write
                // are both needed before the device sends.
                this.gatt.setCharacteristicNotification(dataCharacteristic, true);
                BluetoothGattDescriptor descriptor = dataCharacteristic.getDescriptor(clientConfigUuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                descriptorQueue.add(descriptor);
                // Written at once only when no other descriptor is already queued.
                if (descriptorQueue.size() == 1)
                    this.gatt.writeDescriptor(descriptor);
            }
        } else {
            Log.w(TAG, "Failed service discovery with status: " + status);
        }
    }

    /**
     * Indications are not handled by this service.
     */
    @Override
    protected void onCharacteristicIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public BleDeviceService getInstance() {
        return this;
    }

    @Override
    protected void onCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
       /* Byte 1 Year (offset from 2000)
        Byte 2 Month
        Byte 3 Day
        Byte 4 Hour
        Byte 5 Minute
        Byte 6 Second
        Byte 7 Blood oxygen value
        Byte 8 Pulse rate value
        Byte 10 Alarm flag */
        if (DATA_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            // Byte 0 is skipped. Month minus 1 matches Calendar's 0-based months, so 12 becomes
            // DECEMBER (11).
            final int year = characteristic.getIntValue(FORMAT_UINT8, 1) + 2000;
            final int month = characteristic.getIntValue(FORMAT_UINT8, 2) - 1;
            final int day = characteristic.getIntValue(FORMAT_UINT8, 3);
            final int hour = characteristic.getIntValue(FORMAT_UINT8, 4);
            final int minute = characteristic.getIntValue(FORMAT_UINT8, 5);
            final int second = characteristic.getIntValue(FORMAT_UINT8, 6);

            //build timestamp
            Calendar timestamp = Calendar.getInstance();
            timestamp.set(year, month, day, hour, minute, second);
            //data fields
            int bloodoxygen = characteristic.getIntValue(FORMAT_UINT8, 7);
            int pulserate = characteristic.getIntValue(FORMAT_UINT8, 8);
            // Offset 9 is skipped and the alarm flag comes from offset 10, so a notification needs
            // at least 11 bytes.
            int alarmFlagBuf = characteristic.getIntValue(FORMAT_UINT8, 10);
            // The int readings widen to the callback's float parameters.
            userData.onOximeterReading(gatt.getDevice(), timestamp,
                    bloodoxygen, pulserate, alarmFlagBuf);

            Log.d(TAG, "Time= " + getString(R.string.sql_times, timestamp) + ", SpO2= " + bloodoxygen
                    + ", Pulse= " + pulserate + ", Alarm Flag BUF= " + alarmFlagBuf);
        }
    }

    @Override
    protected void onSetup() {
        // Only fff0 is handed to the base class, not the f680 data service looked up after
        // discovery.
        serviceUuids = new UUID[]{SERVICE_UUID};
    }
}
