package com.norveto.pengyun_domybox.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class FocusEditText extends AppCompatEditText
{
	public FocusEditText(Context paramContext)
	{
		super(paramContext);
	}

	public FocusEditText(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	public boolean isFocused()
	{
		return true;
	}
}
