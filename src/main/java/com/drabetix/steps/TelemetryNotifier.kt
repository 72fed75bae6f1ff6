package com.drabetix.steps

import android.content.Context

import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject

/**
 * Sends step counts over MQTT to the telemetry server (R.string.telemetry_server_uri), with the
 * device token as user name. The connection is opened on the first send; errors are thrown to the
 * caller.
 */
class TelemetryNotifier(private val token: String, private val name: String, private val mac: String, private val id: String) {
    private var client: MqttClient? = null

    fun getToken(): String {
        return token
    }

    fun sendSteps(context: Context, steps: Int) {
        if (client == null) {
            val mqttClient = MqttClient(context.getString(R.string.telemetry_server_uri), MqttClient.generateClientId(), MemoryPersistence())
            mqttClient.connect(MqttConnectOptions().apply { userName = token })
            client = mqttClient
        }
        val json = JSONObject()
        json.put("steps", steps)
        json.put("name", name)
        json.put("mac", mac)
        json.put("id", id)
        client!!.publish(TOPIC, MqttMessage(json.toString().toByteArray()))
    }

    fun disconnect() {
        client?.disconnect()
        client?.close()
        client = null
    }

    companion object {
        private const val TOPIC = "v1/devices/me/telemetry"
    }
}
