/*
 * Holds one chat message and its sender and timing data for display. The JSON constructor turns a
 * raw payload into this object, one field at a time, and sets isSelf by comparing the payload's
 * user_id with the id stored for the logged-in user. The other constructor and the setters fill
 * the same fields directly. toString dumps every field, one per line.
 */
package com.calvitec.prestadores.iboltt.vo;

import android.content.Context;

import com.calvitec.prestadores.iboltt.preferences.Usuario;

import org.json.JSONObject;

public class MessageVO {

	private String fromName;
	private String message;
	/**
	 * Stays false in the JSON constructor, which never reads a viewed flag, so only the
	 * four-argument constructor or setVisualizou can make it true.
	 */
	private boolean isSelf = false;
	private boolean visualizou = false;

	private int runningID;			//From - Chat - ID de corrida
	private int userID;
	private String date;			//	Data em string 
	private String ServerDate;		//	Server date
	private int usuarioOnline;

	//From - Service

	private String messageID;
	private String userName;
	private String userImgUrl;
	private String toUserName;
	private String userAvatar;
	private String time;
	
	
	public MessageVO() {

	}

	/**
	 * Builds a message without any JSON. All fields other than the four passed in keep their
	 * defaults (null, 0 or false), so runningID is 0 here rather than the -1 the JSON constructor
	 * uses.
	 */
	public MessageVO(String fromName, String message, boolean isSelf, boolean visualizou) {
		super();
		this.fromName = fromName;
		this.message = message;
		this.isSelf = isSelf;
		this.visualizou = visualizou;
	}

	/**
	 * Parses the JSON string again for each key, each inside its own try, so a missing or mistyped
	 * key affects only its own field. Defaults are "" for text, -1 for runningID and 0 for the
	 * other ints, and fromName is never set. Example: {"message":"oi","user_id":5} gives message
	 * "oi", runningID -1, userID 5 and empty date/time strings.
	 */
	public MessageVO(String message, Context context) {
		super();
		String message_aux = "";
		try {
			message_aux = (String) new JSONObject(message).get("message");
		} catch (Exception e) {

		}
		setMessage(message_aux);
		// Provisional only, because the user id comparison below always overwrites it.
		setSelf(false);

		int running_id = -1;
		try {
			running_id = new JSONObject(message).getInt("running_id");
		} catch (Exception e) {

		}
		setRunningID(running_id);

		int user_id = 0;
		try {
			user_id = new JSONObject(message).getInt("user_id");
		} catch (Exception e) {

		}
		setUserID(user_id);

		// Compares against the stored id for the logged-in user, so a payload with no user_id,
		// which leaves userID at 0, counts as self only if that stored id is also 0.
		if(Usuario.getId(context) == getUserID()){
			setSelf(true);
		}else{
			setSelf(false);
		}

		String str_aux = "";
		try {
			// The date is read as an int and stored as its decimal text, so a non-integer value
			// leaves the date as "".
			str_aux = str_aux + new JSONObject(message).getInt("date");
		} catch (Exception e) {

		}
		setDate(str_aux);

		str_aux = "";
		try {
			str_aux = str_aux + new JSONObject(message).getInt("serverDate");
		} catch (Exception e) {

		}
		setServerDate(str_aux);

		int usuarioOnline_aux = 0;
		try {
			usuarioOnline_aux = new JSONObject(message).getInt("usersOnline");
		} catch (Exception e) {

		}
		setUsuarioOnline(usuarioOnline_aux);

		String stringaux = "";
		try {
			// The messageId is read as an int and kept as a String, so a non-integer id is lost
			// and becomes "".
			stringaux = "" + new JSONObject(message).getInt("messageId");
		} catch (Exception e) {

		}
		setMessageID(stringaux);

		stringaux = "";
		try {
			stringaux = new JSONObject(message).getString("userName");
		} catch (Exception e) {

		}
		setUserName(stringaux);

		stringaux = "";
		try {
			stringaux = new JSONObject(message).getString("userImgUrl");
		} catch (Exception e) {

		}
		setUserImgUrl(stringaux);

		stringaux = "";
		try {
			stringaux = new JSONObject(message).getString("toUserName");
		} catch (Exception e) {

		}
		setToUserName(stringaux);

		stringaux = "";
		try {
			stringaux = new JSONObject(message).getString("userAvatar");
		} catch (Exception e) {

		}
		setUserAvatar(stringaux);

		stringaux = "";
		try {
			stringaux = ""+ new JSONObject(message).getInt("time");
		} catch (Exception e) {

		}
		setTime(stringaux);

	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSelf() {
		return isSelf;
	}

	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public boolean isVisualizou() {
		return visualizou;
	}

	public void setVisualizou(boolean visualizou) {
		this.visualizou = visualizou;
	}


	public int getRunningID() {
		return runningID;
	}

	public void setRunningID(int runningID) {
		this.runningID = runningID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getServerDate() {
		return ServerDate;
	}


	public void setServerDate(String serverDate) {
		ServerDate = serverDate;
	}


	public int getUsuarioOnline() {
		return usuarioOnline;
	}

	public void setUsuarioOnline(int usuarioOnline) {
		this.usuarioOnline = usuarioOnline;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserImgUrl() {
		return userImgUrl;
	}

	public void setUserImgUrl(String userImgUrl) {
		this.userImgUrl = userImgUrl;
	}

	

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}


	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}


	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}

	public String toString(){
		return "fromName = " + fromName + "\n" +
				"message = " + message + "\n" +
				"isSelf = " + isSelf + "\n" +
				"runningID = " + runningID + "\n" +
				"userID = " + userID + "\n" +
				"date = " + date + "\n" +
				"ServerDate = " + ServerDate + "\n" +
				"usuarioOnline = " + usuarioOnline + "\n" +
				"messageID = " + messageID + "\n" +
				"userName = " + userName + "\n" +
				"userImgUrl = " + userImgUrl + "\n" +
				"toUserName = " + toUserName + "\n" +
				"userAvatar = " + userAvatar + "\n" +
				"time = " + time + "\n" +
				"visualizou = " + visualizou + "\n";
	}



}
