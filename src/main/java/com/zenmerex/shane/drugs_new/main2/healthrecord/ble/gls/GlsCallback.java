/*
 * Events that GLSService reports to its userData: transfer start, the record count, each record's
 * sequence number, completion, no records found, and other result codes as errors.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble.gls;

import android.bluetooth.BluetoothDevice;

public interface GlsCallback
{
    void onRecordReceived(final BluetoothDevice device, final int number);
    void onRecordCountReceived(final BluetoothDevice device, final int count);
    void onTransferStarted(final BluetoothDevice device);
    void onTransferCompleted(final BluetoothDevice device);
    void onNoRecordsFound(final BluetoothDevice device);
    void onError(final BluetoothDevice device);
}
