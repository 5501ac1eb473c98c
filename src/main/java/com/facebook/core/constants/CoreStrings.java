/*
 * Holds shared text as public static String fields of CoreStrings, read by name from other
 * classes; the class has no methods and no instance state. None of the fields is final, so any
 * class can reassign one at run time, and every later reader of that field sees the new text. The
 * values include keys, log prefixes, error messages, format patterns and one SQL statement.
 */
package com.facebook.core.constants;

public class CoreStrings {
    public static String aeSuffix = "_ae";

    public static String accessibilityBooleanPropertyKey = "androidx.view.accessibility.AccessibilityNodeInfoCompat.BOOLEAN_PROPERTY_KEY";

    public static String appProcessDetailsKey = "appProcessDetails";

    public static String attributionUuidGenerationFlag = "measurement.rb.attribution.uuid_generation";

    public static String asCharSinkCall = ".asCharSink(";

    public static String bannerRenderError = "Adapter failed to render banner ad.";

    public static String colorStateListError = "Failed to inflate ColorStateList, leaving it to the framework";

    public static String completeRegistrationEvent = "CompleteRegistration";

    public static String contextKey = "context";

    public static String copyFileLogPrefix = "FileUtils -> copyFile: ";

    /**
     * Uses IF NOT EXISTS, so running the statement on a database that already has the table does
     * nothing instead of failing. The primary key on app_id allows only one parameters row per
     * app_id, so a second plain insert for the same id is rejected.
     */
    public static String createDefaultEventParamsTable = "CREATE TABLE IF NOT EXISTS default_event_params ( app_id TEXT NOT NULL, parameters BLOB NOT NULL, PRIMARY KEY (app_id));";

    public static String creationExtrasAppError = "CreationExtras must have an application by `APPLICATION_KEY`";

    public static String databaseFullMessage = "Error writing entry; local database full";

    public static String destKey = "dest";

    public static String duplicateElementMessage = "duplicate element: ";

    /**
     * The %s is filled by String.format from the argument's toString, e.g. an argument printing as
     * [3..3) gives: range must not be empty, but was [3..3).
     */
    public static String emptyRangeMessage = "range must not be empty, but was %s";

    public static String extraValueKey = "extra_value";

    public static String firstPassLabel = "First pass";

    public static String firstWindowEmitError = "Could not emit the first window due to lack of requests";

    public static String geoKey = "geo";

    public static String getInstanceCall = "getInstance(applicationContext)";

    public static String immutableDefaultMessage = "Default instance must be immutable.";

    public static String integritySampleFeature = "FBSDKFeatureIntegritySample";

    public static String jsonObjectErrorMessage = "Failed to create JSONObject";

    public static String letterN = "N";

    public static String maxConcurrencyKey = "maxConcurrency";

    public static String mediationAdapterErrorMessage = "Could not forward getMediationAdapterClassName to ResponseInfo.";

    public static String noInstancesMessage = "No instances!";

    public static String noneValue = "none";

    public static String nullFlagsMessage = "Null flags";

    public static String offscreenPageLimitMessage = "Requested offscreen page limit ";

    public static String overlayNotBoundMessage = "LMDOverlay not bound";

    public static String pixelAType = "PIXEL_A";

    public static String propertyKeyword = "property";

    public static String pushKey = "push";

    public static String signed8Type = "SIGNED_8";

    public static String singleLetterA = "a";

    public static String smsRetrieverApi = "SmsRetriever.API";

    public static String subscriptionKey = "subs";

    public static String symbolSizeSeparator = ", symbol size ";

    /**
     * This field and the next three hold the same <this> literal. Equal literals are interned, so
     * all four start as one String object and even compare equal with ==, but reassigning one
     * leaves the other three unchanged.
     */
    public static String thisMarker = "<this>";

    public static String thisPlaceholder = "<this>";

    public static String thisReference = "<this>";

    public static String thisLabel = "<this>";

    public static String transientErrorCode = "TRANSIENT_ERROR";

    public static String unexpectedStatusMessage = "Unexpected status: ";

    /**
     * The %d needs an integral argument, e.g. String.format(whereIdClause, 42) gives "AND w._id =
     * 42 " with a trailing space before any following text. Because the text starts with AND, it
     * forms a valid clause only after an existing condition.
     */
    public static String whereIdClause = "AND w._id = %d ";

    public static String numericId = "610756093";

    public static String zzeKey = "zze";
}
