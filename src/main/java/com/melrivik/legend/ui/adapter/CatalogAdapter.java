/*
 * Binds a list of CatalogModel entries to rows built from item_catalog_lay, each showing one
 * TextView. The row text is the entry title, with a red "(VIP)" suffix added through Html.fromHtml
 * when the fee type is FEE_TYPE_VIP. The text color depends on two things: whether a file exists
 * at the path HtmlUtil.getEpubPath gives for bookid and the entry's cid, and whether that cid
 * equals the adapter's cid.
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
import com.melrivik.legend.ui.model.CatalogModel;
import com.melrivik.legend.util.HtmlUtil;

import java.io.File;
import java.util.List;

public class CatalogAdapter extends BaseAdapter {

    /**
     * Rows are drawn from this list on every getCount and getView call, and the constructor does
     * not copy it.
     */
    private List<CatalogModel> list;
    private Context context;
    /**
     * bookid is used only to build the file path checked for each row; cid picks which row gets
     * the highlight color.
     */
    private int bookid;
    private int cid;
    public CatalogAdapter(List<CatalogModel> list, int bookid,int cid ,Context context) {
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
        // The position is used as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // When no recycled row is passed in, a new one is inflated and its TextView is cached in a
        // ViewHolder tag, so recycled rows can skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_catalog_lay,null);
            holder = new ViewHolder();
            holder.m_tv = view.findViewById(R.id.item_catalog_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CatalogModel model = list.get(i);
        if(model.getFee_type() == CatalogModel.FEE_TYPE_VIP){
            holder.m_tv.setText(Html.fromHtml(model.getTitle()+ "<font color='red'>"+ "(VIP)"+"</font>" ));
        }else {
            holder.m_tv.setText(model.getTitle());
        }
        String fileName = HtmlUtil.getEpubPath(bookid, model.getCid(), true);
        File file = new File(fileName);
        // A color is set on every branch because a recycled row keeps the previous entry's color.
        // With cid 5, an entry whose file exists and whose cid is 5 gets top_bar_bg, one with cid
        // 6 gets black, and an entry with no file gets gray_text even when its cid is 5.
        if (file.exists()) {
            if (cid == model.getCid()){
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
