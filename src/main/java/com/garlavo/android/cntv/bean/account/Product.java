package com.garlavo.android.cntv.bean.account;

/**
 * One product of the product list (XML), with its packages by period.
 */
public class Product {

    private Package MONTHLY, ANNUAL, QUARTER, SEASON;

    public Package getMONTHLY() {
        return MONTHLY;
    }

    public Package getANNUAL() {
        return ANNUAL;
    }

    public Package getQUARTER() {
        return QUARTER;
    }

    public Package getSEASON() {
        return SEASON;
    }
}
