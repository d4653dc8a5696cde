/*
 * Serializable base that holds the record id. The base getTypeCode returns 6, and the shown
 * subclasses override it with codes 1 to 5.
 */
package com.e1c.mobile.nfc.ndef.records;

import androidx.annotation.Keep;

import java.io.Serializable;

public class InternalRecordNdef implements Serializable {
    public final String id;

    public InternalRecordNdef(String id) {
        this.id = id;
    }

    @Keep
    public String getID() {
        return id;
    }

    @Keep
    public int getTypeCode() {
        return 6;
    }
}
