/*
 * Holds one news article: id, status, title, image and two descriptions. It has only getters and
 * setters with no validation, so unset ints read 0 and unset strings read null.
 */
package com.torverel.installer.bankhttp.model;

/**
 * News article (getarticle).
 */
public class NewInfo {
	private int id;
	private int status;
	private String descr;
	private String descrtxt;
	private String img;
	private String title;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getDescr() {
		return descr;
	}
	public void setDescr(String descr) {
		this.descr = descr;
	}
	public String getDescrtxt() {
		return descrtxt;
	}
	public void setDescrtxt(String descrtxt) {
		this.descrtxt = descrtxt;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
