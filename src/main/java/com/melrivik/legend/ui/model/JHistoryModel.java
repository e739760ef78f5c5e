/*
 * ORMLite row holding one reading position per magazine issue, with issue_id as the primary key,
 * so each issue has at most one row.
 */
package com.melrivik.legend.ui.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 期刊的阅读记录：每期一条，记录最后阅读的章节
 */
@DatabaseTable
public class JHistoryModel {
	@DatabaseField(id = true)
	private int issue_id;// 期数ID
	@DatabaseField
	private int cid;// 章节id

	/**
	 * No-arg constructor that ORMLite needs to build rows it reads.
	 */
	public JHistoryModel() {
	}

	public JHistoryModel(int issue_id, int cid) {
		this.issue_id = issue_id;
		this.cid = cid;
	}

	public int getCid() {
		return cid;
	}
}
