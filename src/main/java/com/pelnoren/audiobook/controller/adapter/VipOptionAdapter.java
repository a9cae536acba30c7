/*
 * Shows a list of membership plans in a RecyclerView and tracks which one the user has picked.
 * setData replaces the plans, and setBoughtVipType records the plan types already bought. Each
 * bind reads both, plus the selected index, to choose the background, price and promo text. One
 * click listener is shared by all rows: it reads the plan and position that bindView stored as
 * view tags, stores the index, calls the caller's callback and redraws every row. getSelect
 * returns the plan at the stored index, or null.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.app.utils.PriceUtil;
import com.pelnoren.audiobook.model.VipOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VipOptionAdapter extends RecyclerView.Adapter<VipOptionAdapter.OptionViewHolder> {
    private final ArrayList<VipOption> list = new ArrayList<>();
    private OnItemClick<VipOption> onItemClick;
    /**
     * Index into list of the chosen row. It starts at 0, so the first plan is highlighted before
     * any click. setData does not reset it, so after the list changes getSelect may return a
     * different plan or null.
     */
    private int selectIndex = 0;
    private final LayoutInflater inflater;
    /**
     * Shared by every row. It relies on bindView having set tag_0 to the plan and tag_1 to its
     * position, and it does nothing for a view whose tags are missing or of other types.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag_0 = v.getTag(R.id.tag_0);
            Object tag_1 = v.getTag(R.id.tag_1);
            if (tag_0 instanceof VipOption && tag_1 instanceof Integer) {
                selectIndex = (int) tag_1;
                if (onItemClick != null) {
                    onItemClick.onItemClick((VipOption) tag_0, selectIndex);
                }
                // A full refresh is used so that both the previously selected row and the new one
                // rebind their backgrounds.
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Plan type codes already purchased, filled by setBoughtVipType. For types 4 to 6, bindView
     * skips the first-period offer whenever the type appears here.
     */
    private final ArrayList<Integer> boughtVipTypeList = new ArrayList<>();

    public VipOptionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OptionViewHolder(inflater.inflate(R.layout.view_option_item_layout, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        // Each row gets the shared selection and bought list, so it decides its own highlight and
        // offer text.
        holder.bindView(list.get(position), position, boughtVipTypeList, selectIndex);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * 设置新的数据
     */
    public void setData(List<VipOption> opts) {
        boolean changed = false;
        // The lock covers only the list swap, and the notify runs after it. Replacing an empty
        // list with null or empty input sends no notification.
        synchronized (this) {
            if (list.size() > 0) {
                changed = true;
                list.clear();
            }
            if (!CollectionUtils.isEmpty(opts)) {
                changed = true;
                list.addAll(opts);
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClick(OnItemClick<VipOption> onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * 获取当前选中的会员套餐
     */
    public VipOption getSelect() {
        synchronized (this) {
            // The range check covers an index past a shortened list. For example, selectIndex 2
            // after setData with two plans yields null.
            return selectIndex >= 0 && selectIndex < list.size() ? list.get(selectIndex) : null;
        }
    }

    public void setBoughtVipType(String boughtVipType) {
        try {
            // Expects a JSON array string such as "[4,6]". Invalid JSON throws here, and the catch
            // below then leaves the list untouched. Entries are appended to earlier ones, and no
            // notify follows, so rows already bound keep their text until they are rebound.
            JSONArray array = new JSONArray(boughtVipType);
            for (int i = 0; i < array.length(); i++) {
                boughtVipTypeList.add(array.optInt(i));
            }
        } catch (Exception e) {
        }
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View itemBg;
        BaseTextView tips;
        BaseTextView title_tv;
        BaseTextView price_tv;
        BaseTextView tvPerMonth;
        BaseTextView price_unit_tv;

        OptionViewHolder(View itemView, OnBaseClickListener clickListener) {
            super(itemView);
            this.itemView = itemView;
            itemBg = itemView.findViewById(R.id.item_view);
            tips = itemView.findViewById(R.id.tips);
            // The English build uses a smaller tip text size.
            tips.setTextSize(AppConfig.isEnglishVersion() ? 10 : 11);
            title_tv = itemView.findViewById(R.id.title_tv);
            price_tv = itemView.findViewById(R.id.price_tv);
            tvPerMonth = itemView.findViewById(R.id.tvPerMonth);
            price_unit_tv = itemView.findViewById(R.id.price_unit_tv);
            itemView.setOnClickListener(clickListener);
        }

        void bindView(VipOption opt, int position, ArrayList<Integer> boughtVipTyps, int selectedPosition) {
            // clickListener reads these tags back to learn which plan and position were tapped.
            itemView.setTag(R.id.tag_0, opt);
            itemView.setTag(R.id.tag_1, position);
            itemBg.setBackground(ContextCompat.getDrawable(itemBg.getContext(), selectedPosition == position ? R.drawable.vip_price_bottom : R.drawable.vip_price_bottom_unchecked));
            price_unit_tv.setText(PriceUtil.getPriceUnit(opt.getCurrency()));
            // Hidden by default and shown again only for types 5 and 6. A recycled holder may
            // still carry a previous row's visibility.
            tvPerMonth.setVisibility(View.INVISIBLE);
            title_tv.setText(opt.getName());
            Context context = tips.getContext();
            // Types 1 to 3 show the regular amount with no tip. Types 4, 5 and 6 show the
            // first-period price and a promo tip unless that type was already bought.
            switch (opt.getType()) {
                case 1:
                case 2:
                case 3:
                    price_tv.setText(NumberUtil.formatPrice(opt.getAmount()));
                    tips.setVisibility(View.GONE);
                    break;
                case 4:
                    if (!boughtVipTyps.contains(4)) {
                        // Without a context the tip text and visibility stay as they were, but the
                        // price still switches to the first amount.
                        if (context != null) {
                            if (AppConfig.isEnglishVersion()) {
                                // The English build fills the template with a fixed title string
                                // instead of the formatted first price.
                                tips.setText(context.getString(R.string.vip_first_month_subscription, context.getString(R.string.vip_item_title_1st)));
                            } else {
                                String firstPrice = PriceUtil.getPrice(context, opt.getCurrency(), opt.getFirstAmount());
                                tips.setText(context.getString(R.string.vip_first_month_subscription, firstPrice));
                            }
                            tips.setVisibility(View.VISIBLE);
                        }
                        price_tv.setText(NumberUtil.formatPrice(opt.getFirstAmount()));
                    } else {
                        price_tv.setText(NumberUtil.formatPrice(opt.getAmount()));
                        tips.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (!boughtVipTyps.contains(5)) {
                        if (context != null) {
                            if (AppConfig.isEnglishVersion()) {
                                tips.setText(context.getString(R.string.vip_first_quarter_subscription, context.getString(R.string.vip_item_title_1st)));
                            } else {
                                String firstPrice = PriceUtil.getPrice(context, opt.getCurrency(), opt.getFirstAmount());
                                tips.setText(context.getString(R.string.vip_first_quarter_subscription, firstPrice));
                            }
                            tips.setVisibility(View.VISIBLE);
                        }
                        price_tv.setText(NumberUtil.formatPrice(opt.getFirstAmount()));
                        // The per-month line spreads the first-period amount over 3 months, using
                        // PriceUtil.
                        tvPerMonth.setText(PriceUtil.getPricePerMonth(tvPerMonth.getContext(), opt.getCurrency(), opt.getFirstAmount(), 3));
                    } else {
                        price_tv.setText(NumberUtil.formatPrice(opt.getAmount()));
                        // Once the type is bought, the per-month line uses the regular amount.
                        tvPerMonth.setText(PriceUtil.getPricePerMonth(tvPerMonth.getContext(), opt.getCurrency(), opt.getAmount(), 3));
                        tips.setVisibility(View.GONE);
                    }
                    tvPerMonth.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    if (!boughtVipTyps.contains(6)) {
                        // The saving is the regular amount minus the first-year amount, clamped at
                        // zero. For example, amount 9900 and firstAmount 6900 give 3000, while a
                        // first amount above the regular one gives 0.
                        long saveAmount = opt.getAmount() - opt.getFirstAmount();
                        if (saveAmount < 0) {
                            saveAmount = 0L;
                        }
                        if (context != null) {
                            if (AppConfig.isEnglishVersion()) {
                                // In English the formatted saving has its spaces removed and the
                                // off suffix appended, instead of going through the year template.
                                String saveAmountStr = PriceUtil.getPrice(context, opt.getCurrency(), saveAmount).replaceAll(" ", "");
                                saveAmountStr += context.getString(R.string.vip_item_title_off);
                                tips.setText(saveAmountStr);
                            } else {
                                tips.setText(context.getString(R.string.vip_first_year_subscription, PriceUtil.getPrice(context, opt.getCurrency(), saveAmount)));
                            }
                            tips.setVisibility(View.VISIBLE);
                        }
                        price_tv.setText(NumberUtil.formatPrice(opt.getFirstAmount()));
                        // Spreads the first-year amount over 12 months for the per-month line.
                        tvPerMonth.setText(PriceUtil.getPricePerMonth(tvPerMonth.getContext(), opt.getCurrency(), opt.getFirstAmount(), 12));
                    } else {
                        tips.setVisibility(View.GONE);
                        price_tv.setText(NumberUtil.formatPrice(opt.getAmount()));
                        tvPerMonth.setText(PriceUtil.getPricePerMonth(tvPerMonth.getContext(), opt.getCurrency(), opt.getAmount(), 12));
                    }
                    tvPerMonth.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
