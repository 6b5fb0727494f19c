package com.portal.ability.crouton;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Style text using a custom typeface. <br/><br/>
 * <p/>
 * Usage:
 * <pre>
 * SpannableStringBuilder ssb = new SpannableStringBuilder(&quot;Some text&quot;);
 * ssb.setSpan(new TypefaceSpan(context, &quot;fonts/MyriadPro-Regular.ttf&quot;), 5, 9); // Apply the custom typeface to the word "text",
 * textView.setText(ssb);
 * </pre>
 */
public class TypefaceSpan extends MetricAffectingSpan {

    /**
     * Static, so one cache serves every span, keyed by asset path; it holds at most five typefaces
     * and evicts the least recently used, so repeated spans reuse one load.
     */
    private static LruCache<String, Typeface> sTypefaceCache
            = new LruCache<String, Typeface>(5);

    private Typeface mTypeface;

    /**
     * @param context Any context.
     */
    public TypefaceSpan(Context context, String typefaceName) {
        mTypeface = sTypefaceCache.get(typefaceName);

        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), String.format("%s", typefaceName));

            // Cache the loaded Typeface
            sTypefaceCache.put(typefaceName, mTypeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measure and draw must set the same typeface, or measured widths won't match the drawn
        // glyphs.
        p.setTypeface(mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
    }
}
