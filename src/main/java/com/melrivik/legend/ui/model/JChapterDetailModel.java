/*
 * Carries one journal chapter's reading data in a single flat object: the text, names, ids for the
 * journal, issue and chapter, neighbour chapter ids with flags, two coin counts, and free and
 * subscription flags. Unlike ChapterDetailModel it has no nested parts. Every field is set and
 * read through its own accessor without checks.
 */
package com.melrivik.legend.ui.model;

public class JChapterDetailModel {
	/**
	 * has_pre and has_next are kept apart from pre_id and next_id; an id stays 0 when its setter
	 * is never called, whatever the flag says.
	 */
	private boolean has_pre;
	private String chapter_name;
	private boolean is_free;
	/**
	 * Two separate coin amounts held as ints; nothing here compares them with each other or with
	 * is_free and has_subscribe.
	 */
	private int year_coin;
	private int coin;
	private boolean has_next;
	private int pre_id;
	/**
	 * chapter_id, journal_id and issue_id are kept as separate ints, and nothing here checks that
	 * they belong together.
	 */
	private int chapter_id;
	private int journal_id;
	private String content;
	private int issue_id;
	private String issue_name;
	private int next_id;
	private boolean has_subscribe;

	public void setHas_pre(boolean has_pre) {
		this.has_pre = has_pre;
	}

	public void setChapter_name(String chapter_name) {
		this.chapter_name = chapter_name;
	}

	public void setIs_free(boolean is_free) {
		this.is_free = is_free;
	}

	public void setYear_coin(int year_coin) {
		this.year_coin = year_coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public void setPre_id(int pre_id) {
		this.pre_id = pre_id;
	}

	public void setChapter_id(int chapter_id) {
		this.chapter_id = chapter_id;
	}

	public void setJournal_id(int journal_id) {
		this.journal_id = journal_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIssue_id(int issue_id) {
		this.issue_id = issue_id;
	}

	public void setIssue_name(String issue_name) {
		this.issue_name = issue_name;
	}

	public void setNext_id(int next_id) {
		this.next_id = next_id;
	}

	public void setHas_subscribe(boolean has_subscribe) {
		this.has_subscribe = has_subscribe;
	}

	public boolean isHas_pre() {
		return has_pre;
	}

	public String getChapter_name() {
		return chapter_name;
	}

	public boolean isIs_free() {
		return is_free;
	}

	public int getYear_coin() {
		return year_coin;
	}

	public int getCoin() {
		return coin;
	}

	public boolean isHas_next() {
		return has_next;
	}

	public int getPre_id() {
		return pre_id;
	}

	public int getChapter_id() {
		return chapter_id;
	}

	public int getJournal_id() {
		return journal_id;
	}

	public String getContent() {
		return content;
	}

	public int getIssue_id() {
		return issue_id;
	}

	public String getIssue_name() {
		return issue_name;
	}

	public int getNext_id() {
		return next_id;
	}

	public boolean isHas_subscribe() {
		return has_subscribe;
	}

	/**
	 * Prints every field, content included, so the string grows with the chapter text.
	 */
	@Override
	public String toString() {
		return "JChapterDetailModel [has_pre=" + has_pre + ", chapter_name="
				+ chapter_name + ", is_free=" + is_free + ", year_coin="
				+ year_coin + ", coin=" + coin + ", has_next=" + has_next
				+ ", pre_id=" + pre_id + ", chapter_id=" + chapter_id
				+ ", journal_id=" + journal_id + ", content=" + content
				+ ", issue_id=" + issue_id + ", issue_name=" + issue_name
				+ ", next_id=" + next_id + ", has_subscribe=" + has_subscribe
				+ "]";
	}

}
