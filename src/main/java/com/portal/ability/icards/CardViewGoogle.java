/*
 * A LinearLayout that keeps the context it was built with and adds no behavior.
 */
package com.portal.ability.icards;

import android.content.Context;
import android.widget.LinearLayout;

public class CardViewGoogle extends LinearLayout {
    private Context mContext;

    public CardViewGoogle(Context ctx) {
        super(ctx);
        mContext = ctx;
    }
}
