/*
 * Parses the key={value} items of a payment result string into a map, and each getter reads one
 * key from that map.
 */
package com.belvibex.eduol.wxapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝同步返回的结果串 "resultStatus={9000};memo={...};result={...}" 拆出的各项。
 */
public class PayResult {

    /** key={value}, the value running to the "}" before the next "key={" or the end. */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)");

    private final Map<String, String> values = new HashMap<>();

    /**
     * A null string leaves the map empty, so every getter returns null; when a key appears twice,
     * the later value wins.
     */
    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher matcher = ITEM.matcher(rawResult);
        while (matcher.find()) {
            values.put(matcher.group(1), matcher.group(2));
        }
    }

    public String getResultStatus() {
        return values.get("resultStatus");
    }

    public String getResult() {
        return values.get("result");
    }
}
