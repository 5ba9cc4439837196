/*
 * Drives the app's account flows under Robolectric against the local feed server: login errors and
 * a bridge login from another platform's page, registration, the terms page, the account page and
 * logout, an unpaid purchase, and the session poll's kick-out. Each flow test launches a fresh
 * Host, runs scripted tap:, type: and wait: steps, then checks the top activity, the screen text,
 * toasts or the loaded WebView URLs. call acts for page scripts and other devices over plain HTTP.
 * The last tests check helper rules directly.
 */
package com.garlavo.android.cntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.garlavo.android.cntv.activity.component.AccountActivity;
import com.garlavo.android.cntv.activity.component.LoginActivity;
import com.garlavo.android.cntv.activity.component.MainActivity;
import com.garlavo.android.cntv.activity.component.PurchaseActivity;
import com.garlavo.android.cntv.component.LoginDialog;
import com.garlavo.android.cntv.component.purchase.PurchaseResultParser;
import com.garlavo.android.cntv.fragment.component.content.PurchaseFragment;
import com.garlavo.android.cntv.util.AccountHelper;
import com.garlavo.android.cntv.util.CheckUtil;
import com.garlavo.android.cntv.util.MediaHelper;
import com.garlavo.android.cntv.util.SettingsUtil;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.framework.application.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;

/** Log in, register, terms, my account, purchase and the session poll, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AccountJobsTest {

    /**
     * The Robolectric application context, used to resolve the string resources that screens and
     * toasts are compared against.
     */
    private static final Context APP = RuntimeEnvironment.getApplication();

    /** What the served pages' scripts or another device send: the reply, and in cookie[0] the cookie it sets. */
    private static String call(String path, String form, String[] cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.FeedServer.URL + path).openConnection();
        // Sends the cookie from an earlier call so the server sees the same session. For example,
        // the passport check's cookie is reused to fetch the ticket.
        if (cookie[0] != null) c.setRequestProperty("Cookie", cookie[0]);
        if (form != null) {
            // Writing a body makes the request a POST. With form null it stays a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // Reading a header sends the request. Only the name=value part before the first semicolon
        // is kept. A reply without Set-Cookie leaves cookie[0] as it was.
        if (c.getHeaderField("Set-Cookie") != null) cookie[0] = c.getHeaderField("Set-Cookie").split(";")[0];
        // A 4xx or 5xx reply makes getInputStream throw, so the calling test fails instead of
        // reading an error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first through the children before checking the view itself, so the first
        // match in child order wins. A view that is not a group skips the loop, and the result is
        // null when nothing matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    private static WebView webView(Activity a) {
        // Searches the activity's whole decor view, so the WebView is found whatever layout holds
        // it.
        return find(a.getWindow().getDecorView(), WebView.class);
    }

    private static Host logIn(Host host, String user, String password) throws Exception {
        // Fills the fields page_login_account_name and page_login_account_secret, then taps the
        // button. It returns the host so more steps can follow.
        return host.step("type:page_login_account_name=" + user).step("type:page_login_account_secret=" + password).step("tap:Log in");
    }

    @Test
    public void logInShowsTheCodesMessagesThenTheOtherPlatformsPageLogsIn() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Tap to log in");
        // Tapping Log in with both fields empty shows the missing-username message.
        assertTrue(host.step("tap:Log in").screen().contains(APP.getString(R.string.LOGIN_REQUIRE_USERNAME)));
        // The passport check refuses, the form login (loginUrl) answers login_wrong_password.
        assertTrue(logIn(host, "alice", "wrong1").screen().contains(APP.getString(R.string.ERROR_CODE_LOGIN_WRONG_PASSWORD)));
        // OK dismisses the error dialog. The chat-app button then shows only the not-installed
        // toast.
        host.step("tap:OK").step("tap:Chat app");
        assertEquals(APP.getString(R.string.ACCOUNT_MSG_WEIXN_NOT_INSTALLED), ShadowToast.getTextOfLatestToast());

        host.step("tap:Messenger");
        // The other-platform button opens a LoginDialog whose WebView loads the login URL from
        // AccountHelper.
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(AccountHelper.getQQLoginUrl()));
        // A WebView here runs no script: the page's own calls are made here, the bridge call on a thread of its own, as a WebView's.
        String[] cookie = {null};
        // Logs bob in at the passport server so that the ticket request below carries his session
        // cookie.
        call("/passport/check?username=bob&password=secret2", null, cookie);
        // The pattern keeps only the ticket value from the reply; for example {"ticket":"T1"}
        // gives T1.
        String ticket = call("/passport/ticket", null, cookie).replaceAll(".*\"ticket\":\"([^\"]+)\".*", "$1");
        LoginDialog.WebAppInterface bridge = (LoginDialog.WebAppInterface) shadowOf(page).getJavascriptInterface("nlcntv");
        Thread bridgeThread = new Thread(() -> bridge.loginSuccess(ticket));
        bridgeThread.start();
        // join makes sure the bridge call has finished before the main looper is advanced.
        bridgeThread.join();
        // The wait lets the login result posted by the bridge reach the screen before the checks.
        host.step("wait:1");
        assertTrue(host.top() instanceof MainActivity);
        // The match includes the two-space indent and the newline, so only a whole line reading
        // bob counts.
        assertTrue(host.screen().contains("  bob\n")); // the drawer is still open
    }

    @Test
    public void registerShowsTheCaptchaAsksForATextCodeAndLogsInTheNewUser() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Tap to log in").step("tap:Register");
        // The captcha image is already fetched and shown before any input is typed.
        assertNotNull(((ImageView) host.top().findViewById(R.id.page_register_verification_view)).getDrawable());
        host.step("type:Password=secret4").step("type:Password again=secret4").step("type:Text message code=1234")
                .step("tap:I accept the").step("type:Phone number=13800138000").step("type:Image code=7364").step("tap:Get code");
        // Asking for a code with the first phone number is refused as already registered, and this
        // shows as a toast.
        assertEquals(APP.getString(R.string.ERROR_CODE_REGISTERED), ShadowToast.getTextOfLatestToast());
        // Submitting the form with that number shows the same message on screen, which OK then
        // closes.
        assertTrue(host.step("type:Image code=7364").step("tap:Register").screen().contains(APP.getString(R.string.ERROR_CODE_REGISTERED)));
        host.step("tap:OK").step("type:Phone number=13900139000").step("type:Image code=7364").step("tap:Get code");
        // A second number is accepted and the text-code request succeeds.
        assertEquals(APP.getString(R.string.ACCOUNT_MSG_REGISTER_GET_VERIFICATION_SUCCESS), ShadowToast.getTextOfLatestToast());
        host.step("tap:Register").step("wait:1"); // the login screen comes back filled in and logs in
        assertTrue(host.top() instanceof MainActivity);
        // The new account's user id is the phone number it registered with.
        assertEquals("13900139000", AccountHelper.getAccount().getUserId());
    }

    @Test
    public void termsOpenInTheBrowserScreen() throws Exception {
        Host host = new Host(false).launch().step("tap:Menu").step("tap:Tap to log in").step("tap:Terms of service");
        // The terms screen loads the tos URL taken from the configuration.
        assertEquals(ConfigManager.getValue("tos"), shadowOf(webView(host.top())).getLastLoadedUrl());
        // The served terms page is fetched directly to check its content.
        assertTrue(call("/tos.html", null, new String[1]).contains("Terms of service"));
    }

    @Test
    public void myAccountPageThenLogOutClearsTheSession() throws Exception {
        Host host = logIn(new Host(false).launch().step("tap:Menu").step("tap:Tap to log in"), "alice", "secret1");
        // Tapping the name in the header opens a popup that includes Log out.
        assertTrue(host.step("tap:alice").screen().contains("  Log out\n")); // the header's popup
        // back closes the popup, and My account then opens the account screen.
        host.step("back").step("tap:My account");
        assertTrue(host.top() instanceof AccountActivity);
        // The account screen loads the accountUrl from the configuration.
        assertEquals(ConfigManager.getValue("accountUrl"), shadowOf(webView(host.top())).getLastLoadedUrl());
        // Log out on the account screen ends the session and returns to the main screen once the
        // wait has passed.
        host.step("tap:Log out").step("wait:1");
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(host.step("tap:Menu").screen().contains("  " + APP.getString(R.string.ACCOUNT_CLICK_TO_LOGIN) + "\n"));
        // After logout no passport is stored and the HTTP cookie store is empty.
        assertNull(SettingsUtil.getPassport(APP));
        assertTrue(HttpDataService.getCookiesByDomain(null).isEmpty());
    }

    @Test
    public void purchaseAsksForLoginThenComesBackUnpaid() throws Exception {
        Host host = new Host(false).launch();
        RecyclerView home = find(host.top().getWindow().getDecorView(), RecyclerView.class);
        // Scrolling to the last item lays out the purchase footer so its button can be tapped.
        home.scrollToPosition(home.getAdapter().getItemCount() - 1); // the purchase footer
        // The half-second wait lets the scroll settle before the tap.
        host.step("wait:0.5").step("tap:Buy a package");
        // Buying while logged out asks for a login first, and the purchase screen follows the
        // login.
        assertTrue(host.top() instanceof LoginActivity);
        logIn(host, "alice", "secret1");
        assertTrue(host.top() instanceof PurchaseActivity);
        WebView page = webView(host.top());
        assertEquals(ConfigManager.getValue("payService"), shadowOf(page).getLastLoadedUrl());
        // The pay page's button calls the bridge: the Alipay stand-in answers not paid.
        ((PurchaseFragment.WebAppInterface) shadowOf(page).getJavascriptInterface("nlcntv"))
                .purchase("partner%3D%22demo%22%26subject%3D%22season%22", "season");
        // The wait lets the pay result come back. The toast reports no payment, the page is not
        // reloaded and the account still has no subscription.
        host.step("wait:1");
        assertEquals("payment not made", ShadowToast.getTextOfLatestToast());
        assertEquals(ConfigManager.getValue("payService"), shadowOf(page).getLastLoadedUrl());
        assertFalse(AccountHelper.getAccount().hasSubscription());
        // Close leaves the purchase screen and returns to the main screen.
        assertTrue(host.step("tap:Close").top() instanceof MainActivity);
    }

    @Test
    public void sessionPollShowsTheKickOutWhenTheAccountLogsInElsewhere() throws Exception {
        // The account is marked paid so it can play the live game. The finally block unmarks it so
        // that other tests see an unpaid account.
        server.Passport.setPaid("alice", true); // only a test marks an account paid
        try {
            Host host = new Host(false).launch().step("tap:Harbour City").step("tap:Log in"); // a live game
            // OK accepts playing over mobile data.
            logIn(host, "alice", "secret1").step("tap:OK"); // play on mobile data
            String kickout = APP.getString(R.string.VIDEO_ACCOUNT_KICKOUT);
            // Right after playback starts, no kick-out message shows, because the first poll found
            // the session valid.
            assertFalse(host.screen().contains(kickout)); // the first poll answered at once: session fine
            // A second login for the same account from outside the app, which the next poll
            // reports.
            call("/account/login", "username=alice&password=secret1&format=json", new String[1]); // another device
            // Advances the main looper by the configured poll interval, read in seconds, so the
            // next poll fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(ConfigManager.getValue("sessionPollInterval"))));
            // The poll's reply comes from the network in real time, so the loop sleeps and idles
            // the looper in 100 ms steps. It tries at most 50 times, about 5 s, until the message
            // appears.
            for (int i = 0; i < 50 && !host.screen().contains(kickout); i++) { // the poll's answer, without a 10 s settle
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(host.screen().contains(kickout));
        } finally {
            server.Passport.setPaid("alice", false);
        }
    }

    @Test
    public void errorCodesMapToTheirMessages() {
        // Maps server error codes to string resource ids.
        HashMap<String, Integer> map = AccountHelper.newAccountErrorCode();
        assertEquals(R.string.ERROR_CODE_LOGIN_WRONG_PASSWORD, (int) map.get("login_wrong_password"));
        assertEquals(R.string.ERROR_CODE_REGISTERED, (int) map.get("registered"));
        // Put twice: the later message wins.
        assertEquals(R.string.REGISTER_REQUIRE_VERIFICATION_CODE_RESULT_OFTEN, (int) map.get("mobileoften"));
        // success is not an error code, so it has no entry.
        assertFalse(map.containsKey("success"));
    }

    @Test
    public void passwordNeedsSixCharactersWithoutSpacesAndComesBackEncoded() {
        EditText field = new EditText(APP);
        // Each case pairs an input with the resource name of the expected error: an empty value,
        // five characters, and a leading space.
        String[][] cases = {{"", "LOGIN_REQUIRE_PASSWORD"}, {"12345", "LOGIN_INVALID_PASSWORD"}, {" 123456", "LOGIN_INVALID_PASSWORD"}};
        for (String[] c : cases) {
            field.setText(c[0]);
            // A failing check returns null and puts the error on the field itself.
            assertNull(CheckUtil.checkPassword(field));
            // The resource is looked up by name at run time, which lets the case table hold names
            // rather than ids.
            assertEquals(APP.getString(APP.getResources().getIdentifier(c[1], "string", APP.getPackageName())), field.getError().toString());
        }
        field.setText("p@ss+12");
        // A valid password comes back URL-encoded: @ becomes %40 and + becomes %2B.
        assertEquals("p%40ss%2B12", CheckUtil.checkPassword(field));
    }

    @Test
    public void payResultIsParsedAndKeysMissingKeepTheirValue() {
        PurchaseResultParser parser = new PurchaseResultParser();
        // The test PayTask's answer parses as a cancel status.
        parser.parse(new PayTask(null).pay("order", true)); // the stand-in's answer
        assertEquals(PurchaseResultParser.ALI_PAY_RESULT_STATUS_CANCEL, parser.getResultStatus());
        // Each value sits in braces: status 9000 is parsed as an int, while memo and result keep
        // their text.
        parser.parse("resultStatus={9000};memo={paid};result={out_trade_no=\"1\"&success=\"true\"}");
        assertEquals(9000, parser.getResultStatus());
        assertEquals("paid", parser.getMemo());
        assertEquals("out_trade_no=\"1\"&success=\"true\"", parser.getResult());
        parser.parse("resultStatus={4000}");
        assertEquals(4000, parser.getResultStatus());
        // A result holding only resultStatus changes the status, and memo keeps the earlier paid,
        // so a reused parser carries over any fields the new result leaves out.
        assertEquals("paid", parser.getMemo());
    }

    @Test
    public void sessionCodesGiveTheirMessages() {
        // isKickout accepts the code written in upper case.
        assertTrue(MediaHelper.isKickout("NOACCESS_USER_KICKOUT"));
        // The lower-case kickout code maps to the timeout message and ignores the server text x.
        assertEquals(APP.getString(R.string.VIDEO_ACCOUNT_TIMEOUT), MediaHelper.getMessage(APP, "noaccess_user_kickout", "x"));
        assertEquals(APP.getString(R.string.VIDEO_ACCOUNT_TRAIL_EXPIRED), MediaHelper.getMessage(APP, "noaccess_game_token_trail_expired", "x"));
        // For the existing-trial code, the server's own text is shown.
        assertEquals("one trial at a time", MediaHelper.getMessage(APP, "noaccess_playertoken_trail_exist", "one trial at a time"));
        // ppv_count_zero gives its own message even when the server text is null.
        assertEquals(APP.getString(R.string.VIDEO_ACCOUNT_PPV_COUNT_ZERO), MediaHelper.getMessage(APP, "ppv_count_zero", null));
        // An unknown code shows the server's text when it is not empty, and the generic video
        // error when it is empty.
        assertEquals("busy", MediaHelper.getMessage(APP, "server_busy", "busy"));
        assertEquals(APP.getString(R.string.VIDEO_ERROR_MESSAGE), MediaHelper.getMessage(APP, "server_busy", ""));
    }
}
