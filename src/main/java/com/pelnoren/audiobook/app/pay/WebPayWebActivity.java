/*
 * Payment page built on the JS-bridge web activity, wiring in its own presenter and model and
 * leaving the rest of the web behaviour to the base class.
 */
package com.pelnoren.audiobook.app.pay;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnoren.audiobook.app.pay.contract.WebPayContract;
import com.pelnoren.audiobook.app.pay.model.PayWebModel;
import com.pelnoren.audiobook.widget.BaseWebView;

import java.util.Map;

import party.analytics.android.sdk.ITrackSyncProperties;
import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * 网页支付界面
 */
@TrackTitle(title = "选择支付方式")
public final class WebPayWebActivity
        extends AbsJsBridgeWebActivity<WebPayContract.IPresenter, WebPayContract.IModel>
        implements WebPayContract.IView, ITrackSyncProperties
{
    @Override
    protected void onInitFuture()
    {
        // Clears the progress bit that the base class sets by default, so this page runs without
        // it.
        removeFlag(FLAG_CARE_WEB_PROGRESS);
    }

    @Override
    protected WebPayWebPresenter providePresenter()
    {
        return new WebPayWebPresenter();
    }

    @Override
    protected PayWebModel provideModel()
    {
        return new PayWebModel();
    }

    @Override
    protected BaseWebView onProvideWebView(@NonNull View view)
    {
        // Unlike the base version, the WebView is built from the activity itself and without a
        // try/catch, so a failure while creating it is thrown rather than turned into null.
        final BaseWebView baseWebView = new BaseWebView(this);
        baseWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return baseWebView;
    }

    @Nullable
    @Override
    public Map<String, Object> getTrackProperties()
    {
        // Analytics properties come straight from the presenter, so mPresenter must exist when the
        // tracker asks for them.
        return mPresenter.getPartyAnalyticsTrackProperties();
    }
}
