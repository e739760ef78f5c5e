/*
 * Binds JCataLogModel entries to item_catalog_lay rows in the same way as CatalogAdapter, but
 * takes the text from getName and keys each row by getId. A red suffix is appended whenever
 * isIs_free returns false. The row color comes from whether a file exists at
 * HtmlUtil.getEpubPath(bookid, id, false) and whether that id equals the adapter's cid.
 */
package com.melrivik.legend.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrivik.legend.R;
import com.melrivik.legend.ui.model.JCataLogModel;
import com.melrivik.legend.util.HtmlUtil;

import java.io.File;
import java.util.List;

public class JCatalogAdapter extends BaseAdapter {

    /**
     * This is the list passed to the constructor, kept without copying, so row count and row
     * content follow whatever it holds when the widget asks.
     */
    private List<JCataLogModel> list;
    private Context context;
    private int bookid;
    /**
     * Compared against each entry's getId, so it must use the same id space as JCataLogModel.
     */
    private int cid;
    public JCatalogAdapter(List<JCataLogModel> list, int bookid,int cid ,Context context) {
        this.list = list;
        this.context = context;
        this.bookid = bookid;
        this.cid = cid;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions serve as ids, so these ids shift if entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null convertView means a fresh row is inflated and tagged with a ViewHolder; otherwise
        // the cached TextView is reused from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_catalog_lay,null);
            holder = new ViewHolder();
            holder.m_tv = view.findViewById(R.id.item_catalog_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        JCataLogModel model = list.get(i);
        // The suffix is driven only by the free flag: any entry that is not free gets the red
        // label, and free entries show the plain name.
        if(!model.isIs_free()){
            holder.m_tv.setText(Html.fromHtml(model.getName()+ "<font color='red'>"+ "(收费)"+"</font>" ));
        }else {
            holder.m_tv.setText(model.getName());
        }
        String fileName = HtmlUtil.getEpubPath(bookid, model.getId(), false);
        File file = new File(fileName);
        // All three branches set a color so a reused row never keeps a stale one. With cid 12, an
        // entry with id 12 whose file exists gets top_bar_bg, one with id 3 gets black, and any
        // entry without a file gets gray_text.
        if (file.exists()) {
            if (cid == model.getId()){
                holder.m_tv.setTextColor(context.getResources().getColor(R.color.top_bar_bg));
            }else {
                holder.m_tv.setTextColor(context.getResources().getColor(R.color.black));
            }
        }else{
            holder.m_tv.setTextColor(context.getResources().getColor(R.color.gray_text));
        }

        return view;
    }
    static  class ViewHolder{
        TextView m_tv;
    }
}
