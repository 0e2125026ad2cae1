/*
 * Writes and reads the device token string under a single key through ReadWriter, with no parsing
 * or checks.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

public class Device {

	public static String getToken(Context context) {
		String json = ReadWriter.ler("KEY_DEVICE_TOKEN",
				context, "");

		return json;
	}

	public static void setToken(Context context, String status) {
		ReadWriter.grava("KEY_DEVICE_TOKEN", status, context);
	}
}
