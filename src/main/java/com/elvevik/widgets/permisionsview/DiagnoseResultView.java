/*
 * Shows the finished diagnose results as a list. setData counts results in the Error state and, if
 * there are any, adds a header with a hint and the count in enlarged type, then hands the list to
 * ResultAdapter. The adapter draws each result with its title, icon, a state mark and a
 * description coloured by state. For results that are not Ok, it also lists their sub-items that
 * are themselves not Ok.
 */
package com.elvevik.widgets.permisionsview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huayanglaobindriver.R;
import com.elvevik.widgets.permisionsview.DiagnoseResult.DiagnoseState;
import com.elvevik.widgets.permisionsview.DiagnoseResult.DiagnoseSubItem;

import java.util.List;

public class DiagnoseResultView extends FrameLayout {
	public DiagnoseResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private ListView listView;
	private ResultAdapter adapter;

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_diagnose_result, this);
		listView = findViewById(R.id.view_diagnose_result_list);
	}

	/**
	 * Each call that finds errors adds one more header view to the list.
	 */
	public void setData(List<DiagnoseResult> results) {
		int errorCount = 0;
		for (DiagnoseResult result : results) {
			if (result.state == DiagnoseState.Error) {
				errorCount++;
			}
		}
		if (errorCount > 0) {
			ViewGroup header = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_diagnose_result_header,
					listView, false);
			listView.addHeaderView(header);
			TextView hintView = header.findViewById(R.id.view_diagnose_result_header_hint);
			hintView.setText("请按照建议配置手机");
			// With 3 errors the text is "3项"; the span covers every character but the last, so the
			// number is drawn 2.5 times larger and the trailing character stays at normal size.
			Spannable spannable = new SpannableString(errorCount + "项");
			float textSize = 2.5f;
			spannable.setSpan(new RelativeSizeSpan(textSize), 0, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView errorCountView = header.findViewById(R.id.view_diagnose_result_header_desc);
			errorCountView.setText(spannable);
		}
		adapter = new ResultAdapter(results);
		listView.setAdapter(adapter);
	}

	private static class ResultAdapter extends BaseAdapter {
		private List<DiagnoseResult> items;

		ResultAdapter(List<DiagnoseResult> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once and cached in a ViewHolder tag. Recycled rows reuse
			// the holder, so each value below must be set again on every call to replace what the
			// row showed for its previous result.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_diagnose_result, parent, false);
				holder = new ViewHolder();
				holder.iconView = convertView.findViewById(R.id.item_view_diagnose_result_icon);
				holder.okView = convertView.findViewById(R.id.item_view_diagnose_result_ok);
				holder.titleView = convertView.findViewById(R.id.item_view_diagnose_result_title);
				holder.descView = convertView.findViewById(R.id.item_view_diagnose_result_desc);
				holder.subContainer = convertView.findViewById(R.id.item_view_diagnose_result_sub);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DiagnoseResult result = items.get(position);
			holder.titleView.setText(result.title);
			holder.iconView.setImageResource(result.icon);
			// The state picks the description colour, its text and the mark icon; Ok rows show
			// fixed text instead of result.desc.
			if (result.state == DiagnoseState.Ok) {
				holder.descView.setTextColor(0xFF666666);
				holder.descView.setText("无异常");
				holder.okView.setImageResource(R.drawable.ok);
			} else if (result.state == DiagnoseState.Error) {
				holder.descView.setTextColor(0xFFEC5757);
				holder.descView.setText(result.desc);
				holder.okView.setImageResource(R.drawable.error);
			} else if (result.state == DiagnoseState.Warning) {
				holder.descView.setTextColor(0xFF666666);
				holder.descView.setText(result.desc);
				holder.okView.setImageResource(R.drawable.warning);
			}
			// Sub-items appear only for non-Ok results that have at least one. The container is
			// emptied first because a recycled row still holds views for its old result, and it
			// stays visible but empty if every sub-item is Ok.
			if (result.state != DiagnoseState.Ok && result.subItems != null && result.subItems.size() > 0) {
				holder.subContainer.setVisibility(View.VISIBLE);
				holder.subContainer.removeAllViews();
				for (DiagnoseSubItem subItem : result.subItems) {
					if (subItem.state == DiagnoseState.Ok) {
						continue;
					}
					ViewGroup subItemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_diagnose_result_sub,
							holder.subContainer, false);
					TextView textView = subItemView.findViewById(R.id.item_view_diagnose_result_sub_desc);
					textView.setText(subItem.text);
					holder.subContainer.addView(subItemView);
				}
			} else {
				// Ok results and results without sub-items hide the container, so a recycled row
				// does not show stale sub-items.
				holder.subContainer.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds one row's child views, found once when the row is inflated.
		 */
		private static class ViewHolder {
			ImageView iconView;
			ImageView okView;
			TextView titleView;
			TextView descView;
			ViewGroup subContainer;
		}
	}
}
