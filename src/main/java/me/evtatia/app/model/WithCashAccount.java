/*
 * Holds withdrawal account data: a minimum amount, a purse balance, a tel string, a teacher flag,
 * one Alipay account and a list of bank accounts, all exposed through plain getters and setters.
 */
package me.evtatia.app.model;

import java.util.List;

/**
 * 提现帐号 实体类
 */
public class WithCashAccount {
    /**
     * min_money and purse are floats, so amounts are binary approximations; compare them with a
     * tolerance rather than exact equality.
     */
    private float min_money;


    private String tel;


    private boolean is_teacher;
    private float purse;
    private AliplayAccount alipay;
    private List<BankAccount> bank;

    public AliplayAccount getAlipay() {
        return alipay;
    }


    public void setAlipay(AliplayAccount alipay) {
        this.alipay = alipay;
    }


    public float getMin_money() {
        return min_money;
    }

    public void setMin_money(float min_money) {
        this.min_money = min_money;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }


    public float getPurse() {
        return purse;
    }


    public void setPurse(float purse) {
        this.purse = purse;
    }

    public boolean is_teacher() {
        return is_teacher;
    }


    public void setIs_teacher(boolean is_teacher) {
        this.is_teacher = is_teacher;
    }

    /**
     * Returns the stored list reference itself, so edits made by the caller change this object's
     * bank list.
     */
    public List<BankAccount> getBank() {
        return this.bank;
    }


    public void setBank(List<BankAccount> bank) {
        this.bank = bank;
    }


}
