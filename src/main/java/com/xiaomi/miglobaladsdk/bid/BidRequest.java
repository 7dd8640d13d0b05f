/*
 * Sends a bidding auction request for one placement and turns the server's JSON reply into a
 * BidResponse. requestBidServer picks the endpoint and calls getHttpParams. That fills one shared
 * map with ad count, experiment ids and bucket info, then collects a token from the "mi" adapter
 * and from each enabled bid-type-1 config item the SmartDropper has not dropped, and signs the
 * parameters. createFromBidJson parses the reply: it sorts the DSP list, merges it with the stored
 * config items and maps each bid through createBidDataBean. Callers set the config beans,
 * experiment ids and dropper before requesting, and mIsLoading makes calls made during a pending
 * request return at once.
 */
package com.xiaomi.miglobaladsdk.bid;

import com.xiaomi.utils.Logger;

import okhttp3.FormBody;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.debug.AdInspector;
import com.xiaomi.miglobaladsdk.bid.bean.BidDataBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.bid.bean.BidTokenBean;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoaderFactory;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;
import com.xiaomi.miglobaladsdk.internal.dsp.DspConfigMerger;
import com.xiaomi.miglobaladsdk.internal.manager.SmartDropper;
import com.xiaomi.miglobaladsdk.internal.error.RequestError;
import com.xiaomi.miglobaladsdk.internal.network.HttpRequester;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.Commons;

import params.KeyValuePair;

import signing.RequestSigner;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 竞价请求类
 */
public class BidRequest {

  private static final String TAG = "BidRequest";

  /**
   * Passed to requestFinished when parsing produced no BidResponse; a parsed response, or a
   * transport error, uses -1 instead.
   */
  public static final int BID_REQUEST_CODE_NO_FILL = 1;
  /** A system property that, when set, replaces the bid server URL. */
  public static final String BID_URL_PROPERTY = "miadsdk.bid.url";
  /**
   * Replaced wholesale by setConfigBeans; read both to build the per-DSP token list and to merge
   * with the DSP list in the reply.
   */
  private List<StyleItem> mConfigBeans = new ArrayList<>();
  private String mediaExplds;
  /**
   * Set when a request starts and cleared in both response callbacks; while it is set,
   * requestBidServer returns without sending and without invoking any callback.
   */
  private boolean mIsLoading;
  private SmartDropper mSmartDrop;
  /**
   * Names of DSPs skipped by the dropper during the most recent token assembly; emptied at the
   * start of each assembly.
   */
  private ArrayList mSmartDropList = new ArrayList();


  /**
   * 组装渠道adapter的[渠道名，biddingtoken]
   */
  private String assembleBidRequestInfo(Context mContext, Map<String, Object> map) {
    // The result is a JSON array string with one {dsp, bidToken, placementId} object per eligible
    // item, so two eligible items give two objects and none gives "[]".
    JSONArray bidRequestArray = new JSONArray();
    mSmartDropList.clear();
    // An exception on any item ends the whole loop, but entries already added are kept and
    // returned.
    try {
      if (mConfigBeans != null && mConfigBeans.size() > 0) {
        for (int i = 0; i < mConfigBeans.size(); i++) {
          StyleItem item = mConfigBeans.get(i);
          // Only enabled items with bidType 1 take part; other items are neither tokened nor
          // reported as dropped.
          if (!item.disabled
              && item.bidType == 1) {
            // 如果命中熔断，则直接跳过
            if (null != mSmartDrop && mSmartDrop.isDropped(item.dspName)) {
              Logger.d(TAG, "assembleBidRequestInfo continue: " + item.dspName);
              AdReportHelper.reportEventSmartDrop2(item.dspName, item.tagId, item.placementId);
              mSmartDropList.add(item.dspName);
            } else {
              String adapterName = BidAdapterUtil.getAdapterName(item.dspName);
              // Items whose DSP has no adapter name are left out of the request without any log or
              // report.
              if (!TextUtils.isEmpty(adapterName)) {
                BidAdapter bidAdapter = (BidAdapter) NativeAdLoaderFactory.newAdapterInstance(adapterName);
                BidTokenBean bidTokenBean = new BidTokenBean();
                bidTokenBean.tagId = item.placementId;
                bidTokenBean.dspName = item.dspName;
                bidTokenBean.mediationVersion = "5.12.0.0";
                // The same map built in getHttpParams, so adapters can read adsCount, mediaExpIds,
                // dcid and configBucketId when producing their token.
                bidTokenBean.map = map;
                String biddingToken = bidAdapter.getBiddingToken(mContext, bidTokenBean);
                JSONObject adSourceObject = new JSONObject();
                adSourceObject.put("dsp", item.dspName);
                adSourceObject.put("bidToken", biddingToken);
                adSourceObject.put("placementId", item.placementId);
                bidRequestArray.put(adSourceObject);

                Logger.d(TAG, "bid->" + item.dspName + "  pid = " + item.placementId + " bidToken =" + biddingToken);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Logger.d(TAG, "bid->get Adapter token error " + e.getMessage());
    }
    return bidRequestArray.toString();
  }

  // 设置dcid和bucketID
  private void buildBucketInfo(StyleItem placementConfig,
      Map<String, Object> requestMap) {
    if (placementConfig != null) {
      try {
        // Each key is added only when its value is non-empty, so the server gets a missing key
        // instead of an empty string.
        if (!TextUtils.isEmpty(placementConfig.dcid)) {
          requestMap.put("dcid", placementConfig.dcid);
        }
        if (!TextUtils.isEmpty(placementConfig.configBucketId)) {
          requestMap.put("configBucketId", placementConfig.configBucketId);
        }
      } catch (Exception e) {
        Logger.e(TAG, "buildBucketInfo exception:", e);
      }
    }
  }

  private void buildImpRequest(StyleItem placementConfig, Map<String, Object> requestBodyMap) {
    if (placementConfig != null) {
      try {
        requestBodyMap.put("adsCount", placementConfig.adsCount);
        // Holds null if setMediaExplds was never called; HashMap accepts null values.
        requestBodyMap.put("mediaExpIds", mediaExplds);
      } catch (Exception e) {
        Logger.e(TAG, "buildImpRequest exception:", e);
      }
    }
  }

  /**
   * How adm is read depends on the DSP prefix. "mt" takes adm.id, "pg" takes adm.adm and "yd"
   * takes adm.signaldata, all from a nested adm object, and for these adm ends up null when adm is
   * not an object. Any other or empty DSP takes adm as a plain string.
   */
  private BidDataBean createBidDataBean(JSONObject bidObject) {
    BidDataBean bidDataBean = new BidDataBean();
    String dsp = bidObject.optString("dsp");
    bidDataBean.setIid(bidObject.optString("id"));
    if (!TextUtils.isEmpty(dsp) && dsp.startsWith("mt")) {
      String adm = getMTAdm(bidObject);
      bidDataBean.setAdm(adm);
    } else if (!TextUtils.isEmpty(dsp) && dsp.startsWith("pg")) {
      String adm = getPGAdm(bidObject);
      bidDataBean.setAdm(adm);
    } else if (!TextUtils.isEmpty(dsp) && dsp.startsWith("yd")) {
      String adm = getYDAdm(bidObject);
      bidDataBean.setAdm(adm);
    } else {
      bidDataBean.setAdm(bidObject.optString("adm"));
    }
    bidDataBean.setImpid(bidObject.optString("impid"));
    bidDataBean.setExt(bidObject.optString("ext"));
    bidDataBean.setNotification_data(bidObject.optString("notification_data"));
    // A missing or non-numeric price becomes 0.
    bidDataBean.setPrice(bidObject.optDouble("price", 0));
    String dspPlacementId = bidObject.optString("dspPlacementId");
    // isNull is true both for a missing key and for JSON null, so these URL fields stay unset in
    // either case.
    if (!bidObject.isNull("lurl")) {
      bidDataBean.setLurl(bidObject.optString("lurl"));
    }
    if (!bidObject.isNull("nurl")) {
      bidDataBean.setNurl(bidObject.optString("nurl"));
    }
    if (!bidObject.isNull("burl")) {
      bidDataBean.setBurl(bidObject.optString("burl"));
    }
    bidDataBean.setDsp(dsp);
    bidDataBean.setDspPlacementId(dspPlacementId);

    return bidDataBean;
  }

  /**
   * 服务器数据转换为bid数据结构
   */
  private BidResponse createFromBidJson(String bidJsonString) {
    // Null is returned for empty input, a nonzero code, a missing dspList or a missing bids array;
    // a parse exception is logged and the current value of bidResponse is returned.
    if (TextUtils.isEmpty(bidJsonString)) {
      return null;
    }
    BidResponse bidResponse = null;
    try {
      JSONObject configObject = new JSONObject(bidJsonString);
      // 接口未请求成功，返回空值
      if (configObject.optInt("code") != 0) {
        return null;
      }

      JSONArray jsonArray = configObject.optJSONArray("bids");
      JSONArray dspArray = configObject.optJSONArray("dspList");
      bidResponse = new BidResponse();
      String cur = configObject.optString("cur");
      String bidId = configObject.optString("bidid");
      String requestId = configObject.optString("requestId");
      String winBidder = configObject.optString("winBidder");
      int adEcpm = configObject.optInt("skipntb");
      // Without a default, optDouble yields NaN when dynamicCoPrice is absent.
      double dynamicPrice = configObject.optDouble("dynamicCoPrice");
      bidResponse.setCur(cur);
      bidResponse.setBidid(bidId);
      bidResponse.setRequestId(requestId);
      bidResponse.setWinBidder(winBidder);
      bidResponse.setDynamicFloorPrice(dynamicPrice);
      bidResponse.setSkipNtb(adEcpm);
      ArrayList<BidDspListBean> bidDspListBeans = new ArrayList<>();
      // 如果dsplist是null，则返回null
      if (dspArray != null) {
        for (int i = 0; i < dspArray.length(); i++) {
          BidDspListBean dspListBean = new BidDspListBean();
          JSONObject dspListObject = dspArray.getJSONObject(i);
          dspListBean.setDsp(dspListObject.optString("dsp"));
          dspListBean.setPrice(dspListObject.optDouble("price"));
          dspListBean.setDspPlacementId(dspListObject.optString("dspPlacementId"));
          dspListBean.setPriceType(dspListObject.optInt("pt"));
          dspListBean.setRatio(dspListObject.optDouble("ratio"));
          dspListBean.setAdInfos(dspListObject.optString("adInfos"));
          bidDspListBeans.add(dspListBean);
        }
        // Collections.sort requires BidDspListBean to be Comparable, and the merge below sees the
        // list in that order.
        Collections.sort(bidDspListBeans);
        // 设置配置参数
        DspConfigMerger.merge(mConfigBeans, bidDspListBeans);
        bidResponse.setDspList(bidDspListBeans);

        ArrayList<BidDataBean> bidDataBeans = new ArrayList<>();
        if (jsonArray != null) {
          for (int i = 0; i < jsonArray.length(); i++) {
            bidDataBeans.add(createBidDataBean(jsonArray.getJSONObject(i)));
          }
          bidResponse.setBids(bidDataBeans);
        } else {
          Logger.w(TAG, "bid-> bid failed. bids is null");
          // A reply that has a dspList but no bids array still counts as no fill.
          bidResponse = null;
        }
      } else {
        Logger.w(TAG, "bid-> bid failed. dsplist is null");
        bidResponse = null;
      }

    } catch (Exception e) {
      Logger.e(TAG, "bid->DspConfig: ConfigResponse create error", e);
    }
    return bidResponse;
  }

  /**
   * Keys and values are URL-encoded here and added with addEncoded so FormBody does not encode
   * them again; a null value makes URLEncoder throw, which is rethrown as a RuntimeException.
   */
  private FormBody.Builder encodeParameters(Map<String, String> params) {
    try {
      FormBody.Builder requestBody = new FormBody.Builder();
      for (Map.Entry<String, String> entry : params.entrySet()) {
        requestBody.addEncoded(URLEncoder.encode(entry.getKey(), "UTF-8"), URLEncoder.encode(entry.getValue(), "UTF-8"));
      }
      return requestBody;
    } catch (Exception e) {
      throw new RuntimeException("Encoding not supported: " + params.toString(), e);
    }
  }

  /**
   * 组装竞价请求接口参数
   */
  private Map<String, String> getHttpParams(Context context, StyleItem placementConfig, String url) {
    // The signature covers the five entries miBidToken, bidRequest, v, isTest and apv and is then
    // added as a sixth, so any parameter added after signing is sent unsigned.
    Map<String, String> params = new HashMap<>();
    Map<String, Object> requestBodyMap = new HashMap<>();
    buildImpRequest(placementConfig, requestBodyMap);
    buildBucketInfo(placementConfig, requestBodyMap);

    // Both token calls receive the same requestBodyMap, which buildImpRequest and buildBucketInfo
    // must fill before they run.
    params.put("miBidToken", getMIBidToken(context, placementConfig, requestBodyMap));
    params.put("bidRequest", assembleBidRequestInfo(context, requestBodyMap));
    params.put("v", "2.0");
    params.put("isTest",
        (ConstantManager.getInstace().issUseStaging() || AdInspector.getInstance().isTestMode()) ? "1" : "0");
    params.put("apv", "5.12.0.0");

    List<KeyValuePair> originParams = new ArrayList<>();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      originParams.add(new KeyValuePair(entry.getKey(), entry.getValue()));
    }
    // Host and path come from the final URL, so a URL set through the system property also changes
    // what gets signed.
    Uri uri = Uri.parse(url);
    String sign = RequestSigner.sign(uri.getHost(), uri.getPath(), originParams, "");
    params.put("sign", sign);
    return params;
  }

  private String getMIBidToken(Context context, StyleItem placementConfig, Map<String, Object> requestMap) {
    // Stays empty when there is no "mi" adapter or when token generation throws, and the empty
    // string is still sent as miBidToken.
    String miToken = "";
    try {
      String adapterName = BidAdapterUtil.getAdapterName("mi");
      if (!TextUtils.isEmpty(adapterName)) {
        BidAdapter bidAdapter = (BidAdapter) NativeAdLoaderFactory.newAdapterInstance(adapterName);
        BidTokenBean bidTokenBean = new BidTokenBean();
        bidTokenBean.tagId = placementConfig.tagId;
        bidTokenBean.map = requestMap;
        miToken = bidAdapter.getBiddingToken(context, bidTokenBean);
      }
    } catch (Exception e) {
      Logger.e(TAG, "getMIBidToken error: ", e);
    }
    return miToken;
  }

  private String getMTAdm(JSONObject bidObject) {
    JSONObject admObject = bidObject.optJSONObject("adm");
    if (admObject != null) {
      return admObject.optString("id");
    }
    return null;
  }

  private String getPGAdm(JSONObject bidObject) {
    JSONObject admObject = bidObject.optJSONObject("adm");
    if (admObject != null) {
      return admObject.optString("adm");
    }
    return null;
  }

  private String getYDAdm(JSONObject bidObject) {
    JSONObject admObject = bidObject.optJSONObject("adm");
    if (admObject != null) {
      return admObject.optString("signaldata");
    }
    return null;
  }

  private BidResponse parseResponse(String response) {
    BidResponse dspConfigResponse = null;
    dspConfigResponse = createFromBidJson(response);
    return dspConfigResponse;
  }

  /**
   * Returns the live list rather than a copy, so its contents change with the next request.
   */
  public ArrayList getSmartDropList() {
    return mSmartDropList;
  }

  public void requestBidServer(Context context, final StyleItem placementConfig, final BidCallback callback, final AuctionManager.BidRequestCallback requestCallback) {
    if (mIsLoading) {
      Logger.d(TAG, "bid->requesting bid server, please wait");
      return;
    }
    mIsLoading = true;
    String url = "";
    if (ConstantManager.getInstace().issUseStaging()) {
      url = Commons.getRequestUrl("https://", "test.", "ad.intl.example/", "bid/internal/auction");
    } else {
      url = Commons.getRequestUrl("https://", "api.", "ad.intl.example/", "bid/internal/auction");
    }
    // A value set for BID_URL_PROPERTY replaces both the staging and the production URL.
    url = System.getProperty(BID_URL_PROPERTY, url);

    // Parameters, including every adapter token call, are built on the calling thread before the
    // post is issued.
    Map<String, String> httpParams = getHttpParams(context, placementConfig, url);

    Logger.i(TAG, "bid->", placementConfig.tagId, " request url: ", url);

    HttpRequester.post(url, encodeParameters(httpParams), null, new HttpRequester.ResponseListener() {
      @Override
      public void onResponse(int statusCode, HashMap<String, String> headers, InputStream is, String encoding, long contentLength) {
        // The whole body is read into one string before parsing.
        String decodeContent = HttpRequester.readContent(is, encoding);

        BidResponse bidResponse = parseResponse(decodeContent);

        // For example, a reply whose code is 3 parses to null and is reported with code 1; a reply
        // with dspList and bids is reported with -1.
        requestCallback.requestFinished(bidResponse, callback, bidResponse == null ? BID_REQUEST_CODE_NO_FILL : -1);

        // Cleared only after the callback returns, so a new requestBidServer call made from inside
        // requestFinished is ignored.
        mIsLoading = false;
      }

      @Override
      public void onError(int statusCode, RequestError error) {
        Logger.w(TAG, "bid->" + placementConfig.tagId + " onError=" + statusCode);
        // A transport failure reports a null response with -1, which keeps it apart from the
        // no-fill code.
        requestCallback.requestFinished(null, callback, -1);
        mIsLoading = false;
      }
    });
  }

  /**
   * Copies into the existing list, so later changes to the caller's list do not affect this
   * instance; a null argument throws.
   */
  public void setConfigBeans(List<StyleItem> configBeans) {
    mConfigBeans.clear();
    mConfigBeans.addAll(configBeans);
  }

  public void setMediaExplds(String mediaExplds) {
    this.mediaExplds = mediaExplds;
  }

  public void setSmartDrop(SmartDropper mSmartDrop) {
    this.mSmartDrop = mSmartDrop;
  }

}
