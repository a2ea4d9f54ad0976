package com.zaldenia.sdk.common.http;

import java.util.Map;

/** The same signing as ParamsUtil, for the web page, as a JSON string. */
public class WebSignUtil {
    public static String getSignWebData(Object params, Map<String, Object> map) {
        return HttpConfig.HttpConfig.getGson().toJson(ParamsUtil.build(map));
    }
}
