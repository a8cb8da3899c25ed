package com.jalrenor.bh.util;

import java.time.Instant;

import lombok.experimental.UtilityClass;

@UtilityClass
public class BundleDateTimeUtils {

    /**
     * Epoch milliseconds as an ISO-8601 UTC date-time, for example "2026-12-16T12:00:00.250Z".
     */
    public static String formatIsoDateTime(long epochMillis) {
        return Instant.ofEpochMilli(epochMillis).toString();
    }
}
