/*
 * Runs a bound Android service that scans for BLE peripherals advertising the subclass's service
 * UUIDs, connects to one by address, and passes GATT events to subclass hooks. Scan hits go out as
 * ACTION_BLE_SCAN_RESULT broadcasts carrying address and name, and connection changes go out as
 * ACTION_BLE_CONNECTED or ACTION_BLE_DISCONNECTED. After a link comes up, the shared gatt field
 * discovers services and onGattServicesDiscovered takes over. The write callbacks then drain
 * descriptorQueue and characteristicQueue one item at a time. The SDK level decides the scan API:
 * BluetoothLeScanner from Lollipop, BluetoothAdapter.startLeScan before.
 */
package com.zenmerex.shane.drugs_new.main2.ble.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import com.zenmerex.shane.drugs_new.main2.health.util.HexUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public abstract class BleDeviceService<E> extends Service {
    private final static String LP_TAG = "BLEService";

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * onCreate builds only one of leScanCallback and scanCallback, chosen by SDK level. startScan
     * and stopScan apply the same level test, so they pass the callback that was built.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;
    protected BluetoothDevice device;
    protected BluetoothGatt gatt;
    /**
     * Set by the subclass. On Lollipop and later, startScan builds one service-UUID filter per
     * entry, so a device matching any one of them is reported. A null array makes the loop in
     * startScan throw, so no scan starts.
     */
    protected UUID[] serviceUuids;
    /**
     * Set only by startScan, which is why onDestroy tests it to decide whether a scan may still be
     * running.
     */
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    /**
     * Standard Client Characteristic Configuration Descriptor UUID. onCharacteristicChanged reads
     * its value to tell notifications from indications.
     */
    protected static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Pending characteristic writes. The head is the write in flight, and it is removed only when
     * onCharacteristicWrite reports success; then the next head is written.
     */
    protected final Queue<BluetoothGattCharacteristic> characteristicQueue = new LinkedList<>();
    /**
     * Pending descriptor writes, with the same head-in-flight rule. It is cleared on each new
     * connection so entries from an earlier link are not replayed, and draining it to empty makes
     * onDescriptorWrite broadcast ACTION_BLE_CONNECTED.
     */
    protected final Queue<BluetoothGattDescriptor> descriptorQueue = new LinkedList<>();

    /**
     * Value handed in through setUserData; this class only stores it for subclasses.
     */
    protected E userData = null;

    /**
     * LocalBinder.getService returns this value, so the subclass decides which instance bound
     * clients receive.
     */
    public abstract BleDeviceService getInstance();
    /**
     * Called first in onCreate, before the manager and adapter are fetched, so it cannot rely on
     * bluetoothAdapter.
     */
    protected abstract void onSetup();
    /**
     * Called only after a successful discovery; failures are logged and the subclass is not told.
     */
    protected abstract void onGattServicesDiscovered(BluetoothGatt gatt, int status);
    /**
     * onCharacteristicChanged picks between this hook and the indication hook for each incoming
     * value. Any value it cannot classify goes to this notification hook.
     */
    protected abstract void onCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    protected abstract void onCharacteristicIndication(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public void setUserData(E userData) {
        this.userData = userData;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, and each one just forwards to getInstance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public BleDeviceService getService() {
            return getInstance();
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        onSetup();

        Log.i(LP_TAG,"onCreate");

        try {
            // For API level 18 and above, get a reference to BluetoothAdapter through BluetoothManager.
            bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
            // A missing manager or adapter is logged, but setup goes on. The scan callback is
            // still built, and isBluetoothEnabled later reports false.
            if (bluetoothManager == null) {
                Log.e(LP_TAG, "Unable to initialize the BluetoothManager");
            }
            else {
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null) {
                    Log.e(LP_TAG, "Unable to obtain a BluetoothAdapter");
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                initScanCallback(true);  //初始化设备扫描回调函数
            }
            else{
                initLeScanCallback(true);
            }
        }
        catch(Exception ex) {
            // getStackTrace()[0] is the frame that threw, which may be inside the framework rather
            // than this method. Every catch block in this class logs this way.
            Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
        }
    }

    /**
     * Callback used before Lollipop. Every hit is broadcast, including devices whose name is null,
     * while only named devices are logged.
     */
    private void initLeScanCallback(final boolean enable) {
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                try {
                    String log = device.getName() + ": " + device.getAddress();
                    if (device.getName() != null) {
                        Log.i(LP_TAG, log);
                    }

                    // Receivers listen for ACTION_BLE_SCAN_RESULT and read these two extras; the
                    // Lollipop callback uses the same action and keys.
                    Intent intent = new Intent("ACTION_BLE_SCAN_RESULT");
                    intent.putExtra("BLE_SERVICE_DEVICE_ADDRESS", device.getAddress());
                    intent.putExtra("BLE_SERVICE_DEVICE_NAME", device.getName());
                    sendBroadcast(intent);
                }
                catch(Exception ex) {
                    Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
                }
            }
        };
    }

    private void initScanCallback(final boolean enable) {
        scanCallback = new ScanCallback() {
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batch results and scan failures are only logged and no broadcast is sent, so
                // receivers do not learn that a scan failed.
                Log.i(LP_TAG, "ScanCallback: onBatchScanResults");
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.i(LP_TAG, "ScanCallback: onScanFailed");
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // From Marshmallow, only CALLBACK_TYPE_ALL_MATCHES results go on. On both branches
                // a device without a name is dropped before broadcasting, so unnamed peripherals
                // never reach receivers through this callback.
                Log.i(LP_TAG, "ScanCallback: onScanResult");

                BluetoothDevice device;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //M A6.0
                    if (callbackType != ScanSettings.CALLBACK_TYPE_ALL_MATCHES) return;
                    device = result.getDevice();
                    if (device.getName() == null) return;
                    Log.i(LP_TAG, device.getName() + ": " + device.getAddress());  //显示地址

                    Intent intent = new Intent("ACTION_BLE_SCAN_RESULT");
                    intent.putExtra("BLE_SERVICE_DEVICE_ADDRESS", device.getAddress());
                    intent.putExtra("BLE_SERVICE_DEVICE_NAME", device.getName());
                    sendBroadcast(intent);  //发送广播
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //L  A5.0
                    device = result.getDevice();
                    if (device.getName() == null) return;
                    Log.i(LP_TAG, device.getName() + " " + device.getAddress());

                    Intent intent = new Intent("ACTION_BLE_SCAN_RESULT");
                    intent.putExtra("BLE_SERVICE_DEVICE_ADDRESS", device.getAddress());
                    intent.putExtra("BLE_SERVICE_DEVICE_NAME", device.getName());
                    sendBroadcast(intent);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        try {
            Log.i(LP_TAG, "onDestroy");

            // A scan still running would keep its callback broadcasting after the service is gone.
            if (leScanner != null) {
                stopScan();
            }

            // Closing releases the GATT client, and nulling the field keeps later code from
            // touching a closed handle.
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
        }
        catch(Exception ex) {
            Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
        }

        // The catch above only logs, so super.onDestroy runs even when cleanup throws.
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LP_TAG, "onUnbind");
        return super.onUnbind(intent);  //服务解除绑定
    }

    /**
     * Returns false when there is no adapter, when Bluetooth is off, or when the check throws.
     */
    public boolean isBluetoothEnabled() {
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Log.i(LP_TAG, "isBluetoothRadioEnabled(): true");
                return true;
            }
        }
        catch(Exception ex) {
            Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
        }
        return false;
    }

    /**
     * Starts a filtered scan whose hits arrive on the callback built in onCreate and leave as
     * broadcasts. Nothing stops it automatically, so the caller ends it with stopScan.
     */
    public void startScan() {
        try {
            String info;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                // A null scanner, for example while Bluetooth is off, is only logged. The
                // startScan call below then throws into the catch, so no scan runs.
                if (leScanner == null) {
                    Log.e(LP_TAG, "bluetoothLeScanner==null");
                }
                // Marshmallow and later use default settings, while the Lollipop branch asks for
                // low-latency mode.
                ScanSettings settings = new ScanSettings.Builder()
                        .build();
                List<ScanFilter> filters = new ArrayList<>();
                for(UUID id : serviceUuids) {
                    ParcelUuid uuid = new ParcelUuid(id);
                    ScanFilter filter = new ScanFilter.Builder().setServiceUuid(uuid).build();
                    filters.add(filter);
                }
                leScanner.startScan(filters, settings, scanCallback);
                info = "scanStart()API 23: true";
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //API: 21
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                List<ScanFilter> filters = new ArrayList<>();
                for(UUID id : serviceUuids) {
                    ParcelUuid uuid = new ParcelUuid(id);
                    ScanFilter filter = new ScanFilter.Builder().setServiceUuid(uuid).build();
                    filters.add(filter);
                }
                leScanner.startScan(filters, settings, scanCallback);
                info = "scanStart()API 21: true";
            }
            else {
                // Before Lollipop, the UUID array goes straight to startLeScan together with
                // leScanCallback.
                bluetoothAdapter.startLeScan(serviceUuids, leScanCallback);
                info = "scanStart()API 18: true";
            }
            Log.i(LP_TAG, info);
        }
        catch(Exception ex) {
            Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
        }
    }

    /**
     * Must pass the callback object the scan started with, which the shared SDK test provides. On
     * Lollipop and later, calling this before any startScan finds leScanner null and throws into
     * the catch.
     */
    public void stopScan() {
        try {
            String info;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                leScanner.stopScan(scanCallback);
                info = "scanStop()API 23: true";
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //API: 21
                // This branch logs first and returns early, so the shared log at the end is
                // skipped.
                Log.i(LP_TAG, "scanStop()API 21: true");
                leScanner.stopScan(scanCallback);
                return;
            }
            else {
                bluetoothAdapter.stopLeScan(leScanCallback);
                info = "scanStop()API 18: true";
            }
            Log.i(LP_TAG, info);
        }
        catch(Exception ex) {
            Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
        }
    }

    /**
     * Returns false for a missing adapter, a null address or any exception. An address not in
     * valid colon-separated form makes getRemoteDevice throw, which also ends in false.
     */
    public boolean connect(String address) {
        try {
            if (bluetoothAdapter != null && address != null) {  //adapter已生成 有设备地址
                device = bluetoothAdapter.getRemoteDevice(address);  //非扫描连接设备
                if (device == null) {
                    Log.w(LP_TAG, "Unable to connect because device was not found");
                    return false;
                }

                // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
                if (gatt != null) {
                    // Only one client is kept: the previous one is closed before the new
                    // connection replaces the gatt field.
                    gatt.close();
                }

                // connectGatt runs on its own thread, and connect() waits for it, so the gatt field
                // is set when connect() returns. A true result only means the attempt started. The
                // outcome arrives later as ACTION_BLE_CONNECTED or ACTION_BLE_DISCONNECTED.
                Thread t = new Thread(() -> {
                    gatt  = device.connectGatt(BleDeviceService.this, false, gattCallback);
                });
                t.start();
                t.join();

                Log.i(LP_TAG, "Attempting to create a new Bluetooth connection");
                return true;
            }

            Log.w(LP_TAG, "BluetoothAdapter not initialized or unspecified address");
            return false;
        }
        catch(Exception ex) {
            Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
        }
        return false;
    }

    /**
     * Broadcasts ACTION_BLE_DISCONNECTED at once, before the link is down. onConnectionStateChange
     * can broadcast it again when the stack reports the drop, so receivers may see it twice. The
     * client is not closed here; only connect and onDestroy close it.
     */
    public void disconnect() {
        try {
            if (bluetoothAdapter == null) {
                Log.w(LP_TAG, "BluetoothAdapter not initialized");
                return;
            }

            Intent intent1 = new Intent("ACTION_BLE_DISCONNECTED");
            sendBroadcast(intent1);

            // Without a prior connect, gatt is null and this call throws into the catch after the
            // broadcast has already gone out.
            gatt.disconnect();
        }
        catch(Exception ex) {
            Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
        }
    }

    /**
     * 通用BLE回调函数组
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        //设备连接状态改变回调函数 * 任务：status queue discover
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(LP_TAG, "onConnectionStateChange ");

            try {
                // Any non-success status counts as a drop whatever newState is, and it broadcasts
                // ACTION_BLE_DISCONNECTED.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // ACTION_BLE_CONNECTED goes out here when the link comes up.
                        // onDescriptorWrite sends it again once the descriptor queue drains, so a
                        // full setup can produce it twice.
                        Intent intent1 = new Intent("ACTION_BLE_CONNECTED");
                        sendBroadcast(intent1);

                        Log.i(LP_TAG, "Connected to BLE device");

                        // Cleared before discovery so only descriptors queued for this link are
                        // written.
                        descriptorQueue.clear();    //清空描述符队列
                        //不能马上执行服务发现操作消息处理。估计设备还没有 OK
                        Thread.sleep(1000);
                        // Discovery goes through the gatt field set by connect, not the callback
                        // parameter, and its result arrives in onServicesDiscovered.
                        BleDeviceService.this.gatt.discoverServices();
                    }
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        Intent intent1 = new Intent("ACTION_BLE_DISCONNECTED");
                        sendBroadcast(intent1);

                        Log.i(LP_TAG, "Disconnected from BLE device");
                    }
                }
                else {
                    Intent intent2 = new Intent("ACTION_BLE_DISCONNECTED");
                    sendBroadcast(intent2);

                    Log.e(LP_TAG, "Connection attempt failed!");
                }
            }
            catch(Exception ex) {
                Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
            }
        }

        //服务发现完成回调函数
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onGattServicesDiscovered(gatt, status);
                } else {
                    Log.w(LP_TAG, "Failed service discovery with status: " + status);
                }
            } catch (Exception ex) {
                Log.d(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
            }
        }

        //读描述符完成
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // This method and onCharacteristicRead fall to the default empty callbacks, so read
            // results get no handling in this class.
            super.onDescriptorRead(gatt, descriptor, status);
        }

        //写描述符完成，写队列中的下一个描述符
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Nothing in this class issues the first descriptor write; whoever fills the queue
            // must write its head to start the chain. On failure the head stays in place, and the
            // block at the end writes the same descriptor again.
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(LP_TAG, "onDescriptorWrite: " + descriptor.getCharacteristic().getUuid() + " GATT_SUCCESS");

                    // Example: with A and B queued and A written first, A's success removes it and
                    // writes B. B's success then empties the queue and sends the broadcast.
                    descriptorQueue.remove();
                    if (descriptorQueue.size() == 0) {  //描述符更新完成，通知可以开始GATT会话
                        Intent intent1 = new Intent("ACTION_BLE_CONNECTED");
                        sendBroadcast(intent1);
                        Log.i(LP_TAG, "Connected to BLE device");
                    }
                } else {
                    Log.w(LP_TAG, "Error writing GATT descriptor with status: " + status);
                }

                // Runs after failures too, so a descriptor that keeps failing is retried on every
                // callback.
                if (descriptorQueue.size() > 0) {
                    BluetoothGattDescriptor newDescriptor = descriptorQueue.element();
                    BleDeviceService.this.gatt.writeDescriptor(newDescriptor);
                }
            } catch (Exception ex) {
                Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
            }
        }

        //写特征完成
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Same head-in-flight scheme as the descriptor queue, but no broadcast is sent when
            // the queue empties, and a failed write is retried by writing the same head again.
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i(LP_TAG, "onCharacteristicWrite: " + characteristic.getUuid() + " GATT_SUCCESS");

                    characteristicQueue.remove();
                }
                else {
                    Log.w(LP_TAG, "Error writing GATT characteristic with status: " + status);
                }

                if(characteristicQueue.size() > 0) {
                    BluetoothGattCharacteristic newCharacteristic = characteristicQueue.element();
                    BleDeviceService.this.gatt.writeCharacteristic(newCharacteristic);
                }
            }
            catch(Exception ex) {
                Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
            }
        }

        //读特征回调函数
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        //收到（Notification or Indication）
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                String strValue = HexUtils.toHexString(characteristic);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
                // Only a CCCD value of exactly two bytes whose first byte is not 1 counts as an
                // indication. A missing descriptor, a null value or another length defaults to
                // notification. Example: {0x02, 0x00} gives indication, and {0x01, 0x00} gives
                // notification. getValue holds what was last set or read on this descriptor
                // object, not a fresh read from the device.
                boolean isNotification = descriptor == null || descriptor.getValue() == null || descriptor.getValue().length != 2 || descriptor.getValue()[0] == 1;

                if (isNotification) {
                    Log.i(LP_TAG, "Notification received from " + characteristic.getUuid() + ", value: " + strValue);
                    onCharacteristicNotification(gatt, characteristic);
                }
                else {
                    Log.i(LP_TAG, "Indication received from " + characteristic.getUuid() + ", value: " + strValue);
                    onCharacteristicIndication(gatt, characteristic);
                }
            }
            catch(Exception ex) {
                Log.e(LP_TAG, "Oops, exception caught in " + ex.getStackTrace()[0].getMethodName() + ": " + ex.getMessage());
            }
        }

        // This callback and the ones after it only call the default implementations, so MTU, PHY,
        // reliable-write and RSSI results are ignored.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };
}
