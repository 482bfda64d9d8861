/*
 * Shows one payment method as a row with a provider icon, bank name, account id and provider name,
 * all inflated from a layout in the constructor. The setters return the row itself so calls can be
 * chained. Account id and provider name start hidden, and only setProviderName makes its label
 * visible again.
 */
package com.NorviLin.payments.ui.widget;

import android.view.View;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorviLin.CopyableTextView;
import com.NorviLin.R;
import com.NorviLin.ViewInflater;
import com.NorviLin.core.locale.StringResources;

public final class PaymentMethodRowView
  extends LinearLayout
{
  /**
   * Exposed as a public field; nothing in this class sets its text or makes it visible.
   */
  public CopyableTextView accountIdView;
  private final StringResources core = StringResources.getInstance();
  private TextView bankNameView;
  private ImageView providerIcon;
  private TextView providerNameView;
  
  public PaymentMethodRowView(Context context)
  {
    super(context);
    // The views looked up below exist only after this inflate attaches the layout to the row.
    ViewInflater.inflate(core, LayoutInflater.from(getContext()), R.layout.payment_method_row, this, true);
    providerIcon = ((ImageView)findViewById(R.id.payment_method_provider_icon));
    bankNameView = ((TextView)findViewById(R.id.payment_method_bank_name));
    accountIdView = ((CopyableTextView)findViewById(R.id.payment_method_account_id));
    providerNameView = ((TextView)findViewById(R.id.payment_method_provider_name));
    accountIdView.setVisibility(View.GONE);
    providerNameView.setVisibility(View.GONE);
  }
  
  public final PaymentMethodRowView hideAccountNumberDivider()
  {
    findViewById(R.id.account_number_divider).setVisibility(View.GONE);
    return this;
  }
  
  public final PaymentMethodRowView setBankName(String bankName)
  {
    bankNameView.setText(bankName);
    return this;
  }
  
  public final PaymentMethodRowView setProviderIcon(Bitmap icon)
  {
    // A null bitmap falls back to the placeholder bank logo, so the icon is replaced on every
    // call.
    if (icon != null) {
      providerIcon.setImageBitmap(icon);
    } else {
      providerIcon.setImageResource(R.drawable.bank_logo_placeholder);
    }
    return this;
  }
  
  public final PaymentMethodRowView setProviderName(String providerName)
  {
    providerNameView.setText(providerName);
    providerNameView.setVisibility(View.VISIBLE);
    return this;
  }
}
