/*
 * Inflates an error layout into this FrameLayout and exposes setters for its description text and
 * its action button. Button clicks are forwarded to an optional retry callback.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;

/**
 * 该部分对应的是错误页面
 */
public class ErrorView extends FrameLayout {
    private BaseTextView introTv;
    private BaseTextView operation_btn;
    private IOnRetryClick iOnRetryClick;

    public ErrorView(Context context) {
        this(context,null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The one- and two-argument constructors both delegate here, so init runs exactly once
     * whichever constructor the framework or code uses.
     */
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with this as the root attaches the layout directly to this view. The casts assume
     * txt_tv and retry are declared as BaseTextView in error_view.
     */
    private void init() {
        //添加view
       View view =  LayoutInflater.from(getContext()).inflate(R.layout.error_view, this);
        //获取说明文字
        introTv  = (BaseTextView) view.findViewById(R.id.txt_tv);
        //获取按钮
        operation_btn  = (BaseTextView)view.findViewById(R.id.retry);
        // The callback field is read at click time rather than captured here, so setOnRetryClick
        // works whether it is called before or after construction. With no callback set, a click
        // does nothing.
        operation_btn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if(null!=iOnRetryClick){
                    iOnRetryClick.onRetryClick();
                }
            }
        });
    }
    public interface IOnRetryClick{
        void onRetryClick();
    }
    public void setOnRetryClick(IOnRetryClick iOnRetryClick){
        this.iOnRetryClick = iOnRetryClick;
    }

    /**
     * Resolves the string resource through the context and delegates to the String overload, so
     * both paths set the button text the same way.
     */
    public void setOperationTxt(int operationStrId){
        setOperationTxt(getContext().getString(operationStrId));
    }
    public void setOperationTxt(String operationStr){
        operation_btn.setText(operationStr);
    }

    public void setIntroTxt(int IntroStrId){
        setIntroTxt(getContext().getString(IntroStrId));
    }
    public void setIntroTxt(String IntroStr){
        introTv.setText(IntroStr);
    }
}
