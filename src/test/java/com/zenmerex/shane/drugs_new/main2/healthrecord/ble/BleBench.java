/*
 * A fake Bluetooth LE meter and driver for the health record screens, built on Robolectric's
 * shadows. The constructor turns on Bluetooth, grants coarse location and enables location. open()
 * binds the real service and opens a measuring screen from HealthRecordActivity, and advertise()
 * places a device in the scanner's results. connect() picks the connect menu item, waits for the
 * screen's GATT client, adds the services and reports a connection; push() then delivers
 * characteristic values through that client's callback. Calls must follow that order, since
 * connect() needs the device from advertise() and push() needs the gatt from connect(). Each step
 * ends with idle(), so main-looper work runs before the test looks.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.ble;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.healthrecord.home.HealthRecordActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.UUID;

/** A Bluetooth LE meter built from Robolectric's Bluetooth shadows, and the way to its screen. */
public class BleBench {
    /**
     * The user name passed to HealthRecordActivity.
     */
    public static final String USER = "Amy";
    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    /**
     * Set by advertise(); connect() reads its GATT clients.
     */
    public BluetoothDevice device;
    /**
     * The screen's GATT client, set by connect(); null before it, so push() fails until then.
     */
    public BluetoothGatt gatt;
    /** The screen open() opened last, to leave it and come back. */
    public ActivityController<? extends Activity> controller;

    public static UUID uuid16(int id) {
        // Places a 16-bit id into the Bluetooth base UUID; for example, 0x2902 gives
        // 00002902-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /** Bluetooth on, coarse location granted, location on. */
    public BleBench() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
    }

    /**
     * Creates the real service (bindService then hands out its binder), opens HealthRecordActivity
     * for USER and clicks one of its measuring buttons.
     */
    public <A extends Activity> A open(Class<A> type, Class<? extends Service> serviceType, int button) {
        // setupService creates the service and runs its onCreate.
        Service service = Robolectric.setupService(serviceType);
        // Registers this instance's own binder, so the activity's bindService connects to it
        // rather than to a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceType),
                service.onBind(new Intent(app, serviceType)));
        Intent in = new Intent(app, HealthRecordActivity.class).putExtra("UserName", USER);
        // setup() runs the full lifecycle before the button is clicked.
        HealthRecordActivity hub = Robolectric.buildActivity(HealthRecordActivity.class, in).setup().get();
        hub.findViewById(button).performClick();
        // Built from the intent the hub started, so the screen gets the hub's extras.
        ActivityController<A> screen = Robolectric.buildActivity(type, shadowOf(hub).getNextStartedActivity()).setup();
        controller = screen;
        idle();
        return screen.get();
    }

    /** A named device advertising serviceId, waiting in the LE scanner's results. */
    public void advertise(String name, int serviceId) {
        // Every call returns a device for the same fixed address.
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // One advertising structure: the length byte 3 covers the type byte and the two id bytes,
        // written low byte first; for example, serviceId 0x1234 gives 3, 3, 0x34, 0x12.
        byte[] adv = {3, 0x03, (byte) serviceId, (byte) (serviceId >> 8)};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(adv), -50, 0));
    }

    /** Picks an item of the popup menu that a click on anchor opens. */
    public void menu(Activity screen, int anchor, int item) {
        screen.findViewById(anchor).performClick();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item, instead of clicking a drawn popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Scans from the screen's menu, waits for the GATT client, connects and discovers services. */
    public void connect(Activity screen, int anchor, BluetoothGattService... services) throws InterruptedException {
        menu(screen, anchor, R.id.action_ble_connect);
        // Polls at most 100 times, 20 ms apart, about two seconds, since the screen may connect
        // from another thread; it stops as soon as one GATT client exists.
        for (int i = 0; i < 100 && shadowOf(device).getBluetoothGatts().isEmpty(); i++) Thread.sleep(20);
        assertFalse("no GATT connection", shadowOf(device).getBluetoothGatts().isEmpty());
        // Only the first client is driven.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Services are added before the connection is reported, so the discovery the screen starts
        // finds them.
        for (BluetoothGattService s : services) shadowOf(gatt).addDiscoverableService(s);
        // Reports a successful connection to the screen's callback.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    /** A GATT service with the given characteristics, each with a client configuration descriptor. */
    public static BluetoothGattService gattService(int serviceId, int... characteristicIds) {
        BluetoothGattService s = new BluetoothGattService(uuid16(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int id : characteristicIds) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid16(id),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            // The 0x2902 descriptor is where the screen writes its subscription, so every
            // characteristic gets one.
            c.addDescriptor(new BluetoothGattDescriptor(uuid16(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(c);
        }
        return s;
    }

    /** The device sends bytes on a characteristic (notification or indication, as subscribed). */
    public void push(int serviceId, int characteristicId, int... bytes) {
        // Throws NullPointerException unless this service was passed to connect() with this
        // characteristic.
        BluetoothGattCharacteristic c = gatt.getService(uuid16(serviceId)).getCharacteristic(uuid16(characteristicId));
        byte[] value = new byte[bytes.length];
        // Each int keeps only its low byte, so 255 and -1 both become the byte -1.
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        c.setValue(value);
        // Calls the screen's callback directly on the test thread; idle() then runs whatever it
        // posted.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }
}
