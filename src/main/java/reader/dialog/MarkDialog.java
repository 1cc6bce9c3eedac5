/*
 * Shows the reader's bookmarks in a list dialog. Tapping an entry hands the chosen MarkVo to the
 * reading screen's Handler, and an icon on each row deletes that mark from the database.
 * MarkAdapter keeps the item list given to the constructor by reference, so deletions also shrink
 * the caller's list. Row views are recycled through a ViewHolder whose single DeleteClickListener
 * is re-pointed at the current position on each bind. Text and background colors follow the app
 * skin's night mode.
 */
package reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentebex.dict.ecreader.activity.ReadAvtivity;
import com.rentebex.vo.MarkVo;

import java.util.ArrayList;
import java.util.List;

import app.db.MarkDao;

import app.res.IdRes;
import app.res.LayoutRes;

import settings.ReadSettings;

public class MarkDialog extends Dialog implements
		android.widget.AdapterView.OnItemClickListener {
	private ListView listView;
	private ReadAvtivity reader;
	private LinearLayout container;
	private Handler handler;
	private MarkAdapter adapter;

	/**
	 * The Handler receives the selected mark; a null items list becomes an empty list inside the
	 * adapter.
	 */
	public MarkDialog(ReadAvtivity context, List items, Handler handler) {
		super(context);
		this.reader = context;
		this.handler = handler;
		
		adapter = new MarkAdapter(context, items);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is not cancelable, so the back key is handled explicitly in onKeyUp instead.
		setCancelable(false);
		setTitle("我的书签");
		setContentView(LayoutRes.dialog_mark);
		container = (LinearLayout) findViewById(IdRes.LinearLayout);
		listView = (ListView) findViewById(IdRes.markid);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		container
				.setBackgroundColor(reader.app.getSkin().isNightMode() ? Color.BLACK
						: Color.WHITE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MarkVo item = adapter.getItem(position);

		// The reader side gets message what 1 with the MarkVo stored under the key "MarkVo", and
		// then the dialog closes.
		Message msg = new Message();
		Bundle args = new Bundle();
		args.putSerializable("MarkVo", item);
		msg.setData(args);
		msg.what = 1;
		handler.sendMessage(msg);
		dismiss();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dismiss();
			break;
		}
		// Back closes the dialog, and the event is still passed on to the default key handling.
		return super.onKeyUp(keyCode, event);
	}

	class MarkAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private List items = null;
		private Context context;

		public MarkAdapter(Context c, List items) {
			context = c;
			inflater = LayoutInflater.from(c);
			if (items == null) {
				this.items = new ArrayList();
			} else {
				this.items = items;
			}

		}

		@Override
		public MarkVo getItem(int arg0) {
			return (MarkVo) items.get(arg0);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int arg0) {
			// The item ID is simply the list position.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = inflater
						.inflate(LayoutRes.listview_mark, null);
				viewHolder = new ViewHolder();
				viewHolder.wordText = (TextView) convertView
						.findViewById(IdRes.TextViewText);
				viewHolder.dateText = (TextView) convertView
						.findViewById(IdRes.TextViewDate);
				viewHolder.deleteButton = (ImageView) convertView
						.findViewById(IdRes.ImageViewDel);
				// There is one listener per recycled row. Its position is reset on every bind
				// below, so a reused view deletes the row it currently shows rather than the one
				// it was first created for.
				viewHolder.clickListener = new DeleteClickListener();

				viewHolder.deleteButton.setOnClickListener(viewHolder.clickListener);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.wordText
					.setTextColor(!reader.app.getSkin().isNightMode() ? ReadSettings.dayTextColor
							: ReadSettings.nightTextColor);
			viewHolder.dateText
					.setTextColor(!reader.app.getSkin().isNightMode() ? ReadSettings.dayTextColor
							: ReadSettings.nightTextColor);
			MarkVo markVo = (MarkVo) items.get(position);

			viewHolder.clickListener.setPosition(position);

			// set text
			viewHolder.wordText.setText(markVo.lineText);
			// Only the first 16 characters of markTime are shown.
			viewHolder.dateText.setText(markVo.markTime.substring(0, 16));

			return convertView;
		}

		class ViewHolder {
			TextView wordText;
			TextView dateText;
			ImageView deleteButton;
			DeleteClickListener clickListener;
		}
		
		/**
		 * On click the mark row is deleted by id through MarkDao, then removed from the shared
		 * list at the same index. If that leaves the list empty, a toast is shown and the whole
		 * dialog closes before the adapter is told to redraw.
		 */
		class DeleteClickListener implements View.OnClickListener {
			int position;

			public void setPosition(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View arg0) {
				MarkVo markVo = (MarkVo) items.get(position);

				// A DAO is opened for each click and closed right after the delete.
				MarkDao book2Dao = new MarkDao(context);
				book2Dao.deleteMark(markVo.id);
				book2Dao.close();

				items.remove(position);// 列表移除item

				// 通知数据改变
				if (items.size() <= 0) {
					Toast.makeText(context, "没有书签", Toast.LENGTH_SHORT).show();
					MarkDialog.this.dismiss();
				}
				notifyDataSetChanged();
			}
		};
	}

}
