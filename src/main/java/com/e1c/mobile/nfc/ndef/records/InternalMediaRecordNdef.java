/*
 * Holds a MIME-media record: the type, lower-cased by the parser with its parameters removed, and
 * the payload array by reference. getTypeCode returns 2.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalMediaRecordNdef extends InternalRecordNdef {
    public final String mimeType;
    public final byte[] data;

    public InternalMediaRecordNdef(String id, String mimeType, byte[] data) {
        super(id);
        this.mimeType = mimeType;
        this.data = data;
    }

    @Keep
    public byte[] getData() {
        return data;
    }

    @Keep
    public String getMimeType() {
        return mimeType;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 2;
    }
}
