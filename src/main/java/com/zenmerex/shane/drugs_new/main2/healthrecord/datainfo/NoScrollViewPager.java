/*
 * A ViewPager whose swipe paging can be switched off. While noScroll is true, both touch methods
 * return false, so the pager neither intercepts nor handles swipes and pages change only through
 * setCurrentItem. The one-argument setCurrentItem always animates the change.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends androidx.viewpager.widget.ViewPager {

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Starts true, so swiping stays off until setNoScroll(false) is called.
     */
    private boolean noScroll=true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    //复写构造函数
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }

    public void setNoScroll(boolean flag){
        noScroll=flag;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, true);
    }
}
