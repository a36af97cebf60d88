/*
 * Reads stored glucose measurements from a BLE device through its service 0x1808. After discovery
 * it enables notifications on the measurement characteristic and indications on the record access
 * characteristic. The request methods then write op code/operator pairs to the record access
 * characteristic. A request for all records first gets a count back in an op code 5 indication,
 * and a nonzero count leads to a write of op code 1 operator 1. Each measurement notification
 * becomes a GlsRecord appended on the handler thread to the shared records array. Op code 6
 * indications end the transfer through the GlsCallback in userData.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_SFLOAT;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_SINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.zenmerex.shane.drugs_new.main2.ble.service.BleDeviceService;

import java.util.Calendar;
import java.util.UUID;

public class GLSService extends BleDeviceService<GlsCallback>
{
    private static final String TAG = GLSService.class.getSimpleName();

    public static final UUID GLUCOSE_SERVICE_UUID   = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID MEASUREMENT_UUID      = UUID.fromString("00002A18-0000-1000-8000-00805f9b34fb");
    private static final UUID RECORD_ACCESS_UUID    = UUID.fromString("00002A52-0000-1000-8000-00805f9b34fb");
    private Handler handler;
    private BluetoothGattCharacteristic measurementCharacteristic;
    private BluetoothGattCharacteristic recordAccessCharacteristic;
    /**
     * Keys are 0, 1, 2… in arrival order because each put uses the current size as key. Every
     * request clears it, and getRecords hands out this same instance.
     */
    private final SparseArray<GlsRecord> records = new SparseArray<>();
    /**
     * Builds a two-byte command with the op code in byte 0 and the operator in byte 1, both
     * unsigned 8-bit. Setting a fresh 2-byte array first fixes the value length, so the offset
     * writes land inside it; e.g. (4, 1) gives bytes 04 01.
     */
    private void setRecordAccessCommand(BluetoothGattCharacteristic characteristic, int opCode, int operator, Integer... params) {
        byte[] value = new byte[2];
        characteristic.setValue(value);
        characteristic.setValue(opCode, FORMAT_UINT8, 0);
        characteristic.setValue(operator, FORMAT_UINT8, 1);
    }

    @Override
    protected void onGattServicesDiscovered(final BluetoothGatt gatt, final int status)
    {
        // The status argument is not checked. If the service or either characteristic is missing,
        // nothing is enabled and nothing is queued.
        final BluetoothGattService glsService = gatt.getService(GLUCOSE_SERVICE_UUID);
        if (glsService != null) {
            measurementCharacteristic = glsService.getCharacteristic(MEASUREMENT_UUID);
            recordAccessCharacteristic = glsService.getCharacteristic(RECORD_ACCESS_UUID);
            if (measurementCharacteristic != null && recordAccessCharacteristic != null) {
                // setCharacteristicNotification only turns on local delivery; the descriptor
                // writes below are what make the device send.
                this.gatt.setCharacteristicNotification(measurementCharacteristic, true);
                this.gatt.setCharacteristicNotification(recordAccessCharacteristic, true);
                BluetoothGattDescriptor measurementDescriptor  = measurementCharacteristic.getDescriptor(clientConfigUuid);
                measurementDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                descriptorQueue.add(measurementDescriptor);
                // A GATT client runs one operation at a time, so this write starts only when it is
                // the sole queued entry; otherwise it stays in the queue behind earlier ones.
                if (descriptorQueue.size() == 1)
                    this.gatt.writeDescriptor(measurementDescriptor);
                BluetoothGattDescriptor recordAccessDescriptor = recordAccessCharacteristic.getDescriptor(clientConfigUuid);
                recordAccessDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                // Only queued, not written, since the measurement descriptor write is queued ahead
                // of it.
                descriptorQueue.add(recordAccessDescriptor);
            }
        }
    }

    @Override
    protected void onCharacteristicIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // response to a record access request
        int responseOpCode = characteristic.getIntValue(FORMAT_UINT8, 0);
        // Byte 0 selects the reply kind; any value other than 5 or 6 is ignored.
        switch (responseOpCode){
            case 5: // number of stored records
                // The count is an unsigned 16-bit value at offset 2, after the op code and
                // operator bytes.
                int count = characteristic.getIntValue(FORMAT_UINT16, 2);
                String name = gatt.getDevice().getName();
                // For this device name the reported count is replaced by a fixed 70. This pairs
                // with the sequence-number 69 check in onCharacteristicNotification.
                if("FORA GD40".equals(name)) {
                    count = 70;
                }
                Log.d(TAG, "Response result for NUMBER_OF_STORED_RECORDS: " + responseOpCode + " is: " + count);
                userData.onRecordCountReceived(gatt.getDevice(), count);
                // A nonzero count leads to a write of op code 1 operator 1, which asks for the
                // records. A zero count reports completion at once and sends no request.
                if (count > 0){
                    setRecordAccessCommand(recordAccessCharacteristic, 1, 1);
                    characteristicQueue.add(recordAccessCharacteristic);
                    if (characteristicQueue.size() == 1)
                        this.gatt.writeCharacteristic(recordAccessCharacteristic);
                    return;
                }
                userData.onTransferCompleted(gatt.getDevice());
                return;
            case 6: // response code
                // Byte 2 echoes the op code being answered, and byte 3 holds its result code.
                final int requestedOpCode = characteristic.getIntValue(FORMAT_UINT8, 2);
                final int responseCode = characteristic.getIntValue(FORMAT_UINT8, 3);
                Log.d(TAG, "Response result for: " + requestedOpCode + " is: " + responseCode);
                switch (responseCode){
                    case 1: // success
                        // Only a success answer to op code 1 triggers the broadcast and
                        // completion; success for other op codes does nothing more.
                        switch (requestedOpCode){
                            case 1:
                                Intent intent = new Intent("ACTION_BLE_DATA_RECEIVED");
                                sendBroadcast(intent);
                                userData.onTransferCompleted(gatt.getDevice());
                                break;
                        }
                        break;
                    // Result 2 is reported as no records and 6 as completion, 8 closes the
                    // connection, and every other code except 1 goes to onError.
                    case 2:
                        userData.onNoRecordsFound(gatt.getDevice());
                        break;
                    case 6:
                        userData.onTransferCompleted(gatt.getDevice());
                        break;
                    case 8:
                        disconnect();
                        break;
                    default:
                        userData.onError(gatt.getDevice());
                        break;
                }
                return;
        }
    }

    @Override
    public BleDeviceService getInstance() {
        return this;
    }

    @Override
    protected void onCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        final UUID UUID = characteristic.getUuid();
        // The flags byte at offset 0 decides which optional fields follow, and pointer tracks the
        // next unread offset.
        final int flags = characteristic.getIntValue(FORMAT_UINT8, 0);
        int pointer = 1;
        final boolean timeOffsetPresent;
        final boolean contextInfoFollows;
        final boolean concentrationUnit;
        final boolean sensorStatusAnnunciationPresent;

        // Bit 0x01 adds a signed time offset, 0x02 adds the concentration and a type/location
        // byte, 0x04 picks unit type 1 over 0, and 0x08 adds a 16-bit status.
        timeOffsetPresent = (flags & 0x01) > 0;
        final boolean typeAndSampleLocationPresent = (flags & 0x02) > 0;
        concentrationUnit = (flags & 0x04) > 0;
        sensorStatusAnnunciationPresent = (flags & 0x08) > 0;
        contextInfoFollows = (flags & 0x10) > 0;


        {
            final GlsRecord record = new GlsRecord();

            // The fixed part holds the sequence number at offsets 1–2 and the year at 3–4, then
            // month, day, hour, minute and second at one byte each, leaving pointer at 10.
            record.sequenceNumber = characteristic.getIntValue(FORMAT_UINT16, pointer);
            pointer += 2;
            final int year = characteristic.getIntValue(FORMAT_UINT16, pointer);
            pointer += 2;
            // Calendar months start at 0, so a month byte of 12 becomes DECEMBER (11).
            final int month = characteristic.getIntValue(FORMAT_UINT8, pointer) - 1;
            pointer += 1;
            final int day = characteristic.getIntValue(FORMAT_UINT8, pointer);
            pointer += 1;
            final int hours = characteristic.getIntValue(FORMAT_UINT8, pointer);
            pointer += 1;
            final int minutes = characteristic.getIntValue(FORMAT_UINT8, pointer);
            pointer += 1;
            final int seconds = characteristic.getIntValue(FORMAT_UINT8, pointer);
            pointer += 1;
            final Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day, hours, minutes, seconds);
            record.timestamp = calendar;

            if (timeOffsetPresent) {
                record.timeOffset = characteristic.getIntValue(FORMAT_SINT16, pointer);
                pointer += 2;
                // Shifts the same Calendar already stored in record.timestamp; e.g. an offset of
                // -60 moves it one hour earlier.
                calendar.add(Calendar.MINUTE, record.timeOffset);
            }
            if (typeAndSampleLocationPresent) {
                // With flags 0x03 the offset sits at 10–11, the SFLOAT concentration at 12–13 and
                // the type/location byte at 14. With flags 0x02 the concentration starts at 10
                // instead.
                record.concentration = characteristic.getFloatValue(FORMAT_SFLOAT, pointer);
                record.unitType = concentrationUnit ? 1 : 0;
                pointer += 2;

                final int typeAndSampleLocation = characteristic.getIntValue(FORMAT_UINT8, pointer);
                pointer += 1;
            }
            // When bit 0x02 is clear, concentration and unitType keep their defaults of 0.
            Log.d(TAG, "Number= "+record.sequenceNumber+", TIME= "+record.timestamp.getTime()+", BG= "+record.concentration);

            if (sensorStatusAnnunciationPresent){
                final int sensorStatus = characteristic.getIntValue(FORMAT_UINT16, pointer);
            }
            // Storing and the callbacks run on the handler's Looper thread, the one that ran
            // onSetup, not on the thread delivering the notification.
            handler.post(() -> {
                // Records are keyed by arrival position, not by sequence number, so a record lands
                // at key 3 when three are already stored.
                records.put(records.size(), record);
                userData.onRecordReceived(gatt.getDevice(), record.sequenceNumber);
                String name = gatt.getDevice().getName();
                if("FORA GD40".equals(name)){
                    if(record.sequenceNumber==69){
                       userData.onTransferCompleted(gatt.getDevice());
                        disconnect();
                    }
                }
            });
        }

    }
    @Override
    protected void onSetup() {
        // Only the glucose service id is handed to the base class.
        serviceUuids = new UUID[]{
                GLUCOSE_SERVICE_UUID
        };
        // new Handler() binds to the calling thread's Looper, so onSetup must run on a thread
        // that has one.
        handler = new Handler();
    }

    /**
     * Clears the local records and queues op code 4 with operator 1. The reply arrives in
     * onCharacteristicIndication.
     */
    public void requestAllRecords(){
        Intent intent = new Intent("ACTION_BLE_DATA_RECEIVING");
        sendBroadcast(intent);
        // Clearing first makes the new transfer's keys start again at 0.
        records.clear();
        userData.onTransferStarted(device);
        setRecordAccessCommand(recordAccessCharacteristic, 4, 1);
        characteristicQueue.add(recordAccessCharacteristic);
        if (characteristicQueue.size() == 1)
            this.gatt.writeCharacteristic(recordAccessCharacteristic);
    }
    /**
     * Same steps as requestAllRecords but with op code 1 operator 5, so records are asked for
     * directly with no count reply first.
     */
    public void requestFirstRecord(){
        Intent intent = new Intent("ACTION_BLE_DATA_RECEIVING");
        sendBroadcast(intent);
        records.clear();
        userData.onTransferStarted(device);
        setRecordAccessCommand(recordAccessCharacteristic, 1, 5);
        characteristicQueue.add(recordAccessCharacteristic);
        if (characteristicQueue.size() == 1)
            this.gatt.writeCharacteristic(recordAccessCharacteristic);
    }
    /**
     * Same as requestFirstRecord except that the operator is 6.
     */
    public void requestLastRecord(){
        Intent intent = new Intent("ACTION_BLE_DATA_RECEIVING");
        sendBroadcast(intent);
        records.clear();
        userData.onTransferStarted(device);
        setRecordAccessCommand(recordAccessCharacteristic, 1, 6);
        characteristicQueue.add(recordAccessCharacteristic);
        if (characteristicQueue.size() == 1)
            this.gatt.writeCharacteristic(recordAccessCharacteristic);
    }
    /**
     * Returns the live array rather than a copy; the next request clears it.
     */
    public SparseArray<GlsRecord> getRecords(){return records;}
}
