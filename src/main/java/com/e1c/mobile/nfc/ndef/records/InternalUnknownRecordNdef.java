/*
 * Holds a record that was not interpreted: its id and raw payload array, returned by getData as
 * given. getTypeCode returns 4.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

public class InternalUnknownRecordNdef extends InternalRecordNdef {
    public final byte[] data;

    public InternalUnknownRecordNdef(String id, byte[] data) {
        super(id);
        this.data = data;
    }

    @Keep
    public byte[] getData() {
        return data;
    }

    @Keep
    @Override
    public int getTypeCode() {
        return 4;
    }
}
