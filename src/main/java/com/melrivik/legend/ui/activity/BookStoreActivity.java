/*
 * Activity listing favourite books and journals in one ListView backed by StoreAdapter. On every
 * resume it reloads both kinds from the local database, most recently opened first. The refresh
 * button asks the server for all favourites, and onSuccess saves each reply row and appends those
 * not already listed. Adapter positions run over the books first, then the journals offset by
 * bList.size(), and deleteFav and resetView both rely on that split. Deleting an entry whose
 * server id is 0 happens locally at once; any other deletion waits for the server's success reply,
 * which calls resetView with the stored deleteBookPosition.
 */
package com.melrivik.legend.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.melrivik.legend.R;
import com.melrivik.legend.api.LUrl;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.adapter.StoreAdapter;
import com.melrivik.legend.ui.base.BaseFragmentActivity;
import com.melrivik.legend.ui.model.FavJournalModel;
import com.melrivik.legend.ui.model.FavoriteModel;
import com.melrivik.legend.util.AndroidUtils;
import com.melrivik.legend.util.Logs;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookStoreActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private ListView listView;
    /**
     * Both lists are replaced by the database query results in initView, and these are the lists
     * handed to StoreAdapter.
     */
    private List<FavoriteModel> bList = new ArrayList<FavoriteModel>();
    private List<FavJournalModel> jList = new ArrayList<FavJournalModel>();
    private StoreAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store_lay);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs initView on each resume, not just once, so the lists reflect database changes made
        // while the activity was not in front.
        super.onResume();
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.book_store_xlist);
        queryFavBooks();
        queryFavJournal();
        // With both lists empty no adapter is set, so adapter may stay null; onSuccess checks for
        // that and creates one when data arrives.
        if ((bList != null && bList.size() != 0)
                || (jList != null && jList.size() != 0)) {
            adapter = new StoreAdapter(bList, jList, context, this);
            listView.setAdapter(adapter);
        }
        findViewById(R.id.book_store_back).setOnClickListener(this);
        findViewById(R.id.book_store_refresh).setOnClickListener(this);

    }

    private void queryFavBooks() {
        try {
            // Descending open_time puts the most recently opened book first; on SQLException bList
            // keeps its previous contents.
            Dao<FavoriteModel, String> favouriteDao = LegendApp
                    .getDataHelper(context).getFavouriteDao();
            bList = favouriteDao.query(favouriteDao.queryBuilder()
                    .orderBy("open_time", false).prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void queryFavJournal() {
        try {
            // Same ordering as the books; on failure jList is left unchanged.
            Dao<FavJournalModel, String> favJournalDao = LegendApp
                    .getDataHelper(context).getFavJournalDao();
            jList = favJournalDao.query(favJournalDao.queryBuilder()
                    .orderBy("open_time", false).prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_store_refresh:
                // Both sync requests go out together; their replies are handled in onSuccess, one
                // case for books and one for journals.
                httpClient.queryShelfAllAPI();
                httpClient.journalFavoriteAllQueryAPI();
                break;
            case R.id.book_store_back:
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;

            default:
                break;
        }

    }

    /**
     * Position awaiting server confirmation of a delete; it is -1 until deleteFav sets it, and a
     * newer deleteFav call overwrites it.
     */
    private int deleteBookPosition = -1;

    /**
     * Removes the item at a combined adapter position from its list and from the database, then
     * refreshes the view.
     */
    public void resetView(int position) {
        if (position < bList.size()) {
            FavoriteModel favoriteModel = bList.get(position);
            bList.remove(position);
            try {
                LegendApp.getDataHelper(context).getFavouriteDao()
                        .delete(favoriteModel);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Once the list is empty, a new adapter is installed instead of notifying the old one.
            if (bList.size() != 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new StoreAdapter(bList, jList, context, this);
                listView.setAdapter(adapter);
            }
        } else {
            // Journal positions follow the books: with 3 books, position 4 gives pos 1, the second
            // journal.
            int pos = position - bList.size();
            FavJournalModel favoriteModel = jList.get(pos);
            jList.remove(pos);
            try {
                LegendApp.getDataHelper(context).getFavJournalDao()
                        .delete(favoriteModel);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (jList.size() != 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new StoreAdapter(bList, jList, context, this);
                listView.setAdapter(adapter);
            }
        }
    }

    public void deleteFav(int position) {
        this.deleteBookPosition = position;
        Logs.v("--------position----" + position);
        // With a fav_id of 0 no server call is made and the entry is removed at once; otherwise
        // the id is sent in brackets, for example [42], and removal waits for the reply.
        if (position < bList.size()) {
            int favID = bList.get(position).getFav_id();
            if (favID == 0) {
                resetView(position);
            } else {
                httpClient.favoriteBookDeleteAPI("[" + bList.get(position).getFav_id() + "]");
            }
        } else {
            int pos = position - bList.size();
            // Journals use fid the same way books use fav_id.
            int favID = jList.get(pos).getFid();
            if (favID == 0) {
                resetView(position);
            } else {
                httpClient.journalDeleteAPI("[" + jList.get(pos).getFid() + "]");
            }
        }
    }

    @Override
    public void onSuccess(int flag, JSONObject data) {
        switch (flag) {
            case LUrl.QUERY_SHELF_ALL_FLAG:// 同步收藏的所有书籍
                // Code 0 is success, 50001 prompts the user to log in to sync the shelf, and any
                // other code shows the server's msg.
                if (data.optInt("code") == 0) {
                    List<FavoriteModel> fList = JSON.parseArray(
                            data.optString("data"), FavoriteModel.class);
                    // createOrUpdate inserts or overwrites each row by its id, so repeated
                    // refreshes do not duplicate database rows; a failure on one row is printed
                    // and the loop continues.
                    for (int i = 0; i < fList.size(); i++) {
                        try {
                            LegendApp.getDataHelper(context)
                                    .getFavouriteDao()
                                    .createOrUpdate(fList.get(i));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    // The reply is merged into the in-memory list as well, since the list shown
                    // was read from the database before this reply arrived.
                    addListToFavoriteModels(fList);
                    if (adapter == null) {
                        adapter = new StoreAdapter(bList, jList, context, this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (data.optInt("code") == 50001) {
                    AndroidUtils.toast(context, "登录后可同步书架!");
                } else {
                    AndroidUtils.toast(context, data.optString("msg"));
                }
                break;
            // Both delete flags share one path because resetView tells books from journals by the
            // stored position.
            case LUrl.FAVORITE_BOOK_DELETE_FLAG:
            case LUrl.JOURNAL_DELETE_FAVOURATE_FLAG:// 删除收藏
                if (data.optInt("code") == 0) {
                    resetView(deleteBookPosition);
                } else {
                    AndroidUtils.toast(context, data.optString("msg"));
                }
                break;
            case LUrl.JOURNAL_GET_FAVOURATE_FLAG:// 同步收藏的所有期刊
                if (data.optInt("code") == 0) {
                    List<FavJournalModel> fList = JSON.parseArray(
                            data.optString("data"), FavJournalModel.class);
                    for (int i = 0; i < fList.size(); i++) {
                        try {
                            LegendApp.getDataHelper(context)
                                    .getFavJournalDao()
                                    .createOrUpdate(fList.get(i));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    // Same merge as for books, keyed by issue_id.
                    addListToJournalModels(fList);
                    if (adapter == null) {
                        adapter = new StoreAdapter(bList, jList, context, this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (data.optInt("code") == 50001) {
                    AndroidUtils.toast(context, "登录后可同步书架!");
                } else {
                    AndroidUtils.toast(context, data.optString("msg"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends each incoming book whose book_id matches no entry in bList and leaves existing
     * entries in place; for example, with bList ids 1 and 2 and incoming 2 and 5, only 5 is
     * appended, after the local entries.
     */
    private void addListToFavoriteModels(List<FavoriteModel> list) {
        for (int i = 0; i < list.size(); i++) {
            boolean notContain = true;
            for (int j = 0; j < bList.size(); j++) {
                if (list.get(i).getBook_id() == bList.get(j).getBook_id()) {
                    notContain = false;
                    break;
                }
            }
            if (notContain) {
                bList.add(list.get(i));
            }
        }
    }

    /**
     * Same merge for journals, compared by issue_id.
     */
    private void addListToJournalModels(List<FavJournalModel> list) {
        for (int i = 0; i < list.size(); i++) {
            boolean notContain = true;
            for (int j = 0; j < jList.size(); j++) {
                if (list.get(i).getIssue_id() == jList.get(j).getIssue_id()) {
                    notContain = false;
                    break;
                }
            }
            if (notContain) {
                jList.add(list.get(i));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the activity with the same slide animation as the back button;
        // returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
            BookStoreActivity.this.finish();
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
