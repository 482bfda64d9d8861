/*
 * A block of UPI PIN options that passes clicks on its reset and change containers to a listener.
 * The listener and the resetPinSelected flag are public fields. onClick calls the listener with no
 * null check, so it must be set before a matching click arrives.
 */
package com.NorviLin.payments.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.R;
import com.NorviLin.ViewInflater;
import com.NorviLin.core.locale.StringResources;

public final class UpiPinWidget
  extends LinearLayout
  implements View.OnClickListener
{
  public final StringResources dependencies = StringResources.getInstance();
  public UpiPinListener listener;
  public boolean resetPinSelected;
  public TextView textView;
  public View extraView;
  
  public UpiPinWidget(Context context)
  {
    super(context);
    ViewInflater.inflate(dependencies, LayoutInflater.from(context), R.layout.india_upi_pin_widget, this);
  }
  
  public final void onClick(View view)
  {
    if (view.getId() == R.id.reset_upi_pin_container)
    {
      // The resetPinSelected value at click time is passed along; clicks on any other view id are
      // ignored.
      listener.onResetPin(resetPinSelected);
      return;
    }
    if (view.getId() == R.id.change_upi_pin_container) {
      listener.onChangePin();
    }
  }
  
  public static abstract interface UpiPinListener
  {
    public abstract void onResetPin(boolean resetPinSelected);
    
    public abstract void onChangePin();
  }
}
