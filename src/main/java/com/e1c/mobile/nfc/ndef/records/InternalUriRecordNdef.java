/*
 * Holds a URI as a string, whichever record kind the parser built it from. getTypeCode returns 5.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalUriRecordNdef extends InternalRecordNdef {
    public final String uri;

    public InternalUriRecordNdef(String id, String uri) {
        super(id);
        this.uri = uri;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 5;
    }

    @Keep
    public String getUri() {
        return uri;
    }
}
