package android.support.v7.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.welletec.fatappframework.Styleable;

public class b_2 extends ViewGroup.MarginLayoutParams
{
    public b_2(int width, int height)
    {
        super(width, height);
        a = Gravity.START | Gravity.CENTER_VERTICAL;
    }

    public b_2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.ActionBarLayout);
        // Falls back to 0 when the attribute is absent, unlike the width/height constructor, which
        // sets a start and center-vertical gravity.
        a = array.getInt(Styleable.ActionBarLayout_android_layout_gravity, 0);
        // The TypedArray must be recycled once the value is read, so it is released after the
        // single lookup.
        array.recycle();
    }

    public b_2(b_2 source)
    {
        super(source);
        a = source.a;
    }

    public b_2(android.view.ViewGroup.LayoutParams layoutparams)
    {
        // A generic LayoutParams carries no gravity, so a stays 0 here.
        super(layoutparams);
    }

    public int a;
}
