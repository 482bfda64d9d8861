/*
 * Forwards a view tap to the launcher activity's onToggleClicked with the boolean fixed at
 * construction, so separate instances can carry true or false for the same handler.
 */
package com.NorviLin.payments.ui;

import android.view.View;

final class IndiaUpiPaymentLauncherToggleClickListener implements View.OnClickListener {
   private final IndiaUpiPaymentLauncherActivity activity;
   private final boolean enabled;

   IndiaUpiPaymentLauncherToggleClickListener(IndiaUpiPaymentLauncherActivity activity, boolean enabled) {
      this.activity = activity;
      this.enabled = enabled;
   }

   @Override
   public final void onClick(View view) {
      this.activity.onToggleClicked(this.enabled);
   }
}
