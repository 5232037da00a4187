/*
 * Turns request parameters into a signed query map: sorted string pairs plus a timestamp, hashed
 * with MD5 into sign.
 */
package md5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口参数签名：把请求参数转成字符串，加上时间戳 timestamp，再按参数名排序后拼成
 * "k1=v1&k2=v2..."，取 MD5 作为 sign。返回的 Map 直接交给 Retrofit 的 @QueryMap。
 */
public class CommonEncryptionUtils {

    public static Map<String, String> getEncryptionMap(Map<String, ?> params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null values are dropped, so they are neither sent nor signed.
            if (entry.getValue() != null) {
                sorted.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Put after the caller's entries, so a timestamp passed by the caller is replaced.
        sorted.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder content = new StringBuilder();
        // TreeMap iterates keys in String order, so {itemId=301} is signed as
        // itemId=301&timestamp=<ms>.
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Map<String, String> result = new HashMap<>(sorted);
        result.put("sign", md5(content.toString()));
        return result;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value as two lowercase digits, so the 16-byte
                // digest becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
