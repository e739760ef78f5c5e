/*
 * Holds one journal catalog entry: an id, a free flag and a title, each set and read through a
 * plain accessor.
 */
package com.melrivik.legend.ui.model;

/**
 * 期刊的目录章节
 * 
 * @ClassName: JCataLogModel
 * 
 */
public class JCataLogModel {
	private int id;
	private boolean is_free;
	private String name;// 标题

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_free(boolean is_free) {
		this.is_free = is_free;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	/**
	 * A boolean getter named isIs_free after the is_free field; is_free defaults to false.
	 */
	public boolean isIs_free() {
		return is_free;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "JCataLogModel [id=" + id + ", is_free=" + is_free + ", name="
				+ name + "]";
	}

}
