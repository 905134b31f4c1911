/*
 * A plain TextView subclass with no added behavior, exposing the two standard constructors.
 */
package com.bmob.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 拖动进度时显示目标时间的文字
 */
public class OutlineTextView extends TextView {

	public OutlineTextView(Context context) {
		super(context);
	}

	public OutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
