/*
 * Holds one catalog entry of a book: a title, a fee type and two integer ids, each set and read
 * through a plain accessor with no checks.
 */
package com.melrivik.legend.ui.model;

/**
 * 
 * @ClassName: Catalogmodel
 * @Description: 小说书籍目录的model
 * 
 */
public class CatalogModel {
	/**
	 * These are the known fee_type values, but the setter accepts any int, so the default 0 or any
	 * other number passes through unchanged.
	 */
	public static final int FEE_TYPE_FREE = 1;
	public static final int FEE_TYPE_VIP = 2;

	private int fee_type;// 是否vip
	private String title;// 标题
	private int chapter_id;// 场次id
	private int cid;// 章节id

	public void setFee_type(int fee_type) {
		this.fee_type = fee_type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getFee_type() {
		return fee_type;
	}

	public String getTitle() {
		return title;
	}

	public int getChapter_id() {
		return chapter_id;
	}

	public int getCid() {
		return cid;
	}

	@Override
	public String toString() {
		return "CateModel [fee_type=" + fee_type + ", title=" + title
				+ ", chapter_id=" + chapter_id + ", cid=" + cid + "]";
	}

}
