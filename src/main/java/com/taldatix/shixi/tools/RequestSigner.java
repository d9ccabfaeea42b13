/*
 * Builds a request signature: a short Base64 token made from the current time followed by a Base64
 * hash of the URL path, URL-encoded together. buildTimestampToken, toHex and hexToBytes are static
 * helpers that feed one another, and signUrl is reached through the lazily made singleton.
 */
package com.taldatix.shixi.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestSigner {
    private static RequestSigner instance;


    private RequestSigner() {
    }

    public static RequestSigner getInstance() {
        if (instance == null) {
            instance = new RequestSigner();
        }
        return instance;
    }

    /**
     * Encodes the lower three bytes of the current unix time (seconds) as unpadded Base64.
     */
    public static String buildTimestampToken() {
        long timestamp = System.currentTimeMillis() / 1000;
        // Splits the seconds into three bytes and drops any higher ones; e.g. 0x12345678 gives
        // first 0x34, middle 0x56, last 0x78, so the hex is 345678 and the token is four Base64
        // characters.
        int last = (int) (timestamp % 256);
        int middle = (int) (timestamp / 0x100 % 256);
        int first = (int) (timestamp / 0x10000 % 256);
        String s = String.valueOf((char) first) + String.valueOf((char) middle)
                + String.valueOf((char) last);
        String result = toHex(s);
        byte[] resultBytes = hexToBytes(result);
        return Base64.encodeToString(resultBytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        } else if (hex.length() == 0) {
            return new byte[0];
        }
        byte[] ba = new byte[hex.length() / 2];
        // Odd-length input loses its last digit because the byte count is the length halved.
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer
                    .parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    public static String toHex(String str) {
        String result = "";

        for (int i = 0; i < str.length(); i++)
            result += String.format("%02x", (int) str.charAt(i));

        return result;
    }

    public String signUrl(String url) {
        // The URL must start with this prefix; only its length is used, and the characters are not
        // compared.
        String path = url.substring("https://api.q.example".length());
        String md5 = CommonUtils.md5("ht" + path);
        // 18 hex digits give 9 bytes, which Base64 encodes to exactly 12 characters, so together
        // with the 4-character time token the signature is 16 characters before URL encoding.
        md5 = md5.substring(0, 18).toLowerCase();
        byte[] md5Bytes = hexToBytes(md5);
        String md5Base64 = Base64.encodeToString(md5Bytes, Base64.NO_PADDING | Base64.NO_WRAP);
        String sig = buildTimestampToken()
                + md5Base64;
        try {
            sig = URLEncoder.encode(sig, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sig = "";
        }
        return sig;
    }
}
