/*
 * Shared constants: a host, a JSON date pattern, file extensions, preference and key names, and
 * storage folder paths under the SD card root.
 */
package com.melrivik.legend.context;

import com.melrivik.legend.util.SDCardUtil;

import java.io.File;

public class Constant {
    public static final String HOST = "https://www.bookshelf.example";
    public static final String JSON_STANDARD_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DOT_HTML = ".html";
    public static final String DOT_EPUB = ".epub";
    public static final String SHAREDPREFERENCES_NAME = "legend";
    public static final String CATE_JSON = "cate.json";
    public static final String SESSION_ID = "session_id";
    public static final String IS_FIRST_IN = "IS_FIRST_IN";
    public static final String VERSION_CODE = "versionCode";
    public static final String VERSION_NAME = "versionName";
    /**
     * Computed once when the class loads. Each folder path ends with a separator so a file name
     * can be appended directly; for example, a root of /sdcard gives /sdcard/legend/book/.
     */
    public static final String PROJECT_FODLER = SDCardUtil.getSDCardRootPath()
            + File.separator + "legend" + File.separator;
    public static final String BOOK_FODLER = PROJECT_FODLER + "book"
            + File.separator;
    public static final String JOURNAL_FOLDER = PROJECT_FODLER + "journal"
            + File.separator;
}
