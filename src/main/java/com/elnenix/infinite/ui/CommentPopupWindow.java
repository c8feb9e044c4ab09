/*
 * A full-width, content-height popup that wraps the given view, takes focus, animates with the
 * AnimBottom style over a half-transparent dark background and resizes for the soft keyboard. A
 * touch listener on that view dismisses the popup when a press lands above the top of its
 * news_comment_dialog child, so tapping the dimmed area closes it.
 */
package com.elnenix.infinite.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnenix.infinite.R;

public class CommentPopupWindow extends PopupWindow{
	public CommentPopupWindow(Context context) {
		
	}
	 
    public CommentPopupWindow(Context context,View mMenuView){
        super(context);
        //设置PopupWindow的View
        this.setContentView(mMenuView);
        //设置弹出窗体的尺寸
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw=new ColorDrawable(0x80000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //设置PopupWindow 输入法模式
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener(){
        
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The child's top is compared with the touch y reported for mMenuView; a press at
                // y 50 with the dialog top at 300 closes the popup, while a press at y 400 does
                // nothing.
                int height=mMenuView.findViewById(R.id.news_comment_dialog).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    if(y<height){
                        dismiss();
                    }
                }               
                // Returning true consumes every touch, inside the dialog area or not, so
                // mMenuView's own onTouchEvent does not see them.
                return true;
            }
        });
 
    }
}
