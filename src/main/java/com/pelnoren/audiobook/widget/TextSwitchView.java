/*
 * Cycles a TextSwitcher through an array of strings, sliding each new line up with the push
 * animations. setTextStillTime starts a java.util.Timer whose task only posts message 1 to a
 * main-looper Handler, so the index step and setText run on the UI thread, never on the timer
 * thread. index starts at -1, so the first tick shows resources[0]. stopTextW cancels the timer
 * after one last step, and only another setTextStillTime call restarts the cycle.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelnoren.audiobook.R;

import java.util.Timer;
import java.util.TimerTask;

public class TextSwitchView extends TextSwitcher implements ViewSwitcher.ViewFactory{

    private Timer timer;
    private int index=-1;

    private final Handler mHandler=new Handler(Looper.getMainLooper(), new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==1){
                // next wraps to 0 after the last entry, so with three strings index runs 0, 1, 2,
                // 0, 1 and so on.
                index=next();
                updateText();
            }
            return true;
        }
    });

    public TextSwitchView(Context context) {
        super(context);
        init(getContext());
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(getContext());
    }

    private void init(Context context) {
        if(timer==null){
            timer=new Timer();
        }
        setFactory(this);
        //动画效果
        Animation animIn = AnimationUtils.loadAnimation(context,
                R.anim.push_up_in);
        Animation animOut = AnimationUtils.loadAnimation(context,
                R.anim.push_up_out);
        setInAnimation(animIn);
        setOutAnimation(animOut);
    }

    private String[] resources={""};

    public void setResources(String[] resources){
        this.resources=resources;
    }

    public void setTextStillTime(long time){
        if(timer!=null){
            // A cancelled Timer can never be scheduled again, so each call replaces it with a
            // fresh one and the old cycle stops.
            timer.cancel();
        }
        timer=new Timer();
        // The first tick comes after 1 ms and then one every time ms; Timer throws
        // IllegalArgumentException for a time of zero or less.
        timer.scheduleAtFixedRate(new MyTask(), 1, time);
    }

    public void stopTextW(boolean isRoll){
        if(timer!=null && isRoll){
            timer.cancel();
            index=next();
            updateText();
        }
    }


    /**
     * For an empty array resources.length-1 is -1, so ret becomes 0, and updateText then shows
     * nothing because 0 is not below 0.
     */
    private int next() {
        int ret= index+1;
        if(ret>resources.length-1){
            ret=0;
        }
        return ret;
    }

    private void updateText() {
        // Guards against an index left over from a longer array passed earlier to setResources.
        if(index<resources.length){
            setText(resources[index]);
        }
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setTextSize(12);
        t.setTextColor(Color.WHITE);
        t.setSingleLine();
        t.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        t.setLayoutParams(params);
        return t;
    }



    private  class MyTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }

}
