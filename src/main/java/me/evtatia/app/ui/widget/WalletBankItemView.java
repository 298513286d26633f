package me.evtatia.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import me.evtatia.app.model.AliplayAccount;
import me.evtatia.app.model.BankAccount;

/**
 * One withdraw account row (a bank card or the Alipay account): its name and the last digits of
 * the number. The bound account is the view's tag; the row shows selected when it is the chosen
 * account.
 */
public class WalletBankItemView extends TextView {

    public WalletBankItemView(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setTextColor(Color.rgb(0x22, 0x22, 0x22));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.rgb(0xCC, 0xE5, 0xFF)));
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        setBackground(background);
    }

    public void bind(BankAccount account, Object selected) {
        bindBankAccount(account, selected);
    }

    public void bindBankAccount(BankAccount account, Object selected) {
        setTag(account);
        setText(account.getBank_name() + "  " + tail(account.getCard_no()));
        setSelected(selected instanceof BankAccount
                && TextUtils.equals(((BankAccount) selected).getBank_id(), account.getBank_id()));
    }

    public void bindAlipayAccount(AliplayAccount account, Object selected) {
        setTag(account);
        setText("支付宝  " + account.getAccount());
        setSelected(selected instanceof AliplayAccount
                && TextUtils.equals(((AliplayAccount) selected).getAccount(), account.getAccount()));
    }

    /** The number shown as **** and its last four digits. */
    private static String tail(String number) {
        if (number == null)
            return "";
        return number.length() <= 4 ? number : "**** " + number.substring(number.length() - 4);
    }
}
