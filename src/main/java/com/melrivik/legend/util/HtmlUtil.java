/*
 * Turns downloaded chapter text into single-chapter EPUB files on external storage, and reads back
 * cached catalogs and EPUB metadata. Both ChapterToEpub overloads fill an HTML template asset and
 * write it to a temporary file at getHTMLPath. They then package it with a stylesheet asset
 * through epublib into the file at getEpubPath and delete the temporary HTML. The path helpers
 * share one layout: a book or journal root chosen by isBook, then a folder per book id, then the
 * chapter id with an extension. isChapterExist checks exactly the file ChapterToEpub writes. The
 * private methods are debugging helpers that build, read or rewrite sample EPUBs and log through
 * Logs.
 */
package com.melrivik.legend.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melrivik.legend.context.Constant;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.model.CatalogModel;
import com.melrivik.legend.ui.model.ChapterDetailModel;
import com.melrivik.legend.ui.model.JCataLogModel;
import com.melrivik.legend.ui.model.JChapterDetailModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.domain.TableOfContents;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.epub.EpubWriter;

public class HtmlUtil {
	/**
	 * 把章节的内容字符串生成epub文件
	 */
	public static boolean ChapterToEpub(ChapterDetailModel detailModel,
			boolean isBook) {
		// isBook selects the book or journal folder for both the temporary HTML and the EPUB. Any
		// IOException is printed and turned into false; if it happens after the HTML is written,
		// that file is left in place.
		int cid = detailModel.getChapter().getCid();
		int bookid = detailModel.getBook().getBook_id();
		String chapterName = detailModel.getChapter().getTitle();
		String bookname = detailModel.getBook().getBook_name();
		String author = detailModel.getAuthor().getPen_name();
		String str = "";
		long beginDate = new Date().getTime();
		try {
			InputStream is = LegendApp.getInstance().getAssets()
					.open("books/chapter_temp.html");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String tempStr = "";
			// readLine drops line breaks, so the template lines are joined with nothing between
			// them into one long line.
			while ((tempStr = br.readLine()) != null) {
				str += tempStr;
			}

			is.close();
			// quoteReplacement makes any $ or \ in the title or content literal text rather than a
			// group reference. Every occurrence of each placeholder is replaced.
			str = str.replaceAll("###title###", Matcher.quoteReplacement(chapterName));
			str = str.replaceAll("###content###", Matcher.quoteReplacement(detailModel.getChapter()
					.getContent()));
			String htmlPath = getHTMLPath(bookid, cid, isBook);
			File htmlFile = new File(htmlPath);
			// The parent folder is everything before the last slash. For example, BOOK_FODLER +
			// "12/345" + DOT_HTML gives BOOK_FODLER + "12". It is created when missing so that
			// FileWriter can open the file.
			File folder = new File(htmlPath.substring(0,
					htmlPath.lastIndexOf("/")));
			if (!folder.exists()) {
				folder.mkdirs();
			}
			BufferedWriter o = new BufferedWriter(new FileWriter(htmlFile));
			o.write(str);
			o.close();

			Book book = new Book();
			// Set the title
			book.getMetadata().addTitle(bookname);
			// Add an Author
			book.getMetadata().addAuthor(new Author(author));
			book.getMetadata().setLanguage("zh");

			InputStream css = LegendApp.getInstance().getAssets()
					.open("books/stylesheet.css");
			book.getResources().add(new Resource(css, "stylesheet.css"));
			css.close();

			// The temporary HTML is read back as the book's only section, with href
			// chapter_<cid>.html and id chapter_<cid>, for example chapter_345 for cid 345.
			InputStream html = new FileInputStream(htmlPath);
			Resource resource1 = new Resource(html, "chapter_" + cid + ".html");
			html.close();
			resource1.setId("chapter_" + cid);
			book.addSection(chapterName, resource1);

			EpubWriter epubWriter = new EpubWriter();

			// Write the Book as Epub
			epubWriter.write(book,
					new FileOutputStream(getEpubPath(bookid, cid, isBook)));

			// Removed only after the EPUB has been written, so each chapter ends up as the single
			// .epub file that isChapterExist looks for.
			htmlFile.delete();

			long endDate = new Date().getTime();
			Logs.v("共用时：" + (endDate - beginDate) + "ms");

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 把章节的内容字符串生成epub文件
	 */
	
	public static boolean ChapterToEpub(JChapterDetailModel detailModel,
			boolean isBook) {
		// Same pipeline as the overload above, but ids and names come from flat model fields. The
		// issue id serves as the folder id, and a fixed author name is used.
		Logs.v("-----chapter----"+detailModel.toString());

		int cid = detailModel.getChapter_id();
		int bookid = detailModel.getIssue_id();
		String chapterName = detailModel.getChapter_name();
		String bookname = detailModel.getIssue_name();
		String author = "传奇中文网";
		String str = "";
		long beginDate = new Date().getTime();
		try {
			InputStream is = LegendApp.getInstance().getAssets()
					.open("books/chapter_temp.html");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String tempStr = "";
			while ((tempStr = br.readLine()) != null) {
				str += tempStr;
			}

			is.close();
			str = str.replaceAll("###title###", Matcher.quoteReplacement(chapterName));
			str = str.replaceAll("###content###", Matcher.quoteReplacement(detailModel.getContent()));
			String htmlPath = getHTMLPath(bookid, cid, isBook);
			File htmlFile = new File(htmlPath);
			File folder = new File(htmlPath.substring(0,
					htmlPath.lastIndexOf("/")));
			if (!folder.exists()) {
				folder.mkdirs();
			}
			BufferedWriter o = new BufferedWriter(new FileWriter(htmlFile));
			o.write(str);
			o.close();

			Book book = new Book();
			// Set the title
			book.getMetadata().addTitle(bookname);
			// Add an Author
			book.getMetadata().addAuthor(new Author(author));
			book.getMetadata().setLanguage("zh");

			InputStream css = LegendApp.getInstance().getAssets()
					.open("books/stylesheet.css");
			book.getResources().add(new Resource(css, "stylesheet.css"));
			css.close();

			InputStream html = new FileInputStream(htmlPath);
			Resource resource1 = new Resource(html, "chapter_" + cid + ".html");
			html.close();
			resource1.setId("chapter_" + cid);
			book.addSection(chapterName, resource1);

			EpubWriter epubWriter = new EpubWriter();

			// Write the Book as Epub
			epubWriter.write(book,
					new FileOutputStream(getEpubPath(bookid, cid, isBook)));

			htmlFile.delete();

			long endDate = new Date().getTime();
			Logs.v("共用时：" + (endDate - beginDate) + "ms");

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}
	

	/*
	 * 调试
	 */
	@SuppressWarnings("unused")
	private void testAddEpub() {

		try {
			AssetManager assetManager = LegendApp.getInstance().getAssets();
			InputStream epubInputStream = new FileInputStream(
					Constant.PROJECT_FODLER + "41.epub");
			Book book = (new EpubReader()).readEpub(epubInputStream);
			// The new section is numbered one past the count of top-level TOC entries, so three
			// entries give chapter_4. The book is then written back over the same file it was read
			// from.
			int chapter = book.getTableOfContents().getTocReferences().size()+1;
			Resource resource = new Resource(assetManager.open("books/chapter_2.html"), "chapter_"+chapter+".html");
			resource.setId("chapter_"+chapter);
			book.addSection("这是章节"+chapter,resource);
			
			EpubWriter epubWriter = new EpubWriter();
			epubWriter.write(book, new FileOutputStream(Constant.PROJECT_FODLER + "41.epub"));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 调试
	 */
	@SuppressWarnings("unused")
	private void revertEpub() {

		try {
			long startTime = System.currentTimeMillis();
			Logs.v("==========startTime========="+startTime);
			AssetManager assetManager = LegendApp.getInstance().getAssets();
			// Create Book from  existing epub
			InputStream epubInputStream = assetManager.open("books/41.epub");
			Book book = (new EpubReader()).readEpub(epubInputStream);
			Book bookNew = new Book();
			// get(0) needs at least one author and one title in the source book; otherwise the
			// exception is logged by the catch below.
			bookNew.getMetadata().addAuthor(book.getMetadata().getAuthors().get(0));
			bookNew.getMetadata().addTitle(book.getMetadata().getTitles().get(0));
			bookNew.setCoverImage(book.getCoverImage());
			TableOfContents tableOfContents = book.getTableOfContents();					
			List<TOCReference> list = tableOfContents.getTocReferences();
			int size = list.size();
			Logs.v("-----size-------"+size);

			// Walks the top-level TOC from last to first, so the new book holds the same sections
			// in reverse order. Nested entries are not added as sections of their own.
			for(int i=size-1;i>=0;i--){
				bookNew.addSection(list.get(i).getTitle(),list.get(i).getResource());				
			}		

			// Write the new book	
			EpubWriter epubWriter = new EpubWriter();
			epubWriter.write(bookNew, new FileOutputStream(Constant.PROJECT_FODLER+"sw_test_22.epub"));
			
			long endTime = System.currentTimeMillis();
			Logs.v("==========endTime========="+endTime);

			Logs.v("========endTime-startTime=========="+(endTime-startTime));
		} catch (Exception e) {
			Logs.v("---------epubWriter.write-----fail-----"+e.toString());

			e.printStackTrace();
		}
	}

	/*
	 * 调试
	 */
	@SuppressWarnings("unused")
	private void testCreateEpub() {

		try {

			Logs.v("---------epubWriter.write------start----");
			// Builds a sample book with a cover, the stylesheet and three asset chapters, and
			// writes it to sw_test.epub, the file testReadEpub reads.
			AssetManager assetManager = LegendApp.getInstance().getAssets();
			// Create new Book
			Book book = new Book();
			// Set the title
			book.getMetadata().addTitle("Epublib test book 1");
			// Add an Author
			book.getMetadata().addAuthor(new Author("Joe", "Tester"));
			// Set cover image

			book.setCoverImage(new Resource(assetManager.open("books/test_cover.png"), "cover.png"));



			book.getResources().add(new Resource(assetManager.open("books/stylesheet.css"), "stylesheet.css"));



			// Add chapters
			book.addSection("Introduction1", new Resource(assetManager.open("books/chapter_1.html"), "chapter_1.html"));
			book.addSection("Second Chapter2", new Resource(assetManager.open("books/chapter_2.html"), "chapter_2.html"));
			book.addSection("Conclusion3", new Resource(assetManager.open("books/chapter_3.html"), "chapter_3.html"));

			// Create EpubWriter
			EpubWriter epubWriter = new EpubWriter();

			// Write the Book as Epub
			epubWriter.write(book, new FileOutputStream(Constant.PROJECT_FODLER+"sw_test.epub"));
			Logs.v("---------epubWriter.write-----finish-----");
		} catch (Exception e) {
			Logs.v("---------epubWriter.write-----fail-----"+e.toString());

			e.printStackTrace();
		}

	}

	/*
	 * 调试
	 */
	@SuppressWarnings("unused")
	private void testReadEpub() {		
		AssetManager assetManager = LegendApp.getInstance().getAssets();
		InputStream epubInputStream = null;

		try {

			epubInputStream = new FileInputStream(Constant.PROJECT_FODLER+"sw_test.epub");


			Book book = (new EpubReader()).readEpub(epubInputStream);

			Logs.v("author(s): " + book.getMetadata().getAuthors());
			Logs.v("title: " + book.getTitle());
			// Starts the recursive TOC dump at depth 0.
			logTableOfContents(book.getTableOfContents().getTocReferences(), 0);

		} catch (IOException e) {
			Logs.v(e.getMessage());
		}

	}

	private void logTableOfContents(List<TOCReference> tocReferences, int depth) {
		// A null list ends the recursion.
		if (tocReferences == null) {
			return;
		}
		// Each entry logs its title, a newline and its resource href, indented by one tab per
		// depth level, then recurses into its children one level deeper.
		for (TOCReference tocReference : tocReferences) {
			StringBuilder tocString = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				tocString.append("\t");
			}
			tocString.append(tocReference.getTitle());
			tocString.append("\n");
			tocString.append(tocReference.getResource().getHref());
			Logs.v(tocString.toString());
			logTableOfContents(tocReference.getChildren(), depth + 1);
		}
	}

	public static String convertStreamToString(InputStream is)
			throws IOException {
		// Decodes as UTF-8 and appends \n after every line, so "a\r\nb" becomes "a\nb\n". The
		// stream is closed even when reading throws, and a null stream gives an empty string.
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public static String getEpubPath(int bookid, int cid, boolean isBook) {
		// Example: bookid 12, cid 345 and isBook true give BOOK_FODLER + "12" + File.separator +
		// "345" + DOT_EPUB; isBook false uses JOURNAL_FOLDER instead. getHTMLPath has the same
		// shape with DOT_HTML, so both files of one chapter share a folder.
		return isBook ? Constant.BOOK_FODLER + bookid + File.separator + cid
				+ Constant.DOT_EPUB : Constant.JOURNAL_FOLDER + bookid + File.separator
				+ cid + Constant.DOT_EPUB;
	}

	public static String getHTMLPath(int bookid, int cid, boolean isBook) {
		return isBook ? Constant.BOOK_FODLER + bookid + File.separator + cid
				+ Constant.DOT_HTML : Constant.JOURNAL_FOLDER + bookid + File.separator
				+ cid + Constant.DOT_HTML;
	}

	public static String getCateJsonPath(int bookid, boolean isBook) {
		// The catalog sits in the same per-book folder as the chapter files, under the name
		// CATE_JSON.
		return isBook ? Constant.BOOK_FODLER + bookid + File.separator
				+ Constant.CATE_JSON : Constant.JOURNAL_FOLDER + bookid
				+ File.separator + Constant.CATE_JSON;
	}

	public static List<CatalogModel> getCateLocalCateList(int bookid,
			boolean isBook) {
		// Returns null when the catalog file is missing or cannot be read, which callers must tell
		// apart from an empty list. The content is parsed as a JSON array of CatalogModel.
		String path = getCateJsonPath(bookid, isBook);
		File file = new File(path);
		if (file.exists()) {
			try {
				String cateStr = convertStreamToString(new FileInputStream(file));
				List<CatalogModel> cateList = JSON.parseArray(cateStr,
						CatalogModel.class);
				return cateList;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	public static List<JCataLogModel> getJCateLocalCateList(int bookid,
			boolean isBook) {
		// Reads the same catalog path as getCateLocalCateList but maps the array items to
		// JCataLogModel.
		String path = getCateJsonPath(bookid, isBook);
		File file = new File(path);
		if (file.exists()) {
			try {
				String cateStr = convertStreamToString(new FileInputStream(file));
				List<JCataLogModel> cateList = JSON.parseArray(cateStr,
						JCataLogModel.class);
				return cateList;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static boolean isChapterExist(int bookid, int cid, boolean isBook) {
		// Reports false whenever external storage is not mounted, even if a file exists at the
		// path.
		if (SDCardUtil.avaiableSDCard()) {
			String path = HtmlUtil.getEpubPath(bookid, cid, isBook);
			File file = new File(path);
			return file.exists();
		}
		return false;
	}
	/**
	 * 获取epub书籍的作者
	 * @param path
	 * @return
	 */
	public static String getBookAuthor(String path){
		// Stays empty for an empty path, a path not ending in DOT_EPUB, a missing file, a book
		// without authors, or any exception, which is swallowed.
		String result = "";
		try{
		if(!TextUtils.isEmpty(path)){
			if(path.endsWith(Constant.DOT_EPUB)){
				File file = new File(path);
				if(file.exists()){
					InputStream epubInputStream = new FileInputStream(path);					
					Book book;
					try {
						// The file stream is closed in finally, even when parsing throws.
						book = (new EpubReader()).readEpub(epubInputStream);
					} finally {
						epubInputStream.close();
					}
					List<Author> aList = book.getMetadata().getAuthors();
					if(aList != null && aList.size()!= 0){
						// Uses the first author only, with first and last name joined without a
						// space: "Joe" and "Tester" give "JoeTester".
						result  = aList.get(0).getFirstname()+aList.get(0).getLastname();					
					}
				}
			
			}
		}
		}catch(Exception e){
			
		}
		return result;
	}
}
