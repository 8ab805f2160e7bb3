/*
 * Serializable value object for one push message, built by buildFromJSON and passed whole through
 * intent extras.
 */
package net.dratavio.android.lib.gcm;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {
	/**
	 * Used by the notification code as both the notification id and the PendingIntent request
	 * code.
	 */
	private Integer pkId;
	private String email;
	private String text;
	private String title;
	private String idPush;
	private String par;
	private Date date;
	
	public Integer getPkId() {
		return pkId;
	}
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * pkId, text, date and email are required, and a missing one throws JSONException. id_push,
	 * par and title are optional and stay null when absent. The date must match day/month/year
	 * hour:minute and is read in the device's default time zone; any other shape throws
	 * ParseException. Because getInt is used, pkId is never null on a message built here.
	 */
	public static Message buildFromJSON(JSONObject json) throws JSONException, ParseException {
		Message msg = new Message();
		msg.pkId = json.getInt("pkId");
		msg.text = json.getString("text");
		msg.date = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(json.getString("date"));
		msg.email = json.getString("email");
		
		if (json.has("id_push"))
			msg.idPush = json.getString("id_push");
		
		if (json.has("par"))
			msg.par = json.getString("par");
		
		if (json.has("title"))
			msg.title = json.getString("title");
		
		return msg;
	}
	public String getIdPush() {
		return idPush;
	}
	public void setIdPush(String idPush) {
		this.idPush = idPush;
	}
	public String getPar() {
		return par;
	}
	public void setPar(String par) {
		this.par = par;
	}
}
