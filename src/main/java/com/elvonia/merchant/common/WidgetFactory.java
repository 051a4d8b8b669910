/*
 * Inflates title bar TextViews from fixed layouts and sets the text only when it is non-empty, so
 * the layout's own text stays otherwise.
 */
package com.elvonia.merchant.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elvonia.merchant.R;

/**
 * 生成一些固定样式的View，如标题栏按钮
 *
 */
public class WidgetFactory {
	/**
	 * 生成一个title专用的纯文本按钮，可用于右上角或右下角的按钮
	 */
	public static TextView createTitleText(Context context, String text) {
		TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.titlebar_right_text, null, false);
		if(!TextUtils.isEmpty(text)){
			textView.setText(text);
		}
		return textView;
	}
	/**
	 * Same steps as createTitleText, using the my_titlebar_right_text layout.
	 */
	public static TextView createMyTitleText(Context context, String text) {
		TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.my_titlebar_right_text, null, false);
		if(!TextUtils.isEmpty(text)){
			textView.setText(text);
		}
		return textView;
	}
}
