/*
 * Shared constants: the image cache budget and the default HTTP headers of the two backends,
 * filled once by the static block when the class is loaded.
 */
package com.pelvefen.cashtocode.util;

import java.util.HashMap;
import java.util.Map;

public final class Constants {

    private Constants() {
    }

    /**
     * Memory budget of the image cache in MB.
     */
    public static final int CACHE_MEMORY_SIZE = 8;

    /**
     * Headers of the Contentful requests. The access token travels in the URL.
     */
    public static final Map<String, String> CONTENTFUL_BASIC_HEADERS = new HashMap<>();

    /**
     * Headers of the payments requests that send a body. The Content-Type comes from
     * BackendRequest.getBodyContentType.
     */
    public static final Map<String, String> TRANSACTION_BASIC_HEADERS = new HashMap<>();

    /**
     * Headers of the payments requests without a body.
     */
    public static final Map<String, String> TRANSACTION_BASIC_HEADERS_GET = new HashMap<>();

    static {
        CONTENTFUL_BASIC_HEADERS.put("Accept", "application/json");
        TRANSACTION_BASIC_HEADERS.put("Accept", "application/vnd.cashtocode.api.v2+json");
        // The GET map gets the same Accept value as the body map but is a separate instance, so
        // headers for one kind of request can change without touching the other.
        TRANSACTION_BASIC_HEADERS_GET.put("Accept", "application/vnd.cashtocode.api.v2+json");
    }
}
