/*
 * Turns bytes, raw or taken from a Bluetooth GATT characteristic's value, into upper-case hex
 * pairs joined by dashes after a "(0x) " prefix.
 */
package com.zenmerex.shane.drugs_new.main2.health.util;

import android.bluetooth.BluetoothGattCharacteristic;

public class HexUtils {
    protected static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(BluetoothGattCharacteristic characteristic) {
        return toHexString(characteristic.getValue());
    }

    public static String toHexString(byte[] bytes) {
        if(bytes == null || bytes.length == 0) return "";
        // Each byte needs two digits plus a dash, and the last byte has no dash: 3 bytes give
        // 3*3-1 = 8 chars, as in 0A-FF-10.
        char[] buffer = new char[bytes.length * 3 - 1];
        for(int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            buffer[i * 3] = HEX_CHARS[b >>> 4];
            buffer[i * 3 + 1] = HEX_CHARS[b & 0x0F];
            if (i != bytes.length - 1) {
                buffer[i * 3 + 2] = '-';
            }
        }
        return "(0x) " + new String(buffer);
    }
}
