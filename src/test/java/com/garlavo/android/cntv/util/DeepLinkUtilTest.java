/*
 * Checks DeepLinkUtil against VIEW intents built by link. Only the URI's host decides: GAME under
 * cntv counts as a game link, and channel under http is a link that is not a game. The id is read
 * from the query even when the intent is not a deep link. Missing data or a missing id yields
 * false or null.
 */
package com.garlavo.android.cntv.util;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkUtilTest {

    private static Intent link(String uri) {
        // A null uri gives an intent with no data, for checking the empty case.
        return new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
    }

    @Test
    public void onlyTheHostDecidesAndTheIdComesFromTheQuery() {
        Intent game = link("cntv://GAME/any/path?id=1001");
        assertTrue(DeepLinkUtil.isDeepLinkIntent(game));
        assertTrue(DeepLinkUtil.isDeepLinkToGame(game));
        assertEquals("1001", DeepLinkUtil.parseDeepLinkId(game));

        Intent channel = link("http://channel?id=sports1");
        assertTrue(DeepLinkUtil.isDeepLinkIntent(channel));
        assertFalse(DeepLinkUtil.isDeepLinkToGame(channel));

        Intent other = link("cntv://news?id=1");
        // A news host is not a deep link, yet its id is still parsed.
        assertFalse(DeepLinkUtil.isDeepLinkIntent(other));
        assertEquals("1", DeepLinkUtil.parseDeepLinkId(other));

        assertFalse(DeepLinkUtil.isDeepLinkIntent(link(null)));
        assertFalse(DeepLinkUtil.isDeepLinkToGame(link(null)));
        assertNull(DeepLinkUtil.parseDeepLinkId(link(null)));
        assertNull(DeepLinkUtil.parseDeepLinkId(link("cntv://game")));
    }
}
