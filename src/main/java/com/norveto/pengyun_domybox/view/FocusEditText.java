/*
 * An edit text whose isFocused always returns true, regardless of which view really holds focus.
 */
package com.norveto.pengyun_domybox.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class FocusEditText extends AppCompatEditText
{
	public FocusEditText(Context context)
	{
		super(context);
	}

	public FocusEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean isFocused()
	{
		return true;
	}
}
