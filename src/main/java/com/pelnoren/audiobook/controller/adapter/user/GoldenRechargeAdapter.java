/*
 * Shows the gold-coin recharge packages a user can buy, and hands the chosen PayInfo to a callback
 * when its recharge button is tapped. Prices are formatted through PriceUtil using a currency
 * value fixed at construction. The original price is shown only when it differs from the current
 * amount. Each bind stores the item as a tag on the recharge button, and one shared click listener
 * reads it back, so the callback gets the item without any position lookup.
 */
package com.pelnoren.audiobook.controller.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.PriceUtil;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.widget.textview.MyElideTextView;

import java.util.ArrayList;
import java.util.List;

public class GoldenRechargeAdapter extends RecyclerView.Adapter<GoldenRechargeAdapter.ViewHolder> {

    /**
     * Receives recharge taps, with the PayInfo tagged on the tapped button.
     */
    public interface IGoldenRechargeAdapter {
        void onClickPay(PayInfo info);
    }

    private final List<PayInfo> mData;
    private final LayoutInflater mLayoutInflater;
    private final IGoldenRechargeAdapter mCallback;
    /**
     * Passed unchanged to PriceUtil for every row and fixed for the adapter's lifetime.
     */
    private final int mCurrency;

    public GoldenRechargeAdapter(Context mContext, IGoldenRechargeAdapter listener, int mCurrency) {
        mLayoutInflater = LayoutInflater.from(mContext);
        mData = new ArrayList<>();
        this.mCallback = listener;
        this.mCurrency = mCurrency;
    }

    public int getCurrency() {
        return mCurrency;
    }

    /**
     * Notifies only when something changed: either a non-empty list was cleared or items were
     * added. Giving an empty list to an already empty adapter triggers no refresh.
     */
    public void setData(List<PayInfo> list) {
        boolean isChange = false;
        if(mData.size() > 0) {
            isChange = true;
            mData.clear();
        }
        if(!CollectionUtils.isEmpty(list)) {
            isChange = true;
            mData.addAll(list);
        }
        if(isChange) {
            notifyDataSetChanged();
        }
    }

    private PayInfo getItemInfo(int position) {
        // Returns null for positions at or past the size, and bind treats null as nothing to show.
        if(position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.golden_recharge_activity_item, parent, false);
        // mClickListener is a field declared further down. It is already set here because field
        // initializers finish during construction, before the adapter creates any holder.
        return new ViewHolder(view, mClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getItemInfo(position), mCurrency);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final BaseTextView tvGoldenValue;
        private final BaseTextView tvMoney;
        private final MyElideTextView tvMoneyOriginal;
        private final BaseTextView tvRecharge;

        ViewHolder(View view, OnBaseClickListener listener) {
            super(view);
            tvGoldenValue = view.findViewById(R.id.tvGoldenValue);
            tvMoney = view.findViewById(R.id.tvMoney);
            tvMoneyOriginal = view.findViewById(R.id.tvMoneyOriginal);
            tvRecharge = view.findViewById(R.id.tvRecharge);

            // 英文版适配
            tvRecharge.setTextSize(AppConfig.isEnglishVersion() ? 13f : 14f);
            // Only the recharge button takes clicks, not the whole row.
            tvRecharge.setOnClickListener(listener);
        }

        public void bind(PayInfo info, int currency) {
            // A null item returns before any view is touched.
            if(info == null) {
                return;
            }
            tvGoldenValue.setText(info.getName());
            tvMoney.setText(PriceUtil.getPrice(tvMoney.getContext(), currency ,info.getAmount()));
            tvMoneyOriginal.setText(PriceUtil.getOriginalPrice(tvMoneyOriginal.getContext(), currency ,info.getOriginalAmount()));
            // Equal amounts mean there is no separate original price to show, so that view is
            // hidden. For example, amount 500 with original 600 shows both prices.
            tvMoneyOriginal.setVisibility(info.getAmount() == info.getOriginalAmount()? View.GONE : View.VISIBLE);
            tvRecharge.setTag(R.id.tag_0, info);
        }
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if(v == null) {
                return;
            }
            // Dispatches on the view id. Only the recharge button is handled, and other ids fall
            // through with no effect.
            switch (v.getId()) {
                case R.id.tvRecharge:
                    if(mCallback != null) {
                        Object obj = v.getTag(R.id.tag_0);
                        // The type check drops clicks on a button that has not yet been bound with
                        // an item.
                        if(obj instanceof PayInfo){
                            mCallback.onClickPay((PayInfo)obj);
                        }
                    }
                    break;
            }
        }
    };

}
