/*
 * Lets a floating action button be dragged inside its parent through its own touch listener, while
 * a touch that barely moves still counts as a click. On press it records the raw screen position
 * and the offset from the view's position to that point. Each move places the view at the finger
 * plus that offset, clamped to the parent. On release, travel of under 10 px on both axes fires
 * performClick.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** 拖動浮動按鈕 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

  private float touchDownRawX;
  private float touchDownRawY;
  private float offsetX;
  private float offsetY;

  public MovableFloatingActionButton(Context context) {
    super(context);
    setupTouchListener();
  }
  public MovableFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupTouchListener();
  }
  public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupTouchListener();
  }

  private void setupTouchListener() {
    setOnTouchListener(this);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:

        // 获取 原本的Y 和 getRawY 的差值
        // 一般情况：getRawY 可能等于 getY + 任务栏（状态栏）的高度
        touchDownRawX = event.getRawX();
        touchDownRawY = event.getRawY();
        // Storing view-minus-finger keeps the grab point under the finger. For example, a view at
        // x 300 touched at raw 350 gives an offset of -50, so a finger at raw 400 puts the view at
        // 350.
        offsetX = v.getX() - touchDownRawX;
        offsetY = v.getY() - touchDownRawY;
        return true;

      case MotionEvent.ACTION_MOVE:
        // 获取View的宽高
        int viewWidth = v.getWidth();
        int viewHeight = v.getHeight();

        // 获取父View的宽高
        View viewParent = (View)v.getParent();
        int parentWidth = viewParent.getWidth();
        int parentHeight = viewParent.getHeight();

        // 计算出XY轴方向上的移动范围
        float moveX = Math.min(parentWidth - viewWidth, Math.max(0, event.getRawX() + offsetX));
        float moveY = Math.min(parentHeight - viewHeight, Math.max(0, event.getRawY() + offsetY));

        // animate()进行动画 setDuration(0)设置运动 时长为0 start()开始
        v.animate().x(moveX).y(moveY).setDuration(0).start();
        return true;

      case MotionEvent.ACTION_UP:
        float upX = event.getRawX();
        float upY = event.getRawY();
        float moveXDistance = upX - touchDownRawX;
        float moveYDistance = upY - touchDownRawY;

        // 设定一个移动范围阈值在10以内
        if (Math.abs(moveXDistance) < 10 && Math.abs(moveYDistance) < 10) {

          // 如果设定了onClick监听就进行执行
          return performClick();
        }
        return true;

    }

    // Any action other than down, move and up falls through to the button's own touch handling.
    return super.onTouchEvent(event);
  }

}
