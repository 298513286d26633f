/*
 * Builds a fixed row in code: a weighted name label filling the free width, a number label, and a
 * tick that is hidden but still takes its space. The two bind methods fill the labels for either
 * account kind and store the account as the tag so a click handler can recover it. They select the
 * row when the account is the same object as the caller's selected account. The overridden
 * setSelected keeps the tick in step with the selected state.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.evtatia.app.model.AliplayAccount;
import me.evtatia.app.model.BankAccount;

/**
 * One account row of the wallet screens: the bank (or Alipay), the card number shown by its last
 * four digits (or the Alipay account), and a tick while the row is selected. The bound account is
 * the view's tag.
 */
public class WalletBankItemView extends LinearLayout {
    private final TextView nameView;
    private final TextView numberView;
    private final TextView checkView;

    public WalletBankItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);

        nameView = new TextView(context);
        nameView.setTextColor(0xFF333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 lets the name take the remaining width, pushing the number and
        // tick to the right.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        numberView = new TextView(context);
        numberView.setTextColor(0xFF666666);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(numberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        checkView = new TextView(context);
        checkView.setText("✓");
        checkView.setTextColor(Color.rgb(0x1a, 0x9e, 0x6e));
        checkView.setPadding(dp(12), 0, 0, 0);
        // INVISIBLE rather than GONE, so rows line up whether or not they are selected.
        checkView.setVisibility(INVISIBLE);
        addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void bindBankAccount(BankAccount account, Object selectedAccount) {
        setTag(account);
        nameView.setText(account.getBank_name());
        // A null card number shows as the mask alone.
        String cardNo = account.getCard_no() == null ? "" : account.getCard_no();
        // Only the last four characters are shown, so 6222020200112233 becomes "**** 2233"; four
        // or fewer are shown whole.
        numberView.setText("**** " + (cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo));
        // Compared by identity, not equals: the row is ticked only for the very instance that was
        // chosen, and a null selection ticks nothing.
        setSelected(selectedAccount == account);
    }

    public void bindAlipayAccount(AliplayAccount account, Object selectedAccount) {
        setTag(account);
        nameView.setText("支付宝");
        numberView.setText(account.getAccount());
        setSelected(selectedAccount == account);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Every selection change, including one made by the platform, updates the tick.
        checkView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
