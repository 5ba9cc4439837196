/*
 * Parses Alipay's semicolon-separated result string of key={value} items into a status, a memo and
 * a result. Fields keep their previous values when an item is absent, because parse never resets
 * them. The constants name the status codes that PurchaseProvider compares against.
 */
package com.garlavo.android.cntv.component.purchase;

public class PurchaseResultParser {

    public static final int ALI_PAY_RESULT_STATUS_SUCCESS = 9000;
    public static final int ALI_PAY_RESULT_STATUS_PROCESSING = 8000;
    public static final int ALI_PAY_RESULT_STATUS_FAILED = 4000;
    public static final int ALI_PAY_RESULT_STATUS_CANCEL = 6001;
    public static final int ALI_PAY_RESULT_STATUS_NETWORK = 6002;
    
    private String memo;
    private int resultStatus;
    private String result;
    
    public void parse(String resp) {
        String[] items = resp.split(";");
        for(String item : items) {
            // "resultStatus" must be tested before "result", because it also starts with "result";
            // in the other order the status would be stored as the result.
            if(item.startsWith("resultStatus")) {
                String value = parseItemValue(item);
                // A non-numeric or empty value makes Integer.valueOf throw NumberFormatException.
                resultStatus = Integer.valueOf(value);
            }
            else if(item.startsWith("memo")) {
                this.memo =  parseItemValue(item);
            }
            else if(item.startsWith("result")) {
                result = parseItemValue(item);
            }
        }
    }
    
    private String parseItemValue(String item) {
        // Takes the text between the first "{" and the first "}". For example,
        // "resultStatus={9000}" gives "9000" and "memo={}" gives "". An item without braces throws
        // StringIndexOutOfBoundsException.
        return item.substring(item.indexOf("{") + 1, item.indexOf("}"));
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
    
}
