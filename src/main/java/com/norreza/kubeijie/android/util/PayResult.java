/*
 * Extracts resultStatus from an Alipay result string split on semicolons.
 */
package com.norreza.kubeijie.android.util;

/**
 * Reads resultStatus out of the Alipay result string "resultStatus={9000};result={...};memo={...}".
 */
public class PayResult {
    public String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                // Example: "resultStatus={9000}" yields "9000"; null input or no match leaves
                // null.
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }
}
