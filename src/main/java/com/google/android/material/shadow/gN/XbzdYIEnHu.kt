/*
 * Holds a single shared pool of string constants that other code reads as static fields, since
 * @JvmField exposes each property directly instead of through getters. The values are SQL
 * templates, message fragments, keys and literal tokens. Every property is a var, so any caller
 * can reassign one at runtime, and every later reader of this one instance sees the new value.
 */
package com.google.android.material.shadow.gN

object XbzdYIEnHu {
    @JvmField var BbYRBHpZN = "ads"
    @JvmField var ECXtNh = "kotlin.Boolean"
    @JvmField var GYhWpfhDFd = "gdpv4_nux_enabled"
    @JvmField var GbhLgGSUUs = "charset"
    @JvmField var LwlOlfXXltwq = "Crash reports are available to be sent."
    @JvmField var MDEFDwdoucm = ")"
    @JvmField var MzynhpKsAbosJ = "SVP-DTV15"
    @JvmField var NYhBHazw = "call to 'resume' before 'invoke' with coroutine"
    @JvmField var OaLVaPgLKHXq = "service probably died"
    @JvmField var OmcHQQrBOOubWFL = "client_id"
    @JvmField var PdsrGpwAqJ = "A_VORBIS"
    @JvmField var QdlSEUyCfyMlJI = "KEY_WORKSPEC_ID"
    @JvmField var QqiMQNePXUGg = ", model="
    @JvmField var RkVkXkzJQiOSMSp = "(function(){})()"
    @JvmField var AKdqspysWfKkOPz = "loadJavascriptEngine > ADMOB_UI_HANDLER.postDelayed: Lock released, the promise is already settled"
    @JvmField var SkZtfXNzzkdNhR = "native"
    @JvmField var UhBeiF = "valueSelector"
    @JvmField var WrLutuVRiatEL = "p"
    @JvmField var XvdaUY = "appContext must not be null"
    @JvmField var YKtSRfYhF = "ENUM"
    @JvmField var aaFvgi = "expired_event"
    @JvmField var hCuNAp = "sessionSettings"
    @JvmField var hkwixMnyGR = "a:17.2.0"
    @JvmField var BAKzVVX = "res/"
    @JvmField var htHqSuV = "predicate"
    @JvmField var idwGpRVV = "x-canon-crw"
    @JvmField var jSMjefobTYVJ = ""
    @JvmField var jeD = "null"
    @JvmField var BRQOOT = "Launching an intent: "
    @JvmField var jmoseJ = "shape"
    @JvmField var kYyhweXcPA = "Failed to open Share Sheet"
    /**
     * The %s specifier must be replaced with a table name, through a format call, before this
     * runs. IF NOT EXISTS lets the statement run again without failing once the table is there.
     */
    @JvmField var mGeGjlgv = "CREATE TABLE IF NOT EXISTS %s (incremental_id INTEGER NOT NULL,timestamp INTEGER, data TEXT)"
    @JvmField var ngXxlOcVN = "setInspectorServerData"
    @JvmField var npsZloCWgX = "extra_id"
    @JvmField var oEPlOeWpMxotTW = "TimeSource(System.nanoTime())"
    @JvmField var oTDkHFfoLt = "launch_count"
    @JvmField var pbFHYxy = "span"
    @JvmField var qMjFrxCofZiEYe = "NULL"
    /**
     * The leading and trailing spaces show this is joined between other values; concatenating
     * without its own spacing keeps the words separated.
     */
    @JvmField var rCRASUHQAYzBvMq = " and packed variant "
    @JvmField var rwV = "dynamite_version"
    @JvmField var tyHzJSbkg = "mapper is null"
    /**
     * Starts with a space because it is appended after a value.
     */
    @JvmField var ucyJLjfPtODPdp = " cannot be represented precisely as a double"
    @JvmField var ujJctNueHrGsR = "source3 is null"
    @JvmField var xObN = "acc"
    @JvmField var xVEysZH = "request"
    @JvmField var yFbkMyuMcS = ".."
    @JvmField var yzKaAWDHavhChfO = "backoff_delay_duration"
    @JvmField var zPLJQHeJFqd = "MediaControllerCompat"
}
