/*
 * Shows a single-choice list of payment method keys and reports the chosen platform through a
 * cashier callback. onCreate inflates the layout and wires up the list and submit button through
 * initViews, while the adapter maps each key to an icon and label. Submitting maps google, xsolla
 * or payBy to a TGPaymentPlatform, calls onSelectPayment and dismisses the dialog. Backing out
 * calls onCancelPayment. The callback must be set with setCashierCallback before the user acts, or
 * both events are dropped.
 */
package app.pay;

import ai.infinity.game.R;
import ai.infinity.game.api.callback.TGCashierCallback;
import ai.infinity.game.sdk.pay.TGPaymentPlatform;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

public class PaymentMethodDialog extends Dialog {
    /**
     * Keys in display order; a row position indexes straight into this list.
     */
    public final List<String> paymentMethods;
    public TGCashierCallback cashierCallback;
    public PaymentMethodAdapter methodAdapter;
    public ListView methodList;
    public Button submitButton;

    public PaymentMethodDialog(Context context, List<String> paymentMethods) {
        // Uses the SDK's dialog_style theme.
        this(context, R.style.dialog_style, paymentMethods);
    }

    public PaymentMethodDialog(Context context, int themeResId, List<String> paymentMethods) {
        super(context, themeResId);
        this.paymentMethods = paymentMethods;
    }

    public void setCashierCallback(TGCashierCallback callback) {
        this.cashierCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tg_activity_cashier);
        this.setCancelable(true);
        // Outside taps do not close the dialog. Only back or cancel() does, and that is what
        // triggers onCancelPayment.
        this.setCanceledOnTouchOutside(false);
        this.initViews();
        // Fires only on cancel, not on a plain dismiss.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cashierCallback != null) {
                    cashierCallback.onCancelPayment();
                }

            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, when the window's decor view exists. Zero padding lets the layout
        // reach the window edges.
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    public final void onSubmitClicked() {
        int pos = this.methodList.getCheckedItemPosition();
        // If nothing is checked, the click is ignored and the dialog stays open.
        if (pos != ListView.INVALID_POSITION) {
            String method = this.paymentMethods.get(pos);
            // Keys other than these three report nothing but still close the dialog.
            switch (method) {
                case "google":
                    if (this.cashierCallback != null) {
                        this.cashierCallback.onSelectPayment(TGPaymentPlatform.GOOGLE_PAY);
                    }
                    break;
                case "xsolla":
                    if (this.cashierCallback != null) {
                        this.cashierCallback.onSelectPayment(TGPaymentPlatform.XSOLLA_PAY);
                    }
                    break;
                case "payBy":
                    if (this.cashierCallback != null) {
                        this.cashierCallback.onSelectPayment(TGPaymentPlatform.PAY_BY);
                    }
            }

            // dismiss rather than cancel, so a completed selection is not also reported as a
            // cancel.
            this.dismiss();
        }

    }

    public final void initViews() {
        // Must run after setContentView, as onCreate does, or the lookups find no views.
        this.methodList = this.findViewById(R.id.lv_payment_method);
        this.methodAdapter = new PaymentMethodAdapter(this.getContext(), this.paymentMethods);
        this.methodList.setAdapter(this.methodAdapter);
        // Keeps getCheckedItemPosition pointing at the one checked row.
        this.methodList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.methodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In single-choice mode a click checks the row, so this enables submit once a row
                // is picked.
                int pos = methodList.getCheckedItemPosition();
                submitButton.setEnabled(pos != ListView.INVALID_POSITION);
            }
        });
        // Looked up after the item listener is set. That is fine, because the listener only runs
        // on a later user click.
        this.submitButton = this.findViewById(R.id.bt_submit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
    }

    /**
     * Backs the list with the key strings. Row ids are simply positions.
     */
    public static class PaymentMethodAdapter extends BaseAdapter {
        public final Context context;
        public final List<String> paymentMethods;

        public PaymentMethodAdapter(Context context, List<String> paymentMethods) {
            this.context = context;
            this.paymentMethods = paymentMethods;
        }

        @Override
        public int getCount() {
            return this.paymentMethods.size();
        }

        @Override
        public Object getItem(int position) {
            return this.paymentMethods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            PaymentMethodDialog.ViewHolder holder;
            // A fresh row is inflated and tagged with its ViewHolder, and a recycled row reuses
            // the cached one.
            if (convertView == null) {
                rowView = LayoutInflater.from(this.context).inflate(R.layout.tg_cashier_item, null);
                holder = new PaymentMethodDialog.ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (PaymentMethodDialog.ViewHolder)convertView.getTag();
            }

            String method = this.paymentMethods.get(position);
            // Each known key sets the left icon and the label. The switch compares the strings by
            // value.
            switch (method) {
                case "google":
                    holder.checkedTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tg_google_pay, 0, 0, 0);
                    holder.checkedTextView.setText(R.string.tg_google_pay);
                    break;
                case "xsolla":
                    holder.checkedTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tg_xsolla, 0, 0, 0);
                    holder.checkedTextView.setText(R.string.tg_xsolla);
                    break;
                case "payBy":
                    holder.checkedTextView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tg_payby, 0, 0, 0);
                    holder.checkedTextView.setText(R.string.tg_payBy);
            }

            return rowView;
        }
    }

    /**
     * Caches the row's CheckedTextView so rebinding a recycled row skips findViewById.
     */
    public static class ViewHolder {
        public CheckedTextView checkedTextView;

        public ViewHolder(View view) {
            this.checkedTextView = view.findViewById(R.id.tv_pay_method);
        }
    }
}
