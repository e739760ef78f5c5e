/*
 * Stores one favourited book as an ORMLite table row holding images, a name, an intro, author
 * fields and two times. Objects come from the no-argument constructor, which stamps open_time, and
 * are then filled through setters; book_id is the row's id.
 */
package com.melrivik.legend.ui.model;

import com.melrivik.legend.util.AndroidUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * @ClassName: FavoriteModel
 * @Description: 收藏类
 * 
 */
@DatabaseTable
public class FavoriteModel {
	@DatabaseField
	private String thumb;// 缩略图
	@DatabaseField
	private String book_name;// 书名
	@DatabaseField
	private String image;// 图片
	@DatabaseField
	private int book_status; // 签约状态：1提交 2 成功 3失败
	/**
	 * fav_time is set only by its setter, unlike open_time, which the constructor fills.
	 */
	@DatabaseField
	private String fav_time;// 收藏时间
	@DatabaseField
	private int author_uid;// 作者id
	@DatabaseField
	private String intro;// 简介
	/**
	 * As the id column, book_id decides which stored row an object maps to; objects that keep the
	 * default 0 all map to id 0.
	 */
	@DatabaseField(id = true)
	private int book_id;// 书籍id
	/**
	 * Stored separately from author_uid; no code here relates the two.
	 */
	@DatabaseField
	private int author_id;// 作者id(这里应该是book_id)
	@DatabaseField
	private String pen_name;// 笔名
	/**
	 * fav_id is a column of its own and is not derived from book_id by this class.
	 */
	@DatabaseField
	private int fav_id;// 书籍id，用于删除收藏
	@DatabaseField
	private String open_time; // 开始时间

	/**
	 * The stamp comes from AndroidUtils.getSystemTime at construction time. So two models built at
	 * different moments carry different open_time values unless setOpen_time overrides them.
	 */
	public FavoriteModel() {
		open_time = AndroidUtils.getSystemTime();
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setBook_status(int book_status) {
		this.book_status = book_status;
	}

	public void setFav_time(String fav_time) {
		this.fav_time = fav_time;
	}

	public void setAuthor_uid(int author_uid) {
		this.author_uid = author_uid;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public void setAuthor_id(int author_id) {
		this.author_id = author_id;
	}

	public void setPen_name(String pen_name) {
		this.pen_name = pen_name;
	}

	public void setFav_id(int fav_id) {
		this.fav_id = fav_id;
	}

	public String getThumb() {
		return thumb;
	}

	public String getBook_name() {
		return book_name;
	}

	public String getImage() {
		return image;
	}

	public int getBook_status() {
		return book_status;
	}

	public String getFav_time() {
		return fav_time;
	}

	public int getAuthor_uid() {
		return author_uid;
	}

	public String getIntro() {
		return intro;
	}

	public int getBook_id() {
		return book_id;
	}

	public int getAuthor_id() {
		return author_id;
	}

	public String getPen_name() {
		return pen_name;
	}

	public int getFav_id() {
		return fav_id;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	@Override
	public String toString() {
		return "FavoriteModel [thumb=" + thumb + ", book_name=" + book_name
				+ ", image=" + image + ", book_status=" + book_status
				+ ", fav_time=" + fav_time + ", author_uid=" + author_uid
				+ ", intro=" + intro + ", book_id=" + book_id + ", author_id="
				+ author_id + ", pen_name=" + pen_name + ", fav_id=" + fav_id
				+ ", open_time=" + open_time + "]";
	}

}
