/*
 * Static client for the account server's JSON endpoints. Each request method builds a fresh list
 * of name/value pairs from its arguments plus the fixed version, runs it through
 * buildSignedParams, sends it with HttpUtils.request to a URL from buildUrl, and parses the reply
 * into a Gson JsonObject. buildUrl chooses the primary or backup base on every call, so a change
 * in AppUtils.useDefaultServer takes effect on the next request. Every request method catches any
 * exception, logs it and returns null, so callers must treat null as a failed call. install is the
 * only method that sends its list without signing.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members, so callers in the package use it without creating an instance.
 */
class AccountApi {
    private static final Logger logger = LoggerFactory.getLogger(AccountApi.class);
    // 账号服务器地址
    protected static String primaryBaseUrl = "https://acc.sdk.example/AccountServer/";
    /**
     * Both base URLs are protected static and not final, so other code can repoint them; buildUrl
     * reads them on every request, so no cached URL goes stale.
     */
    protected static String backupBaseUrl = "https://account.backup.example/AccountServer/";
    /**
     * Sent only by bindingAccount and anonymity, which makes it part of the signature for those
     * two calls alone.
     */
    private static final String client = "3";
    /**
     * Attached to every request; being non-empty, it always survives the filter in
     * buildSignedParams and so is always in the signed string.
     */
    private static final String version = "1.6.1803081756";

    /**
     * The path is appended with no separator, so each base must end in "/"; for example
     * "signin.json" becomes primaryBaseUrl + "signin.json" when the default server is in use.
     */
    private static String buildUrl(String path) {
        return (AppUtils.useDefaultServer() ? primaryBaseUrl : backupBaseUrl) + path;
    }

    /**
     * One Gson instance serves every method; Gson instances are thread-safe, so concurrent calls
     * can share it.
     */
    private static final Gson gson = new Gson();

    /**
     * If unid is empty, buildSignedParams drops it and the request carries only version plus
     * appid, ts and sign.
     */
    protected static JsonObject showInstallClick(String unid) {
        JsonObject result = null;
        try {
            // A new list per call means no request state is shared between calls apart from the
            // static fields.
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("showinstallclick.json");
            // Signing must come after every parameter is added, because only entries present at
            // this point are covered by sign; anything appended later would travel unsigned.
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            // A failure in the request or in parsing skips this assignment and lands in the catch
            // block, leaving result null.
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * The ints pass through String.valueOf, so a reward of 0 becomes "0", which is non-empty and
     * is still sent and signed, unlike an empty string.
     */
    protected static JsonObject rewardInstallClick(String unid, int click_reward, int install_reward) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("click_reward", String.valueOf(click_reward)));
            list.add(new NameValuePair("install_reward", String.valueOf(install_reward)));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("rewardinstallclick.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * This method never calls buildSignedParams, so no appid, ts or sign is added and an empty or
     * null jsonvalue stays in the list instead of being filtered out.
     */
    protected static JsonObject install(String jsonvalue) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("jsonvalue", jsonvalue));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("install.json");
            // The list goes to HttpUtils.request exactly as built, with jsonvalue first and
            // version second.
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * The server's reply is returned as parsed; this method does not inspect it.
     */
    protected static JsonObject ack(String ack) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("ack", ack));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("ack.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Only version is passed in, so the signed string is the app secret, then the version value,
     * then ts.
     */
    protected static JsonObject queryTime() {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("version", version));
            String url = buildUrl("querytime.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * type is always sent, because String.valueOf on an int never yields an empty string.
     */
    protected static JsonObject moreAppList(int type) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("type", String.valueOf(type)));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("moreapplist.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Any of unid, deviceid or store that is empty is dropped before signing, so the server
     * receives only the non-empty ones.
     */
    protected static JsonObject storeData(String unid, String deviceid, String store) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("deviceid", deviceid));
            list.add(new NameValuePair("store", store));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("storedata.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * An empty prop_key is dropped, leaving just version in the signed values.
     */
    protected static JsonObject queryAppConfig(String prop_key) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("prop_key", prop_key));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("queryappconfig.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * limit is always the string "true", while fetch is "true" or "false"; neither can be empty,
     * so both are always sent and signed.
     */
    protected static JsonObject restoreData(String unid, String deviceid, boolean fetch) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("deviceid", deviceid));
            list.add(new NameValuePair("limit", String.valueOf(true)));
            list.add(new NameValuePair("fetch", String.valueOf(fetch)));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("restoredata.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * pay_channel is always sent; pay_load and sub_channel disappear from the request when they
     * are empty.
     */
    protected static JsonObject startOrder(String unid, String product, int pay_channel, String pay_load, String sub_channel) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("product", product));
            list.add(new NameValuePair("pay_channel", String.valueOf(pay_channel)));
            list.add(new NameValuePair("pay_load", pay_load));
            list.add(new NameValuePair("sub_channel", sub_channel));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("startorder.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * cdkey is added before unid, but order does not matter for sign, because buildSignedParams
     * sorts by key: cdkey, unid, version.
     */
    protected static JsonObject useCdKey(String unid, String cdkey) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("cdkey", cdkey));
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("usecdkey.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * The google_data and google_signature values are forwarded as given and signed along with the
     * other parameters.
     */
    protected static JsonObject finishGoogleOrder(String google_data, String google_signature, String order_txid) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("google_data", google_data));
            list.add(new NameValuePair("google_signature", google_signature));
            // order_txid is sent only when non-empty; otherwise the key is left out entirely.
            if (StringUtils.isNotEmpty(order_txid))
                list.add(new NameValuePair("order_txid", order_txid));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("finishgoogleorder.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Unlike the other request methods this one is public. Its local variable is named result_json
     * because the parameter already holds the name json.
     */
    public static JsonObject createIpayNowData(String json) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("json", json));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("createipaynowdata.json");
            list = buildSignedParams(list);
            String result_json = HttpUtils.request(url, list);
            result = gson.fromJson(result_json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sends accountid and email; an empty value is dropped before signing.
     */
    protected static JsonObject forgetPwd(String accountid, String email) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("accountid", accountid));
            list.add(new NameValuePair("email", email));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("forgetpwd.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * The only call besides anonymity that adds client, so the signed string includes that value.
     */
    protected static JsonObject bindingAccount(String deviceid, String accountid, String pwd,
                                               String email) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("accountid", accountid));
            list.add(new NameValuePair("pwd", pwd));
            list.add(new NameValuePair("email", email));
            list.add(new NameValuePair("deviceid", deviceid));
            list.add(new NameValuePair("client", client));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("bindingaccount.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * opwd and npwd travel as plain form values; buildSignedParams only adds the signature over
     * them.
     */
    protected static JsonObject editPwd(String accountid, String opwd, String npwd) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("accountid", accountid));
            list.add(new NameValuePair("opwd", opwd));
            list.add(new NameValuePair("npwd", npwd));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("editpwd.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sorted keys are accountid, pwd, version, so the signed string is secret + accountid + pwd +
     * version + ts.
     */
    protected static JsonObject signIn(String accountid, String pwd) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("accountid", accountid));
            list.add(new NameValuePair("pwd", pwd));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("signin.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * A null deviceinfo is skipped here, and an empty one is dropped by buildSignedParams, so
     * either way only version is signed.
     */
    protected static JsonObject appInfo(String deviceinfo) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            if (deviceinfo != null)
                list.add(new NameValuePair("deviceinfo", deviceinfo));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("appinfo.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sends deviceid and client, so an empty deviceid leaves client and version as the only signed
     * caller values.
     */
    protected static JsonObject anonymity(String deviceid) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("deviceid", deviceid));
            list.add(new NameValuePair("client", client));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("anonymity.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * fbid, fbname and token are each dropped from the request when empty.
     */
    protected static JsonObject fbSignIn(String fbid, String fbname, String token) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("fbid", fbid));
            list.add(new NameValuePair("fbname", fbname));
            list.add(new NameValuePair("token", token));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("fbsignin.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sends accountid, alias and imgurl; empty values are filtered out before signing.
     */
    protected static JsonObject amazonLogin(String accountid, String alias, String imgurl) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("accountid", accountid));
            list.add(new NameValuePair("alias", alias));
            list.add(new NameValuePair("imgurl", imgurl));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("amazonlogin.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sorted key order for the signature is deviceid, email, gplusid, gplusname, version.
     */
    protected static JsonObject gplusSignIn(String gplusid, String gplusname, String email,
                                            String deviceid) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("gplusid", gplusid));
            list.add(new NameValuePair("gplusname", gplusname));
            list.add(new NameValuePair("email", email));
            list.add(new NameValuePair("deviceid", deviceid));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("gplussignin.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * friend_data goes as a single string value; an empty one is dropped.
     */
    protected static JsonObject uploadFriends(String me, String friend_data) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("me", me));
            list.add(new NameValuePair("friend_data", friend_data));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("uploadfriends.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sorted key order for the signature is accountid, email, pwd, version.
     */
    protected static JsonObject signUp(String accountid, String pwd, String email) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("accountid", accountid));
            list.add(new NameValuePair("pwd", pwd));
            list.add(new NameValuePair("email", email));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("signup.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * force becomes "true" or "false" and third_type its decimal text, so both are always sent and
     * signed.
     */
    protected static JsonObject bindThirdParty(String unid, int third_type, String third_id,
                                               String display_name, boolean force) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("third_type", String.valueOf(third_type)));
            list.add(new NameValuePair("third_id", String.valueOf(third_id)));
            list.add(new NameValuePair("force", String.valueOf(force)));
            list.add(new NameValuePair("display_name", String.valueOf(display_name)));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("bindthirdparty.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sends unid and the numeric third_type.
     */
    protected static JsonObject unbindThirdParty(String unid, int third_type) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("third_type", String.valueOf(third_type)));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("unbindthirdparty.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * This call uses the key "b_id", while queryPhaseLboard and putLboard use "bid". Sorted order
     * for the signature is b_id, friend_status, lboard_type, load_status, time_index, unid,
     * version.
     */
    protected static JsonObject queryLboard(String bid, String unid, int lboard_type,
                                            int load_status, int time_index, String friend_status) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("b_id", bid));
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("lboard_type", String.valueOf(lboard_type)));
            list.add(new NameValuePair("load_status", String.valueOf(load_status)));
            list.add(new NameValuePair("time_index", String.valueOf(time_index)));
            list.add(new NameValuePair("friend_status", friend_status));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("querylboard.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * With an empty bid only version is signed.
     */
    protected static JsonObject queryPhaseLboard(String bid) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("bid", bid));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("queryphaselboard.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sends bid and unid, each dropped when empty.
     */
    protected static JsonObject queryPhaseLboardByUnid(String bid, String unid) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("bid", bid));
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("queryphaselboardbyunid.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * put_time is a long sent as decimal text, so its full range is kept; score is always present
     * as well.
     */
    protected static JsonObject putLboard(String unid, String bid, int score, long put_time) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("unid", unid));
            list.add(new NameValuePair("bid", bid));
            list.add(new NameValuePair("score", String.valueOf(score)));
            list.add(new NameValuePair("put_time", String.valueOf(put_time)));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("putlboard.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    // Keeps the non-empty params and appends appid, timestamp and a signature
    // computed over the app secret, the values sorted by key and the timestamp.
    private static List<Map.Entry<String, String>> buildSignedParams(
            List<Map.Entry<String, String>> params) {
        // results keeps the caller's entry order for the request body, while map below supplies
        // the sorted order for the signature.
        List<Map.Entry<String, String>> results = new ArrayList<Map.Entry<String, String>>();
        // TreeMap orders keys by natural String order. If a key appears twice, map keeps the last
        // value but results still holds both entries.
        Map<String, String> map = new TreeMap<String, String>();
        // With null or empty params no caller values are signed, and the output holds only appid,
        // ts and sign.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params) {
                // Entries whose value StringUtils.isNotEmpty rejects are dropped from both the
                // request and the signature.
                if (StringUtils.isNotEmpty(entry.getValue())) {
                    map.put(entry.getKey(), entry.getValue());
                    results.add(entry);
                }
            }
        }
        // ts is read once so that the same value is both sent and signed.
        long ts = System.currentTimeMillis();

        // appid is added after filtering, so it is neither checked for emptiness nor part of the
        // signed string.
        results.add(new NameValuePair("appid", AppUtils.getAppId()));

        results.add(new NameValuePair("ts", String.valueOf(ts)));

        // The app secret starts the signed string but is never added to results.
        StringBuffer sb = new StringBuffer().append(AppUtils.getAppSecret());

        // Only values are appended, in key order and with no separators; keys themselves are not
        // in the string.
        for (Map.Entry<String, String> entry : map.entrySet())
            sb.append(entry.getValue());

        // For secret "S", unid "U1", version "V" and ts 12345, the string is "SU1V12345".
        sb.append(ts);

        // getBytes() uses the platform default charset, so non-ASCII values hash according to that
        // encoding.
        String sign = DigestUtils.hash(sb.toString().getBytes());

        // sign is added last, after appid and ts.
        results.add(new NameValuePair("sign", sign));

        return results;
    }

    /**
     * targetid, eventkey and eventvalue are each dropped when empty.
     */
    protected static JsonObject logEvent(String targetid, String eventkey, String eventvalue) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("targetid", targetid));
            list.add(new NameValuePair("eventkey", eventkey));
            list.add(new NameValuePair("eventvalue", eventvalue));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("logevent.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Sends targetid and eventkey; the response is returned as parsed.
     */
    protected static JsonObject queryLastEvent(String targetid, String eventkey) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            list.add(new NameValuePair("targetid", targetid));
            list.add(new NameValuePair("eventkey", eventkey));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("querylastevent.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * aaid and android_id are both optional; if both are empty, only version is signed.
     */
    protected static JsonObject queryFreeRewardObjs(String aaid, String android_id) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            if (StringUtils.isNotEmpty(aaid))
                list.add(new NameValuePair("aaid", aaid));
            if (StringUtils.isNotEmpty(android_id))
                list.add(new NameValuePair("android_id", android_id));

            list.add(new NameValuePair("version", version));
            String url = buildUrl("queryfreerewardobjs.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * install_appid is always added to the list, but it is still dropped by buildSignedParams when
     * empty.
     */
    protected static JsonObject doFreeRewardClick(String install_appid, String aaid,
                                                  String android_id) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            if (StringUtils.isNotEmpty(aaid))
                list.add(new NameValuePair("aaid", aaid));
            if (StringUtils.isNotEmpty(android_id))
                list.add(new NameValuePair("android_id", android_id));

            list.add(new NameValuePair("install_appid", install_appid));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("dofreerewardclick.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }

    /**
     * Like doFreeRewardClick, with an extra payload value that is dropped when empty.
     */
    protected static JsonObject doFreeRewardGet(String install_appid, String aaid,
                                                String android_id, String payload) {
        JsonObject result = null;
        try {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
            if (StringUtils.isNotEmpty(aaid))
                list.add(new NameValuePair("aaid", aaid));
            if (StringUtils.isNotEmpty(android_id))
                list.add(new NameValuePair("android_id", android_id));

            list.add(new NameValuePair("install_appid", install_appid));
            list.add(new NameValuePair("payload", payload));
            list.add(new NameValuePair("version", version));
            String url = buildUrl("dofreerewardget.json");
            list = buildSignedParams(list);
            String json = HttpUtils.request(url, list);
            result = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            logger.error("Exception", e);
        }
        return result;
    }
}
