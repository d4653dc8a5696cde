package com.e1c.mobile.nfc.ndef.records;

/**
 * Empty record (TNF_EMPTY). It has no id and keeps the base class's type code.
 */
public class InternalEmptyRecordNdef extends InternalRecordNdef {
    /**
     * TNF_EMPTY records become this class; the parser test expects type code 6 from it.
     */
    public InternalEmptyRecordNdef() {
        super("");
    }
}
