package net.taldano.bjcamera;

/**
 * Addresses and ids the app reads. BASE_URL is the backend; the product's own pages, ad slots and
 * ICP code are placeholders.
 */
public class AppConfig {
    public static final String BASE_URL = "http://127.0.0.1:18080/";

    public static final String PROTOCOL_PAGE_URL = "YOUR_PROTOCOL_PAGE_URL";
    public static final String PRIVACY_PAGE_URL = "YOUR_PRIVACY_PAGE_URL";
    public static final String VIP_PROTOCOL_PAGE_URL = "YOUR_VIP_PROTOCOL_PAGE_URL";
    public static final String FEED_BACK_PAGE_URL = "YOUR_FEED_BACK_PAGE_URL";
    public static final String HELP_PAGE_URL_1 = "YOUR_HELP_PAGE_URL_1";
    public static final String HELP_PAGE_URL_2 = "YOUR_HELP_PAGE_URL_2";
    public static final String HELP_PAGE_URL_3 = "YOUR_HELP_PAGE_URL_3";
    public static final String SHARE_URL = "https://a.app.qq.com/o/simple.jsp?pkgname=net.taldano.bjcamera";
    public static final String ICP_CODE = "YOUR_ICP_CODE";

    public static final String BU_BANNER_ID = "YOUR_BU_BANNER_ID";
    public static final String BU_HALF_SCREEN_INTERSTITIL_ID = "YOUR_BU_HALF_SCREEN_INTERSTITIL_ID";
}
