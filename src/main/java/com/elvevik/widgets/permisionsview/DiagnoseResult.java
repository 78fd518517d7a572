/*
 * Carries one diagnosis outcome; of derives the overall state from the sub items and leaves icon
 * and title for the caller to fill.
 */
package com.elvevik.widgets.permisionsview;

import java.util.List;

/**
 * One item's outcome: its state, the icon and title DiagnoseView copies from the item, a
 * description and the sub items that failed.
 */
public class DiagnoseResult {
	public enum DiagnoseState {
		Ok, Error, Warning
	}

	public static class DiagnoseSubItem {
		public DiagnoseState state;
		public String text;

		public DiagnoseSubItem(DiagnoseState state, String text) {
			this.state = state;
			this.text = text;
		}
	}

	public DiagnoseState state;
	public int icon;
	public String title;
	public String desc;
	public List<DiagnoseSubItem> subItems;

	/** Error when any sub item is Error, else Warning when any is Warning, else Ok. */
	public static DiagnoseResult of(String desc, List<DiagnoseSubItem> subItems) {
		DiagnoseResult result = new DiagnoseResult();
		result.state = DiagnoseState.Ok;
		for (DiagnoseSubItem item : subItems) {
			// Warning only replaces Ok, so Error is never downgraded. For example, Warning, Error,
			// Warning gives Error, and an empty list stays Ok.
			if (item.state == DiagnoseState.Error || (item.state == DiagnoseState.Warning && result.state == DiagnoseState.Ok)) {
				result.state = item.state;
			}
		}
		result.desc = desc;
		result.subItems = subItems;
		return result;
	}
}
