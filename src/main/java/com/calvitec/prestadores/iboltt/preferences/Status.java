package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONObject;

/**
 * The Class Status.
 */
public class Status  {

	/**
	 * Status json.
	 */
	private static final String KEY_STATUS_JSON = "KEY_STATUS_JSON";
	
	
	/**
	 * Gets the status json.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return the status json
	 */
	public static String getStatusJson(Context ctx) {
		return ReadWriter.ler(KEY_STATUS_JSON, ctx, "");
	}

	/**
	 * Sets the status json.
	 * 
	 * @param statusJson
	 *            the status json
	 * @param ctx
	 *            the ctx
	 */
	
	public static void setStatusJson(Context ctx, String statusJson) {
		ReadWriter.grava(KEY_STATUS_JSON, statusJson, ctx);
	}

	
	/**
	 * Gets the status
	 * 
	 * @param ctx
	 * @return status
	 */
	public static String getStatus(Context ctx) {
		// Returns an empty string when the JSON or the key is missing.
		String status = "";
		try {

			JSONObject jmp = new JSONObject(getStatusJson(ctx));

			status =jmp.getString("status");

			

		} catch (Exception e) {

		}
		Log.i("DADOS", "STATUS-> status= " + status);
		return status;
	}


	/**
	 * Gets the block time.
	 *
	 * @param ctx the ctx
	 * @return the block time
	 */
	public static String getBlockTime(Context ctx) {
		String blockTime = "";
		try {

			JSONObject jmp = new JSONObject(getStatusJson(ctx));

			blockTime =jmp.getString("blockTime");

			

		} catch (Exception e) {

		}
		Log.i("DADOS", "STATUS-> blockTime= " + blockTime);
		return blockTime;
	}
	
	
	
	/**
	 * Gets the temp block.
	 *
	 * @param ctx the ctx
	 * @return the temp block
	 */
	public static boolean getTempBlock(Context ctx) {
		// Defaults to false, so a missing or unparsable status counts as not temporarily blocked.
		boolean tempBlock = false;
		try {

			JSONObject jmp = new JSONObject(getStatusJson(ctx));

			// getBoolean also accepts the strings "true" and "false".
			tempBlock =jmp.getBoolean("tempBlock");

			

		} catch (Exception e) {

		}
		Log.i("DADOS", "STATUS-> tempBlock= " + tempBlock);
		return tempBlock;
	}
	
	
	/**
	 * Gets the last position.
	 *
	 * @param ctx the ctx
	 * @return the last position
	 */
	public static String getLastPosition(Context ctx) {
		String lastPosition = "";
		try {

			JSONObject jmp = new JSONObject(getStatusJson(ctx));

			lastPosition =jmp.getString("lastPosition");

			

		} catch (Exception e) {

		}
		Log.i("DADOS", "STATUS-> lastPosition= " + lastPosition);
		return lastPosition;
	}

	
	
	
	/**
	 * Gets the position.
	 *
	 * @param ctx the ctx
	 * @return the position
	 */
	public static String getPosition(Context ctx) {
		String position = "";
		try {

			JSONObject jmp = new JSONObject(getStatusJson(ctx));

			position =jmp.getString("position");

			

		} catch (Exception e) {

		}
		Log.i("DADOS", "STATUS-> position= " + position);
		return position;
	}
	
	
	
}
