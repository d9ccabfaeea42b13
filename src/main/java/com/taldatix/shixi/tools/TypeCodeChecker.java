package com.taldatix.shixi.tools;

/**
 * Reports whether a type code is one of five accepted strings; the match is exact, so null or "09"
 * gives false.
 */
public class TypeCodeChecker {

    public static boolean isSupportedType(String typeCode) {
        return
                "1".equals(typeCode) ||
                        "9".equals(typeCode) ||
                        "17".equals(typeCode) ||
                        "10".equals(typeCode) ||
                        "15".equals(typeCode);
    }
}
