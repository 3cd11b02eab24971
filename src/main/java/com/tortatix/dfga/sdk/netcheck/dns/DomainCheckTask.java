/*
 * Runs a DNS and download check for one task on a background executor: startCheck stores the task
 * fields and hands runCheck to the executor, which looks up a game id, fetches that game's update
 * config and checks its three URLs in turn. For each URL the host is resolved when it is not an
 * IP, the file is downloaded and its MD5 taken, and a record of URL, addresses and MD5 is added to
 * hostInfos. The allValid flag and the MD5 list are shared by all three checks, so one failure
 * affects the later URLs and the final code. One result code and the records are then posted to
 * the callback through mainHandler.
 */
package com.tortatix.dfga.sdk.netcheck.dns;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.net.ApiClient;
import com.tortatix.dfga.sdk.net.HttpRequest;
import com.tortatix.dfga.sdk.netcheck.bean.ApiResponse;
import com.tortatix.dfga.sdk.netcheck.bean.GameIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameUpdateCfgBean;
import com.tortatix.dfga.sdk.netcheck.tools.DnsResolver;
import com.tortatix.dfga.sdk.util.CallerInfo;
import com.tortatix.dfga.sdk.util.DigestUtil;
import com.tortatix.dfga.sdk.util.LogUtils;
import com.tortatix.dfga.sdk.util.NetUtil;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomainCheckTask extends BaseCheck {
    // 解析出来的结果
    private List<String> resolvedIps = new ArrayList<>();
    // 每个url对应的解析IP和md5
    private List<EventRecord> hostInfos = new ArrayList<>();
    // 解析是否正确
    private boolean allValid = true;
    /**
     * Addresses from the last DNS lookup, reused by resolveHost while the same host is asked for
     * again.
     */
    private InetAddress[] remoteAddresses;
    /**
     * Host that remoteAddresses belongs to; it is set before the lookup runs.
     */
    private String remoteHost;
    /**
     * MD5s of the downloaded files, rebuilt on each runCheck and sent to the server only when
     * allValid stays true.
     */
    private List<String> md5List;
    private ResultCallback callback;

    public DomainCheckTask(Context context) {
        super(context);
    }

    /**
     * Each failed step ends the run with a code; hostInfos may still hold records of URLs checked
     * before the end.
     */
    private void runCheck() {
        ApiResponse<GameIdBean> gameIdResponse = ApiClient.fetchGameId(context, taskAppId, taskId);
        // A null response or missing data reports 9000012 with no URL checked.
        if (gameIdResponse == null || gameIdResponse.getData() == null) {
            LogUtils.error("get gameId failed");
            reportResult(9000012);
            return;
        }
        gameId = gameIdResponse.getData().getGameId();
        ApiResponse<GameUpdateCfgBean> gameUpdateCfg = ApiClient.getNewGameConfig(context, gameId);
        if (gameUpdateCfg == null || gameUpdateCfg.getData() == null) {
            LogUtils.error("get game update config failed");
            reportResult(9000012);
            return;
        }

        // 获取更新配置中的三个url
        String url1 = gameUpdateCfg.getData().getUrl1();
        String url2 = gameUpdateCfg.getData().getUrl2();
        String url3 = gameUpdateCfg.getData().getUrl3();

        // 得到每个域名返回的md5值
        md5List = new ArrayList<>();
        checkHost(url1);
        checkHost(url2);
        checkHost(url3);

        if (allValid) {
            ApiResponse<Object> apiResponse = ApiClient.reportFileMd5(context, gameId, md5List);
            // A null reply from the MD5 report falls through to 9000012, as does any earlier
            // invalid check.
            if (apiResponse != null) {
                LogUtils.error(apiResponse.toString());
                // allValid is already true here, so only the server code decides: 0 gives 9000000,
                // anything else 9000013.
                reportResult(apiResponse.getCode() == 0 && allValid ? 9000000 : 9000013);
                return;
            }
        }
        reportResult(9000012);
    }

    private void reportResult(final int resultCode) {
        // When CallerInfo.isValid is false the result is dropped and the callback is never called.
        if (CallerInfo.isValid(context)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // taskId was stored as the text of an int in startCheck, so parseInt gives the
                    // same number back; hostInfos is passed as the list itself.
                    callback.onResult(context, Integer.parseInt(taskId), name, resultCode, hostInfos);
                }
            });
        }
    }

    private void checkHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String host = NetUtil.getHost(url);
        LogUtils.debug("GetFileMD5Task host: " + host);
        // An IP host needs no lookup, so the file is fetched at once.
        if (NetUtil.isIp(host)) {
            fetchAndHash(url);
            return;
        }

        // A failed resolution makes the check report 9000012 at its end, once the remaining URLs
        // are checked.
        String ipStr = resolveHost(host);
        if (!TextUtils.isEmpty(ipStr)) {
            fetchAndHash(url);
        } else {
            LogUtils.error(" 域名解析有问题，请联系ISP供应商客服");
            allValid = false;
        }
    }


    /**
     * Returns the first resolved address, or null when the lookup gives none; every address is
     * also appended to resolvedIps on each call, so a host asked for twice adds its addresses
     * twice.
     */
    private String resolveHost(String host) {
        StringBuilder ipResultOnlyParse;
        StringBuilder ipResultAll;
        ipResultOnlyParse = new StringBuilder();
        ipResultAll = new StringBuilder();
        String firstIp = null;
        // Addresses kept from an earlier call for the same host are reused without resolving it
        // again; another host is resolved anew.
        if (remoteAddresses != null && TextUtils.equals(host, remoteHost)) {
            // combine xx.xx.xx.xx,yy.yy.yy.yy
            for (InetAddress remoteAddress : remoteAddresses) {
                resolvedIps.add(remoteAddress.getHostAddress());
                ipResultOnlyParse.append(remoteAddress.getHostAddress()).append(",");
            }
            String finalIPResult = ipResultOnlyParse.substring(0, ipResultOnlyParse.length() - 1);
            LogUtils.debug("domain---------" + host + "\tDNS parse result:  " + finalIPResult);
            ipResultAll.append(finalIPResult);
            if ((finalIPResult != null) && (finalIPResult.split(",").length > 0)) {
                firstIp = finalIPResult.split(",")[0];
            }

        } else {
            // 还没有解析结果，解析域名（两次）
            remoteHost = host;
            Map<String, Object> remoteMap = DnsResolver.resolve(host);
            remoteAddresses = (InetAddress[]) remoteMap.get("remoteInet");
            // The host is resolved twice and only the second result is kept in remoteAddresses.
            // The first result is not used.
            Map<String, Object> remoteMap2 = DnsResolver.resolve(host);
            remoteAddresses = (InetAddress[]) remoteMap2.get("remoteInet");

            if (remoteAddresses != null) {
                // combine xx.xx.xx.xx,yy.yy.yy.yy
                for (InetAddress remoteAddress : remoteAddresses) {
                    resolvedIps.add(remoteAddress.getHostAddress());
                    ipResultOnlyParse.append(remoteAddress.getHostAddress()).append(",");
                }
                String finalIPResult = ipResultOnlyParse.substring(0, ipResultOnlyParse.length() - 1);
                if ((finalIPResult != null) && (finalIPResult.split(",").length > 0)) {
                    firstIp = finalIPResult.split(",")[0];
                }

            } else {
                // ipResultAll is only logged, so this text does not reach the caller; the null
                // firstIp does.
                ipResultAll.append("DNS error");
                LogUtils.error("parseDomain ---- 域名解析有问题，请联系ISP供应商客服111");
            }
        }
        LogUtils.debug("dns check parse domain-----------" + ipResultAll.toString());
        return firstIp;
    }

    /**
     * Downloads the URL, then records its addresses and, while allValid still holds, the MD5 of
     * the body.
     */
    private void fetchAndHash(String url) {
        HttpRequest httpRequest = new HttpRequest(url, HttpRequest.HttpMethod.GET);
        String response = httpRequest.setContext(context).send();
        LogUtils.error("" + response.length());
        // An empty body clears allValid for the whole run.
        if (TextUtils.isEmpty(response)) {
            allValid = false;
        }
        String urlIps = resolveIps(url);
        if (TextUtils.equals(urlIps, "DNS error")) {
            allValid = false;
        }
        if (url.contains(urlIps)) {
            urlIps = "";
        }
        // allValid is shared, so once any earlier URL failed, this and every later URL get an
        // empty MD5 and add nothing to md5List.
        if (!allValid) {
            hostInfos.add(new EventRecord(url, urlIps, ""));
        } else {
            String md5 = DigestUtil.md5(response);
            LogUtils.debug("url:\t " + url + "\tMd5:" + md5);
            md5List.add(md5);
            hostInfos.add(new EventRecord(url, urlIps, md5));
        }
    }

    /**
     * Gives the host itself when it is an IP, "DNS error" when lookup fails, extractHost's result
     * for a malformed URL, and otherwise the joined addresses.
     */
    private String resolveIps(String url) {
        LogUtils.debug("url: [" + url + "]");
        InetAddress[] array;
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(url)) {
            URL url1;

            try {
                url1 = new URL(url);
                LogUtils.debug("url URL.getHost()-------" + url1.getHost());
                if (NetUtil.isIp(url1.getHost())){
                    return url1.getHost();
                }
                array = InetAddress.getAllByName(url1.getHost());
                LogUtils.debug("array: [" + Arrays.toString(array) + "]");

            } catch (UnknownHostException e) {
                e.printStackTrace();
                return "DNS error";
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return extractHost(url);
            }

            if (array != null) {
                for (InetAddress anArray : array) {
                    String scheme = url1.getProtocol() + "://" + anArray.getHostAddress();
                    list.add(extractHost(scheme));
                }
            }

        }
        LogUtils.debug("getIpOfUrl list --------" + list.toString());
        LogUtils.debug("getIpOfUrl list result ---------" + NetUtil.joinList(list));

        return NetUtil.joinList(list);
    }

    private String extractHost(String urlString) {
        // Matches a scheme, a host name or dotted IPv4 address, and an optional port of up to four
        // digits.
        Pattern pattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)");
        Matcher matcher = pattern.matcher(urlString);
        boolean result = matcher.matches();
        if (!result) {
            String[] urls = urlString.split("((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)");
            if (urls.length > 1) {
                urlString = urlString.substring(0, urlString.length() - urls[1].length());
            } else {
                // With no match the split returns the text unchanged, so it is parsed as it is.
                urlString = urls[0];
            }
        }
        URL myUrl = null;
        try {
            myUrl = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Null when the text still cannot be parsed as a URL.
        return myUrl != null ? myUrl.getHost() : null;
    }

    /**
     * The fields are set before the task is queued so runCheck sees them; taskAppId is read from
     * PreferenceStore by the task id.
     */
    public void startCheck(int taskId, String name, ResultCallback callback) {
        taskAppId = String.valueOf(PreferenceStore.getTaskAppId(context, taskId));
        this.taskId = String.valueOf(taskId);
        this.callback = callback;
        this.name = name;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runCheck();
            }
        });
    }

    /**
     * Receives the task id, name, result code and the per-URL records once a run ends.
     */
    public interface ResultCallback {
        void onResult(Context context, int taskId, String name, int result, List<EventRecord> hostDetails);
    }
}
