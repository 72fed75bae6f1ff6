/*
 * Holds the Bluetooth LE UUIDs for the authentication and steps services and their
 * characteristics, plus single-byte codes that share the authentication exchange.
 */
package com.drabetix.steps.byteUtils

import java.util.UUID

object MiBand2BluetoothProfile {
    class Auth {
        companion object {
            /**
             * Follows the Bluetooth base UUID pattern, so it carries a 16-bit short identifier.
             */
            val service: UUID = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb")
            val authCharacteristic: UUID = UUID.fromString("00000009-0000-3512-2118-0009af100700")
            /**
             * Matches the standard Client Characteristic Configuration descriptor UUID.
             */
            val authDescriptor: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        }
    }

    class Steps {
        companion object {
            val service: UUID = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb")
            val stepsCharacteristic: UUID = UUID.fromString("00000007-0000-3512-2118-0009af100700")
        }
    }


    const val AUTH_SEND_KEY: Byte = 0x01
    const val AUTH_RESPONSE: Byte = 0x10
    const val AUTH_SUCCESS: Byte = 0x01
    const val AUTH_SEND_ENCRYPTED_AUTH_NUMBER: Byte = 0x03
    const val AUTH_REQUEST_RANDOM_AUTH_NUMBER: Byte = 0x02
}
