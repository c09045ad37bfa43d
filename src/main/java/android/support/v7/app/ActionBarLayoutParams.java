/*
 * Margin layout params that add a public gravity field for an action bar's children. Each
 * constructor sets gravity its own way: the size constructor gives start and center-vertical, the
 * XML constructor reads layout_gravity from the ActionBarLayout styleable, and the copy
 * constructor carries the source's value over.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.welletec.fatappframework.Styleable;

public class ActionBarLayoutParams extends ViewGroup.MarginLayoutParams
{
    public ActionBarLayoutParams(int width, int height)
    {
        super(width, height);
        gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    }

    public ActionBarLayoutParams(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.ActionBarLayout);
        // Falls back to 0 when the attribute is absent, unlike the width/height constructor, which
        // sets a start and center-vertical gravity.
        gravity = array.getInt(Styleable.ActionBarLayout_android_layout_gravity, 0);
        // The TypedArray must be recycled once the value is read, so it is released after the
        // single lookup.
        array.recycle();
    }

    public ActionBarLayoutParams(ActionBarLayoutParams source)
    {
        super(source);
        gravity = source.gravity;
    }

    public ActionBarLayoutParams(ViewGroup.LayoutParams source)
    {
        // A generic LayoutParams carries no gravity, so gravity stays 0 here.
        super(source);
    }

    /**
     * Holds flags combined as with Gravity; 0 means no gravity was given, which is also what the
     * plain LayoutParams constructor leaves.
     */
    public int gravity;
}
