/*
 * Holds shared text as public static String fields of SettingsStrings, read directly by other
 * code; the class has no methods and no instance state. None of the fields is final, so a
 * reassignment is seen by every later reader. Several values are fragments rather than whole
 * messages, so callers must supply the missing parts.
 */
package com.google.firebase.sessions.settings.constants;

public class SettingsStrings {
    public static String adQueryKey = "ad_query";

    public static String billingAlreadyConnectingMessage = "Client is already in the process of connecting to billing service.";

    public static String blatParam = "&blat=";

    public static String buildIdMappingSeparator = ", buildIdMappingForArch=";

    public static String butHadSeparator = " but had ";

    public static String builderActionKey = "builderAction";

    /**
     * The two \n escapes make this a three-line message when printed.
     */
    public static String callbackFlowWarningMessage = "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\nOtherwise, a callback/listener may leak in case of external cancellation.\nSee callbackFlow API documentation for the details.";

    public static String coCode = "CO";

    public static String cameraConfigurationName = "CameraConfiguration";

    public static String digestSeparator = " digest: ";

    public static String emptyText = "";

    public static String emptyString = "";

    public static String equalsSign = "=";

    public static String htmlDisplayKey = "htmlDisplay";

    public static String inputMergerClassNameKey = "input_merger_class_name";

    public static String interscrollerNullMessage = "getInterscrollerAd should not be null after loadInterscrollerAd loaded ad.";

    public static String m04Code = "M04";

    /**
     * The leading space keeps the unit apart from the number, e.g. appending it to 250 gives "250
     * ms".
     */
    public static String millisSuffix = " ms";

    public static String messageKey = "message";

    public static String missingFileProviderPathsMessage = "Missing android.support.FILE_PROVIDER_PATHS meta-data";

    public static String nameSeparator = " name=";

    public static String nullSourceMessage = "source is null";

    public static String nullDefaultValueMessage = "defaultValue is null";

    public static String nullResourceMessage = "resource is null";

    public static String onAnyArgMessage = "Second arg is supported only for ON_ANY value";

    public static String operationKey = "operation";

    public static String openBracket = "[";

    public static String optionsKey = "options";

    public static String postVisitDirectorySuperCall = "super.postVisitDirectory(dir, exc)";

    public static String parcelKey = "parcel";

    public static String presentButNullMessage = " is present but null: ";

    /**
     * Ends with an opening parenthesis, so the text stays unbalanced unless the caller appends a
     * closing one.
     */
    public static String restoreSaveStateActiveMessage = "restoreSaveState: active (";

    public static String readOnlyCollectionMessage = "Operation is not supported for read-only collection";

    public static String removeCartItemInfoMessage = "remove cart item info";

    /**
     * Ends at "IN (", so the query is incomplete: the caller must append the id list and a closing
     * parenthesis before running it, e.g. appending 'a','b') completes the SELECT.
     */
    public static String selectWorkSpecQuery = "SELECT id, state, output, run_attempt_count FROM workspec WHERE id IN (";

    /**
     * Like restoreSaveStateActiveMessage, this prefix opens a parenthesis that the caller must
     * close.
     */
    public static String synchronizeUserLogPrefix = "SynchronizeJson -> setUser (";

    public static String thisLiteral = "<this>";

    public static String timeoutWaitingMessage = "Timed out waiting for ";

    public static String changeTransformMatrixKey = "android:changeTransform:matrix";

    public static String uint8ParseErrorMessage = "Failed to parse uint8 attribute value";

    public static String userAgentHeader = "User-Agent";

    public static String unixLinesFlag = "UNIX_LINES";

    public static String unknownState = "UNKNOWN";

    public static String ymmCthCode = "YMM-CTH";

    public static String zzapKey = "zzap";

    public static String zeroValue = "0";

    /**
     * $ is an ordinary character in a Java string literal, so the value is exactly $this$zip, with
     * no substitution.
     */
    public static String thisZipParameterName = "$this$zip";
}
