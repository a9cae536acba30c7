/*
 * Turns a JSON sale description into a list of purchasable count options, each with a cost and an
 * optional discount. The constructor first reads the "sale" array into DiscountInfo ranges. It
 * then reads each "price" entry into a CountItem and gives it the discount of the first range
 * whose inclusive min..max holds its count. Items keep the order of the "price" array, and a count
 * that no range matches keeps discount 0. The currentChapter flag is not read from JSON; only
 * callers change it.
 */
package com.pelnoren.audiobook.model;

import com.pelnoren.audiobook.app.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleInfo {
    /**
     * Filled once by the constructor. getCountItems hands out this same list, so a caller that
     * changes it changes this object's data.
     */
    private ArrayList<CountItem> countItems;

    public SaleInfo(JSONObject jsonObject) {
        countItems = new ArrayList<>();
        ArrayList<DiscountInfo> discountInfos = new ArrayList<>();
        JSONArray sales = jsonObject.optJSONArray("sale");
        if (sales != null && sales.length() > 0) {
            for (int i = 0; i < sales.length(); i++) {
                discountInfos.add(new DiscountInfo(sales.optJSONObject(i)));
            }
        }
        JSONArray prices = jsonObject.optJSONArray("price");
        if ( prices != null && prices.length() > 0){
            for (int i = 0 ; i < prices.length() ; i ++ ){
                CountItem countItem = new CountItem(prices.optJSONObject(i));
                // the first discount range containing the count applies
                if (!CollectionUtils.isEmpty(discountInfos)) {
                    for (DiscountInfo discountInfo : discountInfos) {
                        // Both bounds are inclusive. With ranges {min 1, max 10, discount 90} then
                        // {min 5, max 50, discount 80}, count 8 gets 90 because the loop stops at
                        // the first match. Count 60 keeps 0.
                        if (countItem.getCount() >= discountInfo.min && countItem.getCount() <= discountInfo.max) {
                            countItem.setDiscount(discountInfo.discount);
                            break;
                        }
                    }
                }
                countItems.add(countItem);
            }
        }
    }

    public ArrayList<CountItem> getCountItems() {
        return countItems;
    }

    public class CountItem {
        private int cost;
        private int discount;
        private int count;
        private boolean currentChapter;

        CountItem(JSONObject jsonObject) {
            // Missing keys read as 0 through optInt.
            this.count = jsonObject.optInt("count");
            this.cost = jsonObject.optInt("cost");
        }

        void setDiscount(int discount) {
            this.discount = discount;
        }

        public int getCount() {
            return count;
        }

        public int getCost() {
            return cost;
        }

        public int getDiscount() {
            return discount;
        }

        public boolean isCurrentChapter() {
            return currentChapter;
        }

        public void setCurrentChapter(boolean currentChapter) {
            this.currentChapter = currentChapter;
        }

    }

    class DiscountInfo {
        private int min;
        private int max;
        private int discount;

        DiscountInfo(JSONObject jsonObject) {
            this.min = jsonObject.optInt("min");
            this.max = jsonObject.optInt("max");
            this.discount = jsonObject.optInt("discount");
        }
    }
}
