/*
 * Holds the app's endpoint URLs as static strings, each built by joining an HTTPS host with a
 * path. Each API area (initial data, cars, pictures, account, profile) has a private prefix under
 * the main host. Public constants add an action path to that prefix. Some constants end in a slash
 * and others do not, so callers must add text to exactly what each value holds.
 */
package app.config;

public class ApiUrls {
    // HTTPS on every API level
    private static String getScheme() {
        return "https://";
    }

    /**
     * These two hosts must stay above every constant that uses them. Static initializers run in
     * textual order, and a forward reference by simple name does not compile.
     */
    private static final String baseHost = getScheme() + "autolistings.example";
    private static final String cdnHost = getScheme() + "cdn.autolistings.example";

    public static final String contextUrl = baseHost + "/contextin/";

    private static final String initialApiUrl = baseHost + "/api/xinitial/";
    public static final String preferenceUrl = initialApiUrl + "preference/0";
    public static final String regionUrl = initialApiUrl + "region/0";
    public static final String brandModelUrl = initialApiUrl + "brandmodel/0";
    public static final String nameValueUrl = initialApiUrl + "namevalue/0";

    private static final String carApiUrl = baseHost + "/api/xcar/";
    public static final String searchUrl = carApiUrl + "search/";
    public static final String wordSearchUrl = carApiUrl + "searchw/";
    public static final String howManyUrl = carApiUrl + "howmany";
    public static final String adUrl = carApiUrl + "ad/";
    public static final String createBeginUrl = carApiUrl + "createbegin";
    public static final String createEndUrl = carApiUrl + "createend/";
    public static final String adToEditUrl = carApiUrl + "adtoedit/";
    public static final String editUrl = carApiUrl + "edit";
    public static final String saveSearchUrl = carApiUrl + "savesearch";
    public static final String setBookedUrl = carApiUrl + "setbooked/";
    public static final String rapUrl = carApiUrl + "rap";

    private static final String pictureApiUrl = baseHost + "/api/xpicture/";
    public static final String uploadUrl = pictureApiUrl + "upload";
    public static final String pictureRUrl = pictureApiUrl + "r/";
    public static final String cdnPictureUrl = cdnHost + "/picture/ad/car/";

    private static final String accountApiUrl = baseHost + "/api/xaccount/";
    public static final String accountCudUrl = accountApiUrl + "cud";
    public static final String askCheckCodeUrl = accountApiUrl + "askCheckCode";
    public static final String accountInfoUrl = accountApiUrl + "info/";
    public static final String saveInfoUrl = accountApiUrl + "saveinfo";

    private static final String profileApiUrl = baseHost + "/api/xprofile/";
    public static final String profileAdsUrl = profileApiUrl + "ads";
    public static final String profileSavedSearchesUrl = profileApiUrl + "savedsearches";
    public static final String deleteSearchUrl = profileApiUrl + "deletesearch/";
    public static final String turnNotifyUrl = profileApiUrl + "turnnotify/";
    public static final String bookmarksUrl = profileApiUrl + "bookmarks";
    public static final String recentViewsUrl = profileApiUrl + "recentviews";
    public static final String leadUpUrl = profileApiUrl + "leadup/";
    public static final String removeAdUrl = profileApiUrl + "removead/";
    public static final String renewUrl = profileApiUrl + "renew/";
}
