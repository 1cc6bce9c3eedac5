/*
 * Binds one table-of-contents row: getLayout names the row layout, getView finds its two text
 * views in the row, and showView fills them from the held item, so getView has to run before
 * showView.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import com.rentebex.dict.android.adapter.ItemViewHolder;
import com.rentebex.vo.ChapterVo;

import app.res.IdRes;
import app.res.LayoutRes;

/** A row of the table of contents: the chapter's English and Chinese titles. */
public class ChapterHolder extends ItemViewHolder {
	private TextView titleView;
	private TextView subtitleView;

	@Override
	protected int getLayout() {
		return LayoutRes.listview_chapterinfo;
	}

	@Override
	protected void getView(View convertView) {
		titleView = (TextView) convertView.findViewById(IdRes.TextView01);
		subtitleView = (TextView) convertView.findViewById(IdRes.TextView02);
	}

	@Override
	protected void showView() {
		// The held item has to be a ChapterVo, or this cast throws.
		ChapterVo chapter = (ChapterVo) item;
		titleView.setText(chapter.eTitle);
		subtitleView.setText(chapter.cTitle);
	}
}
