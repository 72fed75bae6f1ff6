package com.drabetix.steps.byteUtils

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object MiBand2AuthHelper {
    /**
     * The 16-byte auth key that MiBand2Device.startAuthentication sends after its command prefix.
     */
    val SECRET_KEY = ByteArray(16)

    /**
     * Auth step 2: encrypts the band's 16-byte random number (after the 3-byte header) with
     * SECRET_KEY and writes it back on the same characteristic.
     */
    fun sendAuthBytes(characteristic: BluetoothGattCharacteristic, gatt: BluetoothGatt) {
        val random = characteristic.value.copyOfRange(3, 19)
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(SECRET_KEY, "AES"))
        characteristic.value = byteArrayOf(MiBand2BluetoothProfile.AUTH_SEND_ENCRYPTED_AUTH_NUMBER, 0x08) + cipher.doFinal(random)
        gatt.writeCharacteristic(characteristic)
    }
}
