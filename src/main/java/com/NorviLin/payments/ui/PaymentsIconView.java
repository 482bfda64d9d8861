/*
 * A text view that draws its text in an icon font loaded from the app's assets; each of the three
 * constructors applies the font right after the superclass constructor runs.
 */
package com.NorviLin.payments.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.NorviLin.WaTextView;

public class PaymentsIconView extends WaTextView {
   /**
    * Loads the font from assets on every call, so each new view creates its own Typeface.
    */
   private void applyIconTypeface() {
      setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/WhatsAppPaymentIcons.ttf"));
   }

   public PaymentsIconView(Context context) {
      super(context);
      this.applyIconTypeface();
   }

   public PaymentsIconView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.applyIconTypeface();
   }

   public PaymentsIconView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.applyIconTypeface();
   }
}
