/*
 * Holds shared text as public static String fields of ConnectorStrings, with no methods and no
 * instance state. None of the fields is final, so a write from anywhere changes what every later
 * reader of that field gets.
 */
package com.google.firebase.analytics.connector.constants;

public class ConnectorStrings {
    public static String bangSymbol = "!";

    public static String c1Code = "C1";

    public static String colonSpaceSeparator = ": ";

    public static String colonSeparator = ":";

    public static String continueWithNotImplementedMessage = "continueWith is not implemented";

    public static String definedByJavascriptKey = "definedByJavascript";

    public static String dataStoreKey = "dataStore";

    public static String fbStatusKey = "fb_status";

    public static String flacMimeType = "audio/flac";

    public static String fipsKeyManagerMessage = "Registering key managers is not supported in FIPS mode";

    public static String gacConnectingState = "GACConnecting";

    public static String gmobAppsKey = "gmob-apps";

    public static String hasResumedKey = "com.google.android.gms.ads.internal.overlay.hasResumed";

    public static String idShapeKey = "id_shape";

    public static String invalidDataCollectionTokenMessage = "An invalid data collection token was used.";

    /**
     * This is only a prefix, and callers add the numbers after the space, e.g. appending 9 gives:
     * Index > length: 9.
     */
    public static String indexOutOfBoundsMessage = "Index > length: ";

    public static String introductoryPriceCyclesKey = "introductoryPriceCycles";

    public static String invalidMessageSetItemMessage = "Found invalid MessageSet item.";

    public static String listItemSeparator = ", mListItem=";

    public static String md5LogPrefix = "Encryption -> md5: ";

    public static String mediaviewScaleTypeMessage = "Ad should be associated with an ad view before calling getMediaviewScaleType()";

    public static String mkExtension = ".mk";

    public static String nullMapperMessage = "mapper is null";

    public static String nullSourceIteratorMessage = "The source iterator returned is null";

    public static String oneValue = "1";

    public static String pokeByteMethod = "pokeByte";

    public static String readyEventDispatchError = "Error occurred while dispatching ready Event.";

    public static String rootCauseKey = "_rootCause";

    public static String selectorKey = "selector";

    public static String sensorKey = "sensor";

    public static String setImmersiveModeMessage = "setImmersiveMode must be called on the main UI thread.";

    public static String signInButtonCreatorImplClassName = "com.google.android.gms.common.ui.SignInButtonCreatorImpl";

    public static String tableDataCloseTag = " </TD>";

    /**
     * This field, thisSelf and thisToken hold the same <this> literal and start as one interned
     * object. They can differ once any of them is reassigned.
     */
    public static String thisKeyword = "<this>";

    public static String transformKey = "transform";

    public static String thisSelf = "<this>";

    public static String thisToken = "<this>";

    public static String timeoutIndicatorNullMessage = "timeoutIndicator is null";

    public static String unknownPlaceholder = "<unknown>";

    public static String unexpectedErrorCodeMessage = "Unexpected error code ";

    public static String billingLoggerTag = "BillingLogger";

    /**
     * Four zero characters, which can serve as left padding: take 0000 followed by 7, keep the
     * last four characters, and the result is 0007.
     */
    public static String zeroesPadding = "0000";

    /**
     * limitKey and limitParamKey hold equal text, so a map lookup with either one finds the same
     * entry. Reassigning one of them at run time makes them differ.
     */
    public static String limitKey = "limit";
    public static String limitParamKey = "limit";
}
