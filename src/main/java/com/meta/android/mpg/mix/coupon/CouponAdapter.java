/*
 * Binds each Coupon to a row of the coupon item layout. A row shows the selection icon, a value
 * label, the spending limit, the validity period and the description. Its background marks whether
 * the coupon can be used at the price fixed in the constructor. Views and drawables are looked up
 * by resource name through ResourceHelper. The adapter starts with an empty list that the dialog
 * replaces later.
 */
package com.meta.android.mpg.mix.coupon;

import android.content.Context;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.adapter.BaseListAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;
import com.meta.android.mpg.mix.model.Coupon;
import com.meta.android.mpg.mix.util.DateUtils;
import com.meta.android.mpg.mix.util.DisplayUtils;
import com.meta.android.mpg.mix.util.NumberUtils;
import com.meta.android.mpg.mix.util.PriceUtils;
import com.meta.android.mpg.mix.util.SpanUtils;

import java.util.ArrayList;

public class CouponAdapter extends BaseListAdapter<Coupon> {

    /**
     * Every row is checked against this price with Coupon.isUsable, and it cannot change after
     * construction.
     */
    private int price;

    public CouponAdapter(Context context, int price) {
        super(context, ResourceHelper.getLayoutId("mpg_item_coupon"), new ArrayList<>());
        this.price = price;
    }

    @Override
    protected void convert(ViewHolder holder, Coupon coupon, int position) {
        bindSelectIcon(holder, coupon);
        ((TextView) holder.getView(ResourceHelper.getId("tv_coupon_number"))).setText(buildLabel(coupon));
        int limit = coupon.limit;
        // A limit of 0 shows the no-limit text. Any other value is formatted by PriceUtils into
        // the limit format string.
        String maxText = limit == 0 ? ResourceHelper.getString("mpg_coupon_no_limit")
                : ResourceHelper.getFormatString("mpg_welfare_coupon_limit_format", PriceUtils.format(limit));
        holder.setText(ResourceHelper.getId("tv_coupon_max"), maxText);
        String time;
        // This end-time value shows a fixed text instead of a start–end date range.
        if (coupon.endTime == Coupon.MAX_END_TIME) {
            time = ResourceHelper.getString("mpg_coupon_max_end_time");
        } else {
            time = DateUtils.format(coupon.startTime, "yyyy.MM.dd") + "-" + DateUtils.format(coupon.endTime, "yyyy.MM.dd");
        }
        holder.setText(ResourceHelper.getId("tv_coupon_time"), time);
        holder.setText(ResourceHelper.getId("tv_coupon_des"), coupon.description);
        boolean usable = coupon.isUsable(price);
        holder.setBackgroundResource(ResourceHelper.getId("rl_coupon_number"),
                ResourceHelper.getDrawableId(usable ? "mpg_icon_coupon_bg_sel" : "mpg_icon_coupon_bg_un_sel"));
    }

    /**
     * Type 1 shows the currency sign and the formatted amount at 9dp. Type 2 shows the discount
     * formatted with pattern "#.#" followed by "折" at 18dp. Any other type falls through to a
     * fixed unsupported-type text.
     */
    private CharSequence buildLabel(Coupon coupon) {
        if (coupon.type == 1) {
            String value = PriceUtils.format(coupon.amount);
            return new SpanUtils.Builder()
                    .append("¥").setFontSize(DisplayUtils.dpToPx(context, 9.0F))
                    .append(value).setFontSize(DisplayUtils.dpToPx(context, 9.0F))
                    .setBold(true).build();
        } else if (coupon.type == 2) {
            String value = NumberUtils.format(coupon.discount, "#.#");
            return new SpanUtils.Builder().append(value + "折").setFontSize(DisplayUtils.dpToPx(context, 18.0F)).setBold(true).build();
        }
        return "暂不支持的优惠类型";
    }

    private void bindSelectIcon(ViewHolder holder, Coupon coupon) {
        holder.setImageResource(ResourceHelper.getId("img_coupon_sel"),
                ResourceHelper.getDrawableId(coupon.selected ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

}
