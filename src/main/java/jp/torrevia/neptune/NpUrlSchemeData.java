/*
 * Holds the parts of the URL that launched the app in one instance, created eagerly. MainActivity
 * fills or clears it as intents arrive, and the game reads it through the annotated getters. Every
 * field starts as false or an empty string. clear() restores that state, so a plain launch keeps
 * no values from an earlier URL.
 */
package jp.torrevia.neptune;

/**
 * URLスキーマで起動されたときのデータ. MainActivity が設定し、Unity側が読み出す.
 */
public class NpUrlSchemeData {

    private static NpUrlSchemeData instance = new NpUrlSchemeData();

    private boolean mUrlSchemeAction = false;
    private String mScheme = "";
    private String mHost = "";
    private String mPath = "";
    private String mQueryParamJson = "";

    /**
     * Private, so getInstance() is the only way in and every reader sees the same values.
     */
    private NpUrlSchemeData() {}

    public static NpUrlSchemeData getInstance() {
        return instance;
    }

    public void clear() {
        mUrlSchemeAction = false;
        mScheme = "";
        mHost = "";
        mPath = "";
        mQueryParamJson = "";
    }

    public void setUrlSchemeAction(boolean urlSchemeAction) { mUrlSchemeAction = urlSchemeAction; }
    public void setScheme(String scheme) { mScheme = scheme; }
    public void setHost(String host) { mHost = host; }
    public void setPath(String path) { mPath = path; }
    public void setQueryParamJson(String queryParamJson) { mQueryParamJson = queryParamJson; }

    @NPCallable
    public boolean isUrlSchemeAction() { return mUrlSchemeAction; }
    @NPCallable
    public String getScheme() { return mScheme; }
    @NPCallable
    public String getHost() { return mHost; }
    @NPCallable
    public String getPath() { return mPath; }
    @NPCallable
    public String getQueryParamJson() { return mQueryParamJson; }
}
