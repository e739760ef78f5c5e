/*
 * Shows the reader's menu as a full-width dialog at the bottom of the screen, holding a grid of
 * action items and a separate comment button. addMenuItem builds the items with labels from the
 * reader's menu resources and a numeric action code for each, and MenuAdapter renders them.
 * onItemClick switches on that code to run a reader action or open an activity. The day/night item
 * gets its label from the current color profile and relabels itself after each tap.
 */
package com.melrivik.legend.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.melrivik.legend.R;
import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.ui.activity.CatalogActivity;
import com.melrivik.legend.ui.activity.CommentActivity;
import com.melrivik.legend.ui.adapter.MenuAdapter;
import com.melrivik.legend.ui.model.MenuItem;
import com.melrivik.legend.util.Logs;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.resources.ZLResource;

/**
 * 自定义菜单Dialog
 * 
 */
public class MyMenuDialog extends Dialog implements AdapterView.OnItemClickListener{
	
	private Context context;

	/**
	 * Unlike the other constructors, this one uses the platform's default dialog theme rather than
	 * myDialog.
	 */
	public MyMenuDialog(Context context) {
		super(context);
		this.setCancelable(true);
		setCustomView();
	}
	public MyMenuDialog(Context context, boolean flag) {
		super(context, R.style.myDialog);
		this.setCancelable(flag);
		setCustomView();
	}
	
	public MyMenuDialog(Context context, int theme){
		super(context, R.style.myDialog);
		setCustomView();
	}
	
	private void setCustomView(){
		// The context is taken from the dialog itself, not from the constructor argument, and is
		// used both to inflate the layout and to start activities.
		context = getContext();
		View mView = LayoutInflater.from(context).inflate(R.layout.pop_menu, null);
		GridView gv=(GridView) mView.findViewById(R.id.gv);
		gv.setAdapter(new MenuAdapter(addMenuItem(), context));
		gv.setOnItemClickListener(this);

		mView.findViewById(R.id.pop_comment_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the comment screen for the book currently open in the reader, the same as
				// item code 8 in onItemClick.
				Intent intent = new Intent(context,CommentActivity.class);
				intent.putExtra("bookid", FBReader.current_bookid);
				intent.putExtra("isbook", FBReader.current_is_Book);
				context.startActivity(intent);
				MyMenuDialog.this.dismiss();
			}
		});
		super.setContentView(mView);
	}
	
	/**
	 * The third MenuItem argument is the action code that onItemClick reads as ation: 6 is the
	 * table of contents, 3 is day/night, 1 is preferences, 4 and 5 change the font size, and 8 is
	 * comments.
	 */
	private List<MenuItem> addMenuItem() {
		List<MenuItem> data = new ArrayList<MenuItem>();
		data.add(new MenuItem(R.drawable.icon_item_directory, ZLResource.resource("menu").getResource("toc").getValue(),6));
		// While the defaultLight profile is active, the item offers night mode; otherwise it
		// offers day mode, so the label names the mode that a tap switches to.
		if("defaultLight".equals(((FBReaderApp)FBReaderApp.Instance()).ViewOptions.getColorProfile().Name)){
			data.add(new MenuItem(R.drawable.icon_item_bright, ZLResource.resource("menu").getResource("night").getValue(),3));
		}else {
			data.add(new MenuItem(R.drawable.icon_item_bright, ZLResource.resource("menu").getResource("day").getValue(),3));
		}
		data.add(new MenuItem(R.drawable.icon_item_more, ZLResource.resource("menu").getResource("preferences").getValue(),1));
		data.add(new MenuItem(R.drawable.icon_btn_font_big, ZLResource.resource("menu").getResource("increaseFont").getValue(),4));
		data.add(new MenuItem(R.drawable.icon_btn_font_small, ZLResource.resource("menu").getResource("decreaseFont").getValue(),5));
		data.add(new MenuItem(R.drawable.icon_comment, "评论",8));

		return data;
	}
	
	@Override
	public void show() {
		super.show();
		// These changes are applied after super.show(). The window is pinned to the bottom and its
		// width set to the first entry of LegendApp's screen size.
		int[] screenSize = LegendApp.getInstance().getScreenSize();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setGravity(Gravity.BOTTOM);
		if(params != null){
			params.width = screenSize[0];
			getWindow().setAttributes(params);
		}
	}
	
	@Override
	public void setContentView(final View view) {
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FBReaderApp fbreaderApp = (FBReaderApp)FBReaderApp.Instance();
		MenuItem menuItem = (MenuItem)parent.getAdapter().getItem(position);
		switch (menuItem.ation) {
		case 2:
			dismiss();
			fbreaderApp.runAction("navigate");
			break;
		case 7:
			fbreaderApp.runAction("bookmarks");
			break;
		// Toggles the profile and flips the label. For example, under defaultLight a tap runs
		// night and the item then reads the day label. Both the model text and the visible cell's
		// m_tv are updated, so the grid need not be rebuilt, and the dialog stays open.
		case 3:
			if("defaultLight".equals(fbreaderApp.ViewOptions.getColorProfile().Name)){
				fbreaderApp.runAction("night");
				menuItem.text=ZLResource.resource("menu").getResource("day").getValue();
				TextView textView = (TextView)view.findViewById(R.id.m_tv);
				textView.setText(menuItem.text);
			}else {
				fbreaderApp.runAction("day");
				menuItem.text=ZLResource.resource("menu").getResource("night").getValue();
				TextView textView = (TextView)view.findViewById(R.id.m_tv);
				textView.setText(menuItem.text);
			}
			break;
		// The font-size items leave the dialog open, so repeated taps keep growing or shrinking
		// the text.
		case 4:
			fbreaderApp.runAction("increaseFont");
			break;
		case 5:
			fbreaderApp.runAction("decreaseFont");
			break;
		// Items that open another screen dismiss the menu first.
		case 1:
			dismiss();
			fbreaderApp.runAction("preferences");
			break;
		case 6:
			dismiss();
			Logs.v("============MenuItem.ATION_TOC==========");
			context.startActivity(new Intent(context,CatalogActivity.class));
			break;
		case 8:
			Intent intent = new Intent(context,CommentActivity.class);
			intent.putExtra("bookid", FBReader.current_bookid);
			intent.putExtra("isbook", FBReader.current_is_Book);
			context.startActivity(intent);
			MyMenuDialog.this.dismiss();
			break;
		default:
			break;
		}
		
	}
	
	
}
