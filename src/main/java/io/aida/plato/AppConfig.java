/*
 * Central static configuration: server base URL, legal page URLs, the default level, app mode and
 * page size, plus helpers that choose activity classes. getLandingActivity picks the first screen
 * from the navigation type in the level's stored event settings, and getLoginActivity maps a login
 * type string to a login screen. getLocale turns the language saved through AppPreferences into a
 * Locale, falling back to the device default.
 */
package io.aida.plato;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import io.aida.plato.model.Event;
import io.aida.plato.activities.login.active_directory.ADLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.login.external.ExternalLoginNoPassActivity;
import io.aida.plato.activities.login.phone_pin.PhonePinStartActivity;
import io.aida.plato.activities.login.social.FacebookLoginActivity;
import io.aida.plato.activities.navigation.DrawerNavigationActivity;
import io.aida.plato.activities.navigation.MarketplaceNavigationActivity;
import io.aida.plato.activities.navigation.TopTabsNavigationActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.util.StringUtils;

import java.util.Locale;

public class AppConfig {

    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static String appMode = "container";

    private static String containerAppKey = "YOUR_CONTAINER_APP_KEY";
    private static String authorAppKey = "YOUR_AUTHOR_APP_KEY";
    private static String otherAppKey = "YOUR_OTHER_APP_KEY";

    public static String baseUrl = "https://app.service.example";

    /**
     * Fallback level used across the app, for example by AppPreferences when a level has no
     * language and by Plato when returning to the default level; its platform id is
     * containerAppKey.
     */
    public static Level defaultLevel = Level.of(
            containerAppKey,
            "YOUR_DOMAIN_ID",
            "YOUR_ORGANISATION_ID"
    );

    /**
     * Static fields initialise in textual order, so this copies appMode's value at class load;
     * assigning appMode later does not change what isAuthorMode and isContainerMode see.
     */
    private static String mode = AppConfig.appMode;
    public static String privacyUrl = "http://www.service.example/privacy-statement";
    public static String termsUrl = "http://www.service.example/terms-of-use/";


    /**
     * A null event means the level's content has not been stored yet, so the splash screen opens;
     * navigation type 1 gives the drawer, 2 the marketplace, and any other value, such as 0 or 3,
     * top tabs.
     */
    public static Class getLandingActivity(Context context, Level level) {
        Event currentLevelEvent = level.getDataStore(context).getEvent();
        if(currentLevelEvent == null)
            return SplashActivity.class;
        if(currentLevelEvent.getSettings().getNavigationType() == 1){
            return DrawerNavigationActivity.class;
        }
        if(currentLevelEvent.getSettings().getNavigationType() == 2){
            return MarketplaceNavigationActivity.class;
        }
        return TopTabsNavigationActivity.class;
    }

    public static boolean isAuthorMode() {
        return mode.equals("author");
    }

    public static boolean isContainerMode() {
        return mode.equals("container");
    }

    public static Class getLoginActivity(String type) {
        Class activity = null;
        // A switch on a String throws NullPointerException for a null type; any unrecognised
        // value, such as "Foo", falls through to the email PIN screen.
        switch (type) {
            case "EmailPinLogin":
                activity = EmailPinLoginActivity.class;
                break;
            case "PhonePinLogin":
                activity = PhonePinStartActivity.class;
                break;
            case "SocialLogin":
                activity = FacebookLoginActivity.class;
                break;
            case "ExternalLoginNoPass":
                activity = ExternalLoginNoPassActivity.class;
                break;
            case "EmailPasswordLogin":
                activity = EmailPasswordStartActivity.class;
                break;
            case "ADLogin":
                activity = ADLoginActivity.class;
                break;
            default:
                activity = EmailPinLoginActivity.class;
                break;

        }
        return activity;
    }

    public static Locale getLocale(Context context, Level level) {
        String languageCode = AppPreferences.getLanguage(context, level);
        // A saved code such as "fr" becomes new Locale("fr"); a blank value uses the device
        // default.
        if(StringUtils.isNotBlank(languageCode)) {
            return new Locale(languageCode);
        } else {
            return Locale.getDefault();
        }
    }

    public static String getAppName(Context context){
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        // A labelRes of 0 means the label was given as literal text rather than a string resource,
        // so nonLocalizedLabel is used instead.
        return labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(labelRes);
    }

    public static Integer getPageLimit(){
        return 50;
    }

}
