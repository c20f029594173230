/*
 * Plays a shrink-and-move animation of a view from one screen position toward another, on a
 * transparent overlay added to the activity's window decor view. startAnim creates the overlay on
 * first use and keeps it in animLayout. It places the view there at the start coordinates as
 * margins, then runs a scale and a translate together. When the set ends, the listener posts
 * removal of every child of the overlay. The context must be an Activity, because the overlay is
 * built from its window.
 */
package com.gx.doudou.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 添加到徽章动画
 */
public class AnimAddOrder
{
    private Context    context;
    /** 动画层 */
    private ViewGroup  animLayout;
    /**
     * Length in milliseconds shared by the scale and the translate, so both finish together.
     */
    private long           duration  = 600;

    public AnimAddOrder(Context context)
    {
        this.context = context;
    }

    /**
     * 将控件添加到动画层
     * @param parent
     * @param view
     * @param location
     */
    private void addViewToAnimLayout(final ViewGroup parent, final View view, final int[] location)
    {
        // location is an {x, y} pair. Margins place the view because the overlay is a
        // LinearLayout, which honours LinearLayout.LayoutParams margins.
        int x = location[0];
        int y = location[1];
        parent.addView(view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 创建动画层
     * @return
     */
    private ViewGroup createAnimLayout()
    {
        // The cast fails with ClassCastException unless the constructor was given an Activity.
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        // The overlay fills the decor view and is added as its last child, so it draws above the
        // existing content.
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 
     * @param view         开始动画View
     * @param startLocation 开始位置的XoY坐标
     * @param endLocation 结束位置的XoY坐标
     */
    public void startAnim(final View view, final int[] startLocation, final int[] endLocation)
    {
        // The overlay is built once per instance and reused, so later calls add their views to the
        // same layer.
        if (null == animLayout)
        {
            animLayout = createAnimLayout();
        }
        
        //添加view到动画层
        addViewToAnimLayout(animLayout, view, startLocation);

        //计算平移的坐标
        int endX = 0 + endLocation[0] - startLocation[0];
        // The translation is the offset from start to end. For example, start {100, 400} and end
        // {300, 50} give endX 200 and endY -350.
        int endY = endLocation[1] - startLocation[1];

        // Shrinks both axes from full size to 10%, pivoting at 10% of the view's own width and
        // height, near its top-left corner.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.1f);
        scale.setDuration(duration);
        scale.setFillAfter(false);
        //平移动画
        
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, endX, 0.0f, endY);
        translateAnimation.setDuration(duration);
        
        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(scale);
        set.addAnimation(translateAnimation);
        view.startAnimation(set);
        // The set runs on later draw passes, so a listener attached right after startAnimation
        // still receives the end callback.
        set.setAnimationListener(new AnimListener(animLayout));
    }

    /**
     * Holds the overlay that the end callback empties.
     */
    class AnimListener implements Animation.AnimationListener
    {
        private ViewGroup viewGroup;

        public AnimListener(ViewGroup viewGroup)
        {
            this.viewGroup = viewGroup;
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // 回收动画层
            // The end is reported while the overlay draws its children, so they are removed after that draw.
            viewGroup.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only the children are removed. The overlay stays in the decor view and is
                    // reused by the next startAnim call.
                    viewGroup.removeAllViews();
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
            
            
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
          
            
        }
    }

}
