package net.dratavio.android.lib.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Date;

/**
 * A saved code: what the server answered for it, when and where it was scanned, and the file of
 * its image.
 */
public class DrataVio {
	private Integer id;
	private Date date;
	private String url;
	private String text;
	private String fileUri;
	private boolean favorite;
	private Double lat;
	private Double lon;
	private String code;

	/** The image saved at fileUri, or null when there is none. */
	public Bitmap getBitmap() {
		return fileUri == null ? null : BitmapFactory.decodeFile(fileUri);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFileUri() {
		return fileUri;
	}

	public void setFileUri(String fileUri) {
		this.fileUri = fileUri;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
