/*
 * ORMLite row holding one reading position per book, with book_id as the primary key, so each book
 * id has at most one row.
 */
package com.melrivik.legend.ui.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 书籍的阅读记录：每本书一条，记录最后阅读的章节
 */
@DatabaseTable
public class HistoryModel {
	@DatabaseField(id = true)
	private int book_id;// 书籍id
	@DatabaseField
	private int cid;// 章节id

	/**
	 * No-arg constructor that ORMLite needs to build rows it reads.
	 */
	public HistoryModel() {
	}

	public HistoryModel(int book_id, int cid) {
		this.book_id = book_id;
		this.cid = cid;
	}

	public int getCid() {
		return cid;
	}
}
