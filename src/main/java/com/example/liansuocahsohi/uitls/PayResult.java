/*
 * Pulls the resultStatus and result values out of the result string. The memo key is only used as
 * a boundary.
 */
package com.example.liansuocahsohi.uitls;

/**
 * 支付宝 SDK 的同步结果：resultStatus={9000};result={...};memo={...}
 */
public class PayResult {
    private static final String[] KEYS = {"resultStatus", "result", "memo"};

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={...} 的内容。值里可以有 ; 和 {}：它在下一个 "};已知键={" 或最后一个 } 处结束。
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = -1;
        int from = 0;
        while (true) {
            int i = content.indexOf(prefix, from);
            if (i < 0) {
                break;
            }
            // A match counts only at the start or right after ';', so the prefix appearing inside
            // another value is skipped.
            if (i == 0 || content.charAt(i - 1) == ';') {
                start = i + prefix.length();
                break;
            }
            from = i + 1;
        }
        if (start < 0) {
            return null;
        }
        int end = -1;
        // The nearest following "};key={" ends the value. For "resultStatus={9000};result={a;b}",
        // resultStatus stops at "};result={" and gives "9000". result has no later key, so it runs
        // to the last '}' and gives "a;b".
        for (String k : KEYS) {
            int i = content.indexOf("};" + k + "={", start);
            if (i >= 0 && (end < 0 || i < end)) {
                end = i;
            }
        }
        if (end < 0) {
            end = content.lastIndexOf('}');
        }
        // Covers a missing closing brace, where lastIndexOf gives -1 or a brace before the value.
        if (end < start) {
            return "";
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
