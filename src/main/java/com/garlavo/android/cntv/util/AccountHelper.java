/*
 * Static helpers that call the account, subscription, promo-code and playback servers. Each
 * request URL is read from ConfigManager under one of the KEY_ constants, often with name/value
 * pairs passed in as well, then sent as an HttpDataTask and parsed by CommonParser into a result
 * bean. The session is carried by a passport string: it is set as a cookie for each target host,
 * saved through SettingsUtil, and the current Account is held in CustomData. Password login is a
 * chain of three requests (credentials, ticket, ticket login), and a paid video is fetched only
 * after a check request made under a lock. The rest builds third-party login URLs and maps server
 * error codes to string resources.
 */
package com.garlavo.android.cntv.util;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.bean.account.Account;
import com.garlavo.android.cntv.bean.account.CheckPromoCodeResult;
import com.garlavo.android.cntv.bean.account.CheckUserResult;
import com.garlavo.android.cntv.bean.account.Package;
import com.garlavo.android.cntv.bean.account.Product;
import com.garlavo.android.cntv.bean.account.Products;
import com.garlavo.android.cntv.bean.account.ResponseResult;
import com.garlavo.android.cntv.bean.game.IDetails;
import com.garlavo.android.cntv.bean.video.Video;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountHelper {

    /**
     * Guards the check-and-record step in getVideo so that two paid-play requests for one account
     * do not both read and update its checked league at once.
     */
    private static final Object LOCK = new Object();
    /**
     * Sent URL-encoded as the "from" parameter to the logout, login, ticket and ticket-login
     * requests, and as the Referer header of the credential login.
     */
    public static final String CNTV_LOGIN_FROM = "http://client-login.example";

    /**
     * Keys looked up in ConfigManager to get the endpoint, or the product id, for each request
     * below.
     */
    public final static String KEY_CHECK_CNTV_LOGOUT_URL = "checkCNTVLogoutUrl";
    public final static String KEY_CHECK_LOGIN_URL = "checkLogin";
    public final static String KEY_CHECK_USER_URL = "checkUserSessionUrl";
    public final static String KEY_CHECK_SUB_URL = "checkSub";
    public final static String KEY_CHECK_CNTV_LOGIN_URL = "checkCNTVLoginUrl";
    public final static String KEY_GET_CNTV_TICKET_URL = "getCNTVTicketUrl";
    public final static String KEY_LOGIN_CNTV_URL = "CNTVLoginUrl";
    public final static String KEY_CHECK_PROMOCODE_URL = "checkPromoCodeUrl";
    public final static String KEY_HISENSE_PRODUCTID = "HisenseProductId";
    public final static String KEY_CHECK_PLAY_URL = "checkPlayUrl";
    public final static String KEY_GET_PRODUCTS_INFRO_URL = "getProductInfroUrl";
    public final static String KEY_LOGIN_URL = "loginUrl";

    /**
     * Config key for the callback URL that every third-party login URL carries, URL-encoded, as
     * cntv_callback.
     */
    public static final String KEY_LOGIN_CALLBACK = "login_callback";

    /**
     * Posts the caller's form to the URL configured under loginUrlKey. The caller's list gains a
     * format=json pair; a null list is sent as is, with nothing added. An empty or missing URL
     * throws ParserException before any network call.
     */
    public static ResponseResult login(List<NameValuePair> formparams, String loginUrlKey) throws ConnectionException,
            NotFoundException, ParserException {
        String loginUrl = ConfigManager.getValue(loginUrlKey);
        if (TextUtils.isEmpty(loginUrl)) {
            throw new ParserException("Login faild: no login URL.");
        }
        if (formparams != null) {
            formparams.add(new BasicNameValuePair("format", "json"));
        }
        return CommonParser.parse(HttpDataTask.obtain(loginUrl, formparams, HttpDataTask.CacheMode.READ_NETWORK_ONLY),
                new ResponseResult());
    }

    /**
     * Fire-and-forget logout: the request runs on a new thread, so the caller never waits and
     * never sees a failure. If no logout URL is configured, nothing is sent.
     */
    public static void logOut() {
        final String cctvLogoutUrl = ConfigManager.getValue(KEY_CHECK_CNTV_LOGOUT_URL, null, new String[][]{{
            "from", URLEncoder.encode(CNTV_LOGIN_FROM)
        }});
        if (!TextUtils.isEmpty(cctvLogoutUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpDataService.getRemoteData(cctvLogoutUrl);
                    } catch (ConnectionException | NotFoundException e) {
                        // Connection and not-found errors are only printed; local logout state is
                        // not touched here.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Credential login. The login URL is requested with the username, password and "from" pairs
     * and the two headers below. When its errType is "0" (compared ignoring case, so a null
     * errType stops the chain), a ticket is fetched and used for a ticket login, whose result then
     * replaces the response. On any other errType the first response is returned so the caller can
     * read the error.
     */
    public static ResponseResult login(String username, String password) throws ConnectionException,
            NotFoundException, ParserException {
        String cctvLoginUrl = ConfigManager.getValue(KEY_CHECK_CNTV_LOGIN_URL, null, new String[]{
                "username", username
        }, new String[]{
                "password", password
        }, new String[]{
            "from", URLEncoder.encode(CNTV_LOGIN_FROM)
        });
        if (TextUtils.isEmpty(cctvLoginUrl)) {
            throw new ParserException("Login faild: no login URL.");
        }
        HttpDataTask task = HttpDataTask.obtain(cctvLoginUrl, null, HttpDataTask.CacheMode.READ_NETWORK_ONLY);
        Header[] headers = {
                new BasicHeader("User-Agent", "CNTV_APP_CLIENT-VIPSports-Android"),
                new BasicHeader("Referer", CNTV_LOGIN_FROM)
        };
        // The headers are set on the task after obtain and before parse, so they go out with this
        // request.
        task.requestHeaders = headers;
        ResponseResult response = new ResponseResult();
        CommonParser.parse(task, response);
        if ("0".equalsIgnoreCase(response.getErrType())) {
            // The first login response object is passed in as the parse target for the ticket
            // request.
            ResponseResult ticketResponse = getCNTVTicket(response);
            if ("0".equalsIgnoreCase(response.getErrType())) {
                response = login(ticketResponse.getTicket());
            }
        }
        return response;
    }

    /**
     * Requests a ticket from the configured ticket URL and parses the reply into the given result
     * object, not a new one. This method does not check for an empty URL, unlike the login
     * methods.
     */
    public static ResponseResult getCNTVTicket(ResponseResult responseResult) throws ConnectionException,
            NotFoundException, ParserException {
        String getCNTVTicketUrl = ConfigManager.getValue(KEY_GET_CNTV_TICKET_URL, null, new String[][]{{
                "from", URLEncoder.encode(CNTV_LOGIN_FROM)
        }});
        return CommonParser.parse(
                HttpDataTask.obtain(getCNTVTicketUrl, null, HttpDataTask.CacheMode.READ_NETWORK_ONLY), responseResult);
    }

    /**
     * Exchanges a ticket for a login session: the ticket and "from" pairs are handed to
     * ConfigManager with the ticket-login key, and the reply is parsed into a new ResponseResult.
     */
    public static ResponseResult login(String ticket) throws ConnectionException, NotFoundException, ParserException {
        ResponseResult response = new ResponseResult();
        String loginCCTVDOUrl = ConfigManager.getValue(KEY_LOGIN_CNTV_URL, null, new String[]{
                "ticket", ticket
        }, new String[]{
            "from", URLEncoder.encode(CNTV_LOGIN_FROM)
        });
        return CommonParser.parse(
                HttpDataTask.obtain(loginCCTVDOUrl, null, HttpDataTask.CacheMode.READ_NETWORK_ONLY), response);
    }

    /**
     * Returns null for an empty passport or when the login check gives no user. Otherwise the
     * subscription check runs with the same passport, and the user from the login check and the
     * passport are copied onto the Account it returns.
     */
    public static Account checkLoginAndSubscription(String passport) throws ConnectionException,
            NotFoundException, ParserException {
        if (!TextUtils.isEmpty(passport)) {
            ResponseResult login = checkLogin(passport);
            if (login != null && login.getUser() != null) {
                Account account = checkSubscription(passport);
                account.setUser(login.getUser());
                account.setPassport(passport);
                return account;
            }
        }
        return null;
    }

    /**
     * The passport reaches the server only as a cookie, so the host is taken from the check URL to
     * scope the cookie before the request. A malformed URL becomes a ParserException.
     */
    private static ResponseResult checkLogin(String passport) throws ConnectionException, NotFoundException,
            ParserException {
        String checkLogInUrl = ConfigManager.getValue(KEY_CHECK_LOGIN_URL);
        if (TextUtils.isEmpty(checkLogInUrl)) {
            throw new ParserException("Check login faild: no check login URL.");
        }
        String host = null;
        try {
            host = new URL(checkLogInUrl).getHost();
        } catch (MalformedURLException e) {
            throw new ParserException("Login faild: error URL.");
        }
        HttpDataService.addCookie(host, "passport", passport);
        return CommonParser.parse(
                HttpDataTask.obtain(checkLogInUrl, null, HttpDataTask.CacheMode.READ_NETWORK_ONLY),
                new ResponseResult());
    }

    /**
     * Same cookie step as checkLogin, but the request is a POST and the reply is parsed into an
     * Account.
     */
    private static Account checkSubscription(String passport) throws ConnectionException, NotFoundException,
            ParserException {
        String checkSubscriptionUrl = ConfigManager.getValue(KEY_CHECK_SUB_URL);

        String host = null;
        try {
            host = new URL(checkSubscriptionUrl).getHost();
        } catch (MalformedURLException e) {
            throw new ParserException("Check subscription faild: error URL.");
        }
        HttpDataService.addCookie(host, "passport", passport);
        HttpDataTask task = HttpDataTask.obtain(checkSubscriptionUrl);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.requestMode = HttpDataTask.RequestMode.POST;
        return CommonParser.parse(task, new Account());
    }

    /**
     * Asks the server whether the user may play a program. Any URL that is empty or does not begin
     * with "http" throws ParserException before a request is made.
     */
    public static CheckUserResult checkUser(String playerId, String programId) throws ConnectionException,
            NotFoundException, ParserException {

        String checkUserUrl = ConfigManager.getValue(KEY_CHECK_USER_URL, null, new String[]{
                "playerId", playerId
        }, new String[]{
            "pid", programId
        });

        if (TextUtils.isEmpty(checkUserUrl) || !checkUserUrl.startsWith("http")) {
            throw new ParserException("Check User faild: no check user URL.");
        }

        HttpDataTask task = HttpDataTask.obtain(checkUserUrl);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.requestMode = HttpDataTask.RequestMode.POST;
        return CommonParser.parse(task, new CheckUserResult());

    }

    /**
     * Validates a promo code against the configured product id. Only a result code of exactly
     * "200" triggers a product lookup; any other code returns the check result unchanged. On
     * success every product's four packages are checked, and a package whose id equals the
     * configured id writes its name and start and end dates into the result. Products are walked
     * in list order and packages as monthly, annual, quarter, season, so a later match overwrites
     * an earlier one.
     */
    public static CheckPromoCodeResult checkPromo(String promoCode) throws ConnectionException, NotFoundException,
            ParserException {
        String hisenseProductId = ConfigManager.getValue(KEY_HISENSE_PRODUCTID);
        CheckPromoCodeResult checkPromoCode = checkPromoCode(promoCode, hisenseProductId);
        if ("200".equals(checkPromoCode.getCode())) {
            Products products = getProducts();
            ArrayList<Product> productList = products.getProductMap();
            if (productList != null && hisenseProductId != null) {
                for (Product product : productList) {
                    Package monthly = product.getMONTHLY();
                    Package annual = product.getANNUAL();
                    Package quarter = product.getQUARTER();
                    Package season = product.getSEASON();
                    setProductInfo(products, monthly, checkPromoCode, hisenseProductId);
                    setProductInfo(products, annual, checkPromoCode, hisenseProductId);
                    setProductInfo(products, quarter, checkPromoCode, hisenseProductId);
                    setProductInfo(products, season, checkPromoCode, hisenseProductId);
                }
            }
        }
        return checkPromoCode;
    }

    /**
     * Sets the start date to the server's date and the end date to that date plus the package's
     * expiry in days. A serverDate that does not match the pattern is only printed, leaving both
     * dates unset.
     */
    private static void setTime(Products products, Package pack, CheckPromoCodeResult checkPromoCode) {
        String serverDate = products.getServerDate();
        // Pattern with milliseconds and an RFC 822 zone offset such as +0800.
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(DateUtil.getTimeZone());
        try {
            Date date = format.parse(serverDate);
            long startTime = date.getTime();
            checkPromoCode.setStartTime(getDate(startTime));
            // Days become milliseconds: an expiry of 30 adds 30 × 24 × 60 × 60 × 1000 =
            // 2,592,000,000 ms. The 1000L literal makes the last multiplication long.
            long endTime = startTime + pack.getExpires() * 24 * 60 * 60 * 1000L;
            checkPromoCode.setEndTime(getDate(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null packages, as a product may lack one of the four, are skipped.
     */
    private static void setProductInfo(Products products, Package pack, CheckPromoCodeResult checkPromoCode,
            String hisenseProductId) {
        if (pack != null) {
            // The configured id is parsed as an int on every call, so a non-numeric id throws
            // NumberFormatException here.
            if (pack.getId() == Integer.parseInt(hisenseProductId)) {
                checkPromoCode.setProductName(pack.getName());
                setTime(products, pack, checkPromoCode);
            }
        }
    }

    /**
     * Formats epoch milliseconds as year, month and day with Chinese unit characters, in the time
     * zone from DateUtil, the same zone used when parsing the server date.
     */
    private static String getDate(long dataL) {
        String pattern = "yyyy年MM月dd日";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(DateUtil.getTimeZone());
        Date date = new Date(dataL);
        return format.format(date);
    }

    /**
     * Sends the product id and promo code to the configured check URL as a POST. An empty URL
     * throws ParserException.
     */
    private static CheckPromoCodeResult checkPromoCode(String promoCode, String productId) throws ConnectionException,
            NotFoundException, ParserException {
        String checkPromoCodeUrl = ConfigManager.getValue(KEY_CHECK_PROMOCODE_URL, null, new String[]{
                "productId", productId
        }, new String[]{
            "promoCode", promoCode
        });
        if (TextUtils.isEmpty(checkPromoCodeUrl)) {
            throw new ParserException("Check Promo Code faild: no check Promo Code URL.");
        }
        HttpDataTask checkPromoCodeTask = HttpDataTask.obtain(checkPromoCodeUrl);
        checkPromoCodeTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        checkPromoCodeTask.requestMode = HttpDataTask.RequestMode.POST;
        return CommonParser.parse(checkPromoCodeTask, new CheckPromoCodeResult());
    }

    /**
     * Reads the product list as XML rather than through CommonParser. Only direct children of the
     * root are examined: serverDate supplies its text, and each element child of productMap
     * becomes a Product filled by XMLAutoFill. If productMap is absent, setProductMap is never
     * called.
     */
    private static Products getProducts() throws ConnectionException, NotFoundException, ParserException {
        String getProductsInfroUrl = ConfigManager.getValue(KEY_GET_PRODUCTS_INFRO_URL);
        if (TextUtils.isEmpty(getProductsInfroUrl)) {
            throw new ParserException("Check Promo Code faild: no check Promo Code URL.");
        }
        Products products = new Products();
        Document document = DOMParser.parseFromUrl(getProductsInfroUrl);
        Element documentElement = document.getDocumentElement();
        NodeList childNodes = documentElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if ("serverDate".equals(item.getNodeName())) {
                products.setServerDate(item.getTextContent());
            }
            if ("productMap".equals(item.getNodeName())) {
                ArrayList<Product> productList = new ArrayList<>();
                NodeList productChildNodes = item.getChildNodes();
                for (int j = 0; j < productChildNodes.getLength(); j++) {
                    // Text and comment nodes, such as whitespace between elements, are skipped so
                    // only element children become products.
                    if (productChildNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        Product product = new Product();
                        XMLAutoFill.fill(product, (Element) productChildNodes.item(j));
                        productList.add(product);
                    }

                }
                products.setProductMap(productList);
            }
        }
        return products;
    }

    /**
     * Updates the in-memory account when CustomData exists, then persists the session. A non-empty
     * passport is saved; a null account or empty passport clears all cookies and the saved
     * passport, which acts as logout.
     */
    public static void setAccount(Context context, Account account) {
        if (CustomData.getCurrentInstance() != null) {
            CustomData.getCurrentInstance().setAccount(account);
        }

        if (account != null && !TextUtils.isEmpty(account.getPassport())) {
            SettingsUtil.setPassport(context, account.getPassport());
        }
        else {
            HttpDataService.clearCookies(true);
            SettingsUtil.setPassport(context, null);
        }
    }

    /**
     * Reads the free flag and player id from the details and the saved passport, then delegates to
     * the full getVideo.
     */
    public static Video getVideo(Context context, String appPL, IDetails details, boolean force) throws
            ConnectionException,
            ParserException, NotFoundException {
        return getVideo(appPL, details.isFree(), details.getPlayerId(), SettingsUtil.getPassport(context), force);
    }

    /**
     * A free video is one POST to appPL. A paid one needs a logged-in account, a passport cookie
     * for the check host and, unless this player was the last one checked, a check request; a
     * check reply with a non-null code is returned in place of the video. The same task object is
     * reused for the check and the final request.
     */
    public static Video getVideo(String appPL, boolean isFree, String playerId, String passport, boolean force)
            throws ConnectionException, NotFoundException, ParserException {
        HttpDataTask task = HttpDataTask.obtain();
        if (isFree) {
            task.uri = appPL;
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.POST;
            return CommonParser.parse(task, new Video());
        }
        else {
            String checkPlayUrl = ConfigManager.getValue(KEY_CHECK_PLAY_URL, null, new String[][]{{
                    "playerId", playerId
            }});

            // Throws when no one is logged in, before any network call.
            Account account = getAccount();
            if (account == null) {
                throw new ParserException("Get video without login.");
            }

            String host = null;
            try {
                host = new URL(checkPlayUrl).getHost();
            } catch (MalformedURLException e) {
                throw new ParserException("Get video faild: error URL.");
            }

            HttpDataService.addCookie(host, "passport", passport);

            synchronized (LOCK) {
                // Identity comparison: if the account was replaced or cleared since it was read
                // above, the request is abandoned.
                if (account != getAccount()) {
                    throw new ParserException("The current account is invalid.");
                }

                // The checked league remembers the last player id that passed through this block,
                // so playing the same player again skips the check unless force is set.
                if (force || account.getCheckedLeague() == null || !account.getCheckedLeague().equals(playerId)) {

                    // Recorded before the request, so it stays set even if the check then throws.
                    account.setCheckedLeague(playerId);

                    Video checkVideo = new Video();

                    task.uri = checkPlayUrl;
                    task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
                    task.requestMode = HttpDataTask.RequestMode.POST;
                    checkVideo = CommonParser.parse(task, checkVideo);

                    // A null code means the check found nothing to report, so the flow goes on to
                    // fetch the video.
                    if (checkVideo.getCode() != null) {
                        return checkVideo;
                    }

                }
            }

            // Checked again outside the lock because the account may have changed during the check
            // request.
            if (account != getAccount()) {
                throw new ParserException("The current account is invalid.");
            }

            task.uri = appPL;
            task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
            task.requestMode = HttpDataTask.RequestMode.POST;
            return CommonParser.parse(task, new Video());
        }
    }

    /**
     * False when no CustomData instance exists; otherwise its own login flag is returned.
     */
    public static boolean hasUserLogin() {
        boolean rst = false;
        CustomData cd = CustomData.getCurrentInstance();
        if (cd != null) {
            rst = cd.hasLogin();
        }
        return rst;
    }

    /**
     * Reads straight from the current CustomData instance, with no null check on that instance,
     * unlike hasUserLogin.
     */
    public static Account getAccount() {
        return CustomData.getCurrentInstance().getAccount();
    }

    /**
     * Builds a new map on every call, keyed by the error code string the server returns and giving
     * the string resource id for the message to show.
     */
    public static HashMap<String, Integer> newAccountErrorCode() {
        final HashMap<String, Integer> ERROR_CODE_MAP = new HashMap<String, Integer>();
        ERROR_CODE_MAP.put("internal_error", R.string.ERROR_CODE_INTERNAL_ERROR);
        ERROR_CODE_MAP.put("not_implment_yet", R.string.ERROR_CODE_NOT_IMPLMENT_YET);
        ERROR_CODE_MAP.put("invalid_parameter", R.string.ERROR_CODE_INVALID_PARAMETER);
        ERROR_CODE_MAP.put("login_required", R.string.ERROR_CODE_LOGIN_REQUIRED);
        ERROR_CODE_MAP.put("unknow", R.string.ERROR_CODE_UNKNOW);


        ERROR_CODE_MAP.put("username_required", R.string.ERROR_CODE_USERNAME_REQUIRED);
        ERROR_CODE_MAP.put("username_banned", R.string.ERROR_CODE_USERNAME_BANNED);
        ERROR_CODE_MAP.put("password_required", R.string.ERROR_CODE_PASSWORD_REQUIRED);
        ERROR_CODE_MAP.put("username_existed", R.string.ERROR_CODE_USERNAME_EXISTED);
        ERROR_CODE_MAP.put("password_notmatch", R.string.ERROR_CODE_PASSWORD_NOTMATCH);
        ERROR_CODE_MAP.put("email_required", R.string.ERROR_CODE_EMAIL_REQUIRED);
        ERROR_CODE_MAP.put("email_notmatch", R.string.ERROR_CODE_EMAIL_NOTMATCH);
        ERROR_CODE_MAP.put("email_existed", R.string.ERROR_CODE_EMAIL_EXISTED);
        ERROR_CODE_MAP.put("mobile_required", R.string.ERROR_CODE_MOBILE_REQUIRED);
        ERROR_CODE_MAP.put("mobile_existed", R.string.ERROR_CODE_MOBILE_EXISTED);
        ERROR_CODE_MAP.put("mobile_notexisted", R.string.ERROR_CODE_MOBILE_NOTEXISTED);
        ERROR_CODE_MAP.put("login_username_required", R.string.ERROR_CODE_LOGIN_USERNAME_REQUIRED);
        ERROR_CODE_MAP.put("login_password_required", R.string.ERROR_CODE_LOGIN_PASSWORD_REQUIRED);
        ERROR_CODE_MAP.put("login_wrong_usernameorpassword", R.string.ERROR_CODE_LOGIN_WRONG_USERNAMEORPASSWORD);
        ERROR_CODE_MAP.put("login_wrong_username", R.string.ERROR_CODE_LOGIN_WRONG_USERNAME);
        ERROR_CODE_MAP.put("login_wrong_password", R.string.ERROR_CODE_LOGIN_WRONG_PASSWORD);
        ERROR_CODE_MAP.put("login_account_expired", R.string.ERROR_CODE_LOGIN_ACCOUNT_EXPIRED);
        ERROR_CODE_MAP.put("login_account_locked", R.string.ERROR_CODE_LOGIN_ACCOUNT_LOCKED);
        ERROR_CODE_MAP.put("login_account_denied", R.string.ERROR_CODE_LOGIN_ACCOUNT_DENIED);
        ERROR_CODE_MAP.put("login_account_inactive", R.string.ERROR_CODE_LOGIN_ACCOUNT_INACTIVE);
        ERROR_CODE_MAP.put("registered", R.string.ERROR_CODE_REGISTERED);
        ERROR_CODE_MAP.put("sendfailure", R.string.ERROR_CODE_SEND_FAILED);
        ERROR_CODE_MAP.put("sendagain", R.string.ERROR_CODE_SEND_AGAIIN_FORBID);
        ERROR_CODE_MAP.put("ipsendagain", R.string.ERROR_CODE_SEND_OVER_FIVE_TIMES_ON_SAME_IP);
        ERROR_CODE_MAP.put("mobileoften", R.string.ERROR_CODE_SEND_OVER_THREE_TIMES_ON_SAME_PHONE);
        ERROR_CODE_MAP.put("mobilecodeerror", R.string.ERROR_CODE_VERIFICATION_INCORRENT);
        ERROR_CODE_MAP.put("registered", R.string.ERROR_CODE_REGISTERED);
        ERROR_CODE_MAP.put("error", R.string.ERROR_CODE_VERIFICATION_MESSAGE_INCORRENT);
        ERROR_CODE_MAP.put("mobilenull", R.string.ERROR_CODE_CELL_PHONE_NULL);
        ERROR_CODE_MAP.put("timeout", R.string.ERROR_CODE_REQUEST_TIME_OUT);
        ERROR_CODE_MAP.put("passwordnull", R.string.ERROR_CODE_PASSWORD_NULL);
        ERROR_CODE_MAP.put("mobileoften", R.string.REGISTER_REQUIRE_VERIFICATION_CODE_RESULT_OFTEN);
        return ERROR_CODE_MAP;
    }

    /**
     * Builds the mobile OAuth login URL: the callback and "from" values are URL-encoded as UTF-8,
     * while the code argument is appended exactly as given.
     */
    public static String getWeiXinOauthUrl(String code) {
        StringBuilder builder = new StringBuilder();
        builder.append("http://oauth-passport.example/OauthClientWeixin/OAuthMobileWeixinServlet.do?method=login&cntv_callback=");
        builder.append(getLoginCallbackUrl());
        builder.append("&code=");
        builder.append(code);
        builder.append("&appid=YOUR_WEIXIN_APP_ID");
        builder.append("&from=");
        builder.append(getLoginWeiXinFromUrl());
        return builder.toString();
    }

    /**
     * Each of these three URLs differs only in its fixed prefix and carries just the encoded
     * callback.
     */
    public static String getQQLoginUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://oauth-passport.example/OAuthQzoneClient/OAuthQZoneClientServlet.do?method=login&cntv_callback=");
        builder.append(getLoginCallbackUrl());
        return builder.toString();
    }

    public static String getRenrenLoginUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://oauth-passport.example/OAuthRenRenClient/OAuthRenRenClientServlet.do?method=login&cntv_callback=");
        builder.append(getLoginCallbackUrl());
        return builder.toString();
    }

    public static String getKaixinLoginUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("http://oauth-passport.example/OAuthKaixinClient/connect/index.jsp?cntv_callback=");
        builder.append(getLoginCallbackUrl());
        return builder.toString();
    }

    /**
     * The callback is read from config on every call rather than cached.
     */
    private static String getLoginCallbackUrl() {
        return encodeUrl(ConfigManager.getValue(KEY_LOGIN_CALLBACK));
    }


    private static String getLoginWeiXinFromUrl() {
        return encodeUrl(CNTV_LOGIN_FROM);
    }

    /**
     * UTF-8 is always supported by the Java platform, so the empty-string fallback is only reached
     * if the encoder throws for that charset.
     */
    private static String encodeUrl(String string) {
        String result = "";
        try {
            result = URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
