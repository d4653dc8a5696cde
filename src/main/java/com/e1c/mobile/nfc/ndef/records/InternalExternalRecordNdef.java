/*
 * Holds an external-type record: the domain before the first colon, the type after it, and the
 * payload array as passed in, by reference. getTypeCode returns 1, and the @Keep accessors are
 * left in place by code shrinking.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalExternalRecordNdef extends InternalRecordNdef {
    public final String domain;
    public final String recordType;
    public final byte[] data;

    public InternalExternalRecordNdef(String id, String domain, String recordType, byte[] data) {
        super(id);
        this.domain = domain;
        this.recordType = recordType;
        this.data = data;
    }

    @Keep
    public byte[] getData() {
        return data;
    }

    @Keep
    public String getDomain() {
        return domain;
    }

    @Keep
    public String getRecordType() {
        return recordType;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 1;
    }
}
