package com.selnevik.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that remembers the page object of each position, so the hub screen can find the
 * view of a page by its position (findViewFromObject).
 */
public class JazzyViewPager extends ViewPager {

    /** How pages move while swiping. Standard is the plain ViewPager slide. */
    public enum TransitionEffect {
        Standard
    }

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    /** Called by the adapter's instantiateItem for the object it returns. */
    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(Integer.valueOf(position), obj);
    }

    /**
     * The child view that holds the page of this position (the page itself, or the container
     * wrapping it), or null when that page is not attached.
     */
    public View findViewFromObject(int position) {
        Object obj = mObjs.get(Integer.valueOf(position));
        if (obj == null || getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter().isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }
}
