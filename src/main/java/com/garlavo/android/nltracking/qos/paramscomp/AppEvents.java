/*
 * Holds two enums of string constants for app-event reporting: event names whose wire value is the
 * constant's own name, and category keys whose wire value is "eventCat" plus a capitalized word.
 * Each enum stores its string in its constructor and returns it through getValue.
 */
package com.garlavo.android.nltracking.qos.paramscomp;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class AppEvents {
    // The private constructor means the outer class is never instantiated and only serves to group
    // the two enums.
    private AppEvents() {
    }

    public enum AppEventName {
        APP_INSTALLATION("APP_INSTALLATION"),
        APP_ENTER_PAGE("APP_ENTER_PAGE"),
        APP_PAGE_VIEW("APP_PAGE_VIEW"),
        APP_CRASH("APP_CRASH"),
        REGISTER_SUCCESS("REGISTER_SUCCESS"),
        REGISTER_ERROR("REGISTER_ERROR"),
        LOGIN_SUCCESS("LOGIN_SUCCESS"),
        LOGIN_ERROR("LOGIN_ERROR"),
        FEED_ERROR("FEED_ERROR"),
        PURCHASE_SELECTION("PURCHASE_SELECTION"),
        PURCHASE_CONFIRMATION("PURCHASE_CONFIRMATION"),
        PURCHASE_ERROR("PURCHASE_ERROR");

        private String value;

        AppEventName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum AppEventCategory {
        /**
         * These values match what EventKey.Event.CATEGORY.prefix builds, for example "page"
         * becomes "eventCatPage".
         */
        EVENT_CAT_PAGE("eventCatPage"),
        EVENT_CAT_ERROR_MSG("eventCatErrorMsg"),
        EVENT_CAT_USER_ID("eventCatUserID"),
        EVENT_CAT_SKU("eventCatSku"),
        EVENT_CAT_PPV("eventCatPpv"),
        EVENT_CAT_PRICE("eventCatPrice"),
        EVENT_CAT_CURRENCY("eventCatCurrency"),
        EVENT_CAT_ORDER_ID("eventCatOrderId");

        private String value;

        AppEventCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
