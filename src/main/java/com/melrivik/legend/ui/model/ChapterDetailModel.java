/*
 * Groups the data shown for one chapter into four parts: the chapter text with its paging and
 * neighbour ids, the reader's subscription and coin state, the book, and its author. Each part is
 * an inner class with plain accessors. The outer object only holds and prints references to these
 * parts. The inner classes are not static, so each instance must be built from an existing
 * ChapterDetailModel, as in outer.new Chapter(), and keeps a hidden link to it.
 */
package com.melrivik.legend.ui.model;

/**
 * 
 * @ClassName: ChapterDetailModel
 * @Description: 小说某一章节详情的model
 * 
 */
public class ChapterDetailModel {
	/**
	 * Each of these four parts stays null until its setter runs, so callers reading through the
	 * getters must allow for null.
	 */
	private Chapter chapter;
	private Subscribe subscribe;
	private Book book;
	private Author author;

	public void setChapter(Chapter chapter) {
		this.chapter = chapter;
	}

	public void setSubscribe(Subscribe subscribe) {
		this.subscribe = subscribe;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public void setAuthor(Author author) {
		this.author = author;
	}

	public Chapter getChapter() {
		return chapter;
	}

	public Subscribe getSubscribe() {
		return subscribe;
	}

	public Book getBook() {
		return book;
	}

	public Author getAuthor() {
		return author;
	}

	/**
	 * Builds the text from each part's own toString, so a missing part prints as "null" and the
	 * whole chapter content ends up in the string.
	 */
	@Override
	public String toString() {
		return "ChapterDetailModel [chapter=" + chapter + ", subscribe="
				+ subscribe + ", book=" + book + ", author=" + author + "]";
	}

	/**
	 * Holds coin counts and subscription flags for the current reader; when nothing is set, the
	 * ints start at 0 and the flags at false.
	 */
	public class Subscribe {
		private boolean remind;
		private boolean has_subscribe;
		/**
		 * vips_coin, vips_count and chapter_coin are independent ints; no method here adds,
		 * subtracts or checks one against another.
		 */
		private int vips_coin;// vip币的数量
		private int vips_count;// vip币购买的数目
		private int chapter_coin;// 章节币的数量

		public void setRemind(boolean remind) {
			this.remind = remind;
		}

		public void setHas_subscribe(boolean has_subscribe) {
			this.has_subscribe = has_subscribe;
		}

		public void setVips_coin(int vips_coin) {
			this.vips_coin = vips_coin;
		}

		public void setVips_count(int vips_count) {
			this.vips_count = vips_count;
		}

		public void setChapter_coin(int chapter_coin) {
			this.chapter_coin = chapter_coin;
		}

		public boolean isRemind() {
			return remind;
		}

		public boolean isHas_subscribe() {
			return has_subscribe;
		}

		public int getVips_coin() {
			return vips_coin;
		}

		public int getVips_count() {
			return vips_count;
		}

		public int getChapter_coin() {
			return chapter_coin;
		}

		@Override
		public String toString() {
			return "Subscribe [remind=" + remind + ", has_subscribe="
					+ has_subscribe + ", vips_coin=" + vips_coin
					+ ", vips_count=" + vips_count + ", chapter_coin="
					+ chapter_coin + "]";
		}

	}

	/**
	 * Holds one chapter's text and navigation data. pre_cid and next_cid hold neighbour chapter
	 * ids beside the has_pre and has_next flags, and nothing here keeps each flag consistent with
	 * its id.
	 */
	public class Chapter {
		private int chapter_id;// 场次id
		private boolean has_pre; // 是否有前一页
		/**
		 * Stored as given; this class does not split the content into pages by it.
		 */
		private int size;// 总页数的大小
		private boolean has_next;// 是否有后一页
		private String ps;// 新加的 ps (作者nps)
		private String pub_time;// 发布时间
		private String title;// 标题
		private boolean has_mark;// 是否有书签
		private int next_cid;// 下一个章节id
		private int cid;// 章节id
		/**
		 * Held as a raw int; this class does not compare it with CatalogModel's FEE_TYPE
		 * constants.
		 */
		private int fee_type;// 付费模式
		private String content;// 内容
		/**
		 * Typed as Object, so its shape depends on whatever sets it; toString prints it through
		 * its own toString, or as "null" when unset.
		 */
		private Object mark_id;// 书签id
		private int pre_cid;// 上一个章节id

		public void setChapter_id(int chapter_id) {
			this.chapter_id = chapter_id;
		}

		public void setHas_pre(boolean has_pre) {
			this.has_pre = has_pre;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public void setHas_next(boolean has_next) {
			this.has_next = has_next;
		}

		public void setPs(String ps) {
			this.ps = ps;
		}

		public void setPub_time(String pub_time) {
			this.pub_time = pub_time;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setHas_mark(boolean has_mark) {
			this.has_mark = has_mark;
		}

		public void setNext_cid(int next_cid) {
			this.next_cid = next_cid;
		}

		public void setCid(int cid) {
			this.cid = cid;
		}

		public void setFee_type(int fee_type) {
			this.fee_type = fee_type;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setMark_id(Object mark_id) {
			this.mark_id = mark_id;
		}

		public void setPre_cid(int pre_cid) {
			this.pre_cid = pre_cid;
		}

		public int getChapter_id() {
			return chapter_id;
		}

		public boolean isHas_pre() {
			return has_pre;
		}

		public int getSize() {
			return size;
		}

		public boolean isHas_next() {
			return has_next;
		}

		public String getPs() {
			return ps;
		}

		public String getPub_time() {
			return pub_time;
		}

		public String getTitle() {
			return title;
		}

		public boolean isHas_mark() {
			return has_mark;
		}

		public int getNext_cid() {
			return next_cid;
		}

		public int getCid() {
			return cid;
		}

		public int getFee_type() {
			return fee_type;
		}

		public String getContent() {
			return content;
		}

		public Object getMark_id() {
			return mark_id;
		}

		public int getPre_cid() {
			return pre_cid;
		}

		/**
		 * Includes content in full, so the result can be as long as the chapter text.
		 */
		@Override
		public String toString() {
			return "Chapter [chapter_id=" + chapter_id + ", has_pre=" + has_pre
					+ ", size=" + size + ", has_next=" + has_next + ", ps="
					+ ps + ", pub_time=" + pub_time + ", title=" + title
					+ ", has_mark=" + has_mark + ", next_cid=" + next_cid
					+ ", cid=" + cid + ", fee_type=" + fee_type + ", content="
					+ content + ", mark_id=" + mark_id + ", pre_cid="
					+ pre_cid + "]";
		}

	}

	/**
	 * Holds book-level data for the chapter's book. put_status and sign_status are ints rather
	 * than booleans, so their meaning comes only from the values passed to the setters.
	 */
	public class Book {
		private int cate_id;// 类别id
		private String book_name;// 书名
		private int book_id;// 书籍id
		private String book_img;// 书籍图片
		private int put_status;// 是否上架
		private int sign_status;// 是否签约
		private String cate_name;// 类别名字
		/**
		 * A total stored as given, not counted from any chapter list here.
		 */
		private int chapters;// 章节总数

		public void setCate_id(int cate_id) {
			this.cate_id = cate_id;
		}

		public void setBook_name(String book_name) {
			this.book_name = book_name;
		}

		public void setBook_id(int book_id) {
			this.book_id = book_id;
		}

		public void setBook_img(String book_img) {
			this.book_img = book_img;
		}

		public void setPut_status(int put_status) {
			this.put_status = put_status;
		}

		public void setSign_status(int sign_status) {
			this.sign_status = sign_status;
		}

		public void setCate_name(String cate_name) {
			this.cate_name = cate_name;
		}

		public void setChapters(int chapters) {
			this.chapters = chapters;
		}

		public int getCate_id() {
			return cate_id;
		}

		public String getBook_name() {
			return book_name;
		}

		public int getBook_id() {
			return book_id;
		}

		public String getBook_img() {
			return book_img;
		}

		public int getPut_status() {
			return put_status;
		}

		public int getSign_status() {
			return sign_status;
		}

		public String getCate_name() {
			return cate_name;
		}

		public int getChapters() {
			return chapters;
		}

		@Override
		public String toString() {
			return "Book [cate_id=" + cate_id + ", book_name=" + book_name
					+ ", book_id=" + book_id + ", book_img=" + book_img
					+ ", put_status=" + put_status + ", sign_status="
					+ sign_status + ", cate_name=" + cate_name + ", chapters="
					+ chapters + "]";
		}

	}

	/**
	 * Holds the author's identity: two separate integer ids and a pen name, each set on its own.
	 */
	public class Author {
		private int author_uid;// 作者id
		private int author_id;// id
		private String pen_name;// 笔名

		public void setAuthor_uid(int author_uid) {
			this.author_uid = author_uid;
		}

		public void setAuthor_id(int author_id) {
			this.author_id = author_id;
		}

		public void setPen_name(String pen_name) {
			this.pen_name = pen_name;
		}

		public int getAuthor_uid() {
			return author_uid;
		}

		public int getAuthor_id() {
			return author_id;
		}

		public String getPen_name() {
			return pen_name;
		}

		@Override
		public String toString() {
			return "Author [author_uid=" + author_uid + ", author_id="
					+ author_id + ", pen_name=" + pen_name + "]";
		}

	}
}
