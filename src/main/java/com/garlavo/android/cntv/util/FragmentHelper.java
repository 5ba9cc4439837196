/*
 * Builds argument bundles for fragments and reads one page-config flag. Both bundle keys go
 * through Extras.key, so a fragment reading these arguments must use the same K.EXTRA names.
 */
package com.garlavo.android.cntv.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.garlavo.android.cntv.K;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.Page;

import java.util.Map;

public class FragmentHelper {

    /**
     * Only the first id is stored and any further ids are ignored. A null or empty array gives an
     * empty Bundle.
     */
    public static Bundle newArguments(final String... ids) {
        Bundle arguments = new Bundle();
        if (ids != null && ids.length > 0) {
            arguments.putSerializable(Extras.key(K.EXTRA.ID), ids[0]);
        }
        return arguments;
    }

    public static Bundle newArguments(final IDetails detail) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(Extras.key(K.EXTRA.DETAIL_OBJECT), detail);
        return arguments;
    }

    /**
     * Defaults to true. Only an isSinglePage param that Boolean.valueOf reads as true ("true" in
     * any letter case) makes it false, so values such as "yes" or "1" still count as primary.
     */
    public static boolean isPrimaryFragment(final Page page) {
        boolean result = true;
        if (page != null) {
            Map<String, String> params = page.getParams();
            if (params != null) {
                String val = params.get("isSinglePage");
                if (!TextUtils.isEmpty(val)) {
                    boolean isSinglePage = Boolean.valueOf(val);
                    result = !isSinglePage;
                }
            }
        }
        return result;
    }
}
