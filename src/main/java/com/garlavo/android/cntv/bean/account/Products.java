package com.garlavo.android.cntv.bean.account;

import java.util.ArrayList;

/**
 * The product list with the server date it was read at.
 */
public class Products {

    private ArrayList<Product> productMap;
    private String serverDate;

    public ArrayList<Product> getProductMap() {
        return productMap;
    }

    public void setProductMap(ArrayList<Product> productMap) {
        this.productMap = productMap;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }
}
