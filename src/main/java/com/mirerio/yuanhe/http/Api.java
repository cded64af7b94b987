/*
 * Builds a signed GET request for the current district's topic list and hands the response to the
 * inherited handler.
 */
package com.mirerio.yuanhe.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.mirerio.yuanhe.data.GlobalData;

import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class Api extends BaseApi {
    private static final String DEVICE = "2";

    public Api(CallBack callBack, Context context) {
        super(callBack, context);
    }
    
    
    /**
     * 获取当前社区的话题列表
     */
    public void getTopics(int pageSize, int pageIndex) {
        String curDate = GlobalData.GetCurDate();
        // Signature input joins district ID, page size, page index, platform and current date,
        // then a fixed key, with no separators.
        String signatureStr = GlobalData.DistrictID + pageSize + pageIndex + "android" + curDate + "YOUR_SIGN_KEY";
        String signatureMD5 = Util.MD5(signatureStr);
        // Keeps only characters 8 through 23 of the digest, sixteen characters.
        signatureMD5 = signatureMD5.substring(8, 24);
        // Same fields in the same order as the signature input, minus the key, separated by
        // "@@@@".
        String reqParam = GlobalData.DistrictID + "@@@@" + pageSize + "@@@@" + pageIndex + "@@@@" + "android" + "@@@@" + curDate;
        String url = WebUrlFactory.SERVER_IP + "handlers/district/GetDistrictTopicListHandler.ashx";
        RequestParams params = new RequestParams();
        params.put("signature", signatureMD5);
        params.put("reqParam", reqParam);
        // The parameters are already encoded into the query string by toString, so no separate
        // params object is passed.
        Client.get(url + "?" + params.toString(), null, handler);
    }
}
