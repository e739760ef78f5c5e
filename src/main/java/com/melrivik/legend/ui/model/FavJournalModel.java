/*
 * Describes a favourited journal issue as an ORMLite table row, with every field readable and
 * writable through accessors.
 */
package com.melrivik.legend.ui.model;

import com.melrivik.legend.util.AndroidUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class FavJournalModel {
	@DatabaseField
	private String image;// 封面
	/**
	 * issue_id is the table's id column, so two objects with the same issue_id map to the same
	 * stored row.
	 */
	@DatabaseField(id = true)
	private int issue_id; // 期数ID
	@DatabaseField
	private String thumb; // 缩略图
	@DatabaseField
	private int fid; // 收藏ID
	@DatabaseField
	private String issue_name; // 期数名字
	@DatabaseField
	private String open_time; // 开始时间
	
	/**
	 * ORMLite needs this no-argument constructor. It stamps open_time with the current system
	 * time, and values loaded from the database then replace that stamp.
	 */
	public FavJournalModel() {
		open_time = AndroidUtils.getSystemTime();
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIssue_id(int issue_id) {
		this.issue_id = issue_id;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setIssue_name(String issue_name) {
		this.issue_name = issue_name;
	}

	public String getImage() {
		return image;
	}

	public int getIssue_id() {
		return issue_id;
	}

	public String getThumb() {
		return thumb;
	}

	public int getFid() {
		return fid;
	}

	public String getIssue_name() {
		return issue_name;
	}

	public String getOpen_time() {
		return open_time;
	}

	/**
	 * Replaces the time stamped by the constructor.
	 */
	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	@Override
	public String toString() {
		return "FavJournalModel [image=" + image + ", issue_id=" + issue_id
				+ ", thumb=" + thumb + ", fid=" + fid + ", issue_name="
				+ issue_name + ", open_time=" + open_time + "]";
	}
}
