/*
 * Prefix table for URI records: the first payload byte is an index into it, and the prefix found
 * there goes before the remaining payload bytes. The table has 36 entries, so valid codes run from
 * 0 to 35.
 */
package com.e1c.mobile.nfc.ndef;

public class NdefMessageBuilder {

    // URI identifier codes of the NFC Forum URI record type: the first payload byte indexes this
    // table.
    public static final String[] URI_PREFIXES = {
            "",
            "http://www.",
            "https://www.",
            "http://",
            "https://",
            "tel:",
            "mailto:",
            "ftp://anonymous:anonymous@",
            "ftp://ftp.",
            "ftps://",
            "sftp://",
            "smb://",
            "nfs://",
            "ftp://",
            "dav://",
            "news:",
            "telnet://",
            "imap:",
            "rtsp://",
            "urn:",
            "pop:",
            "sip:",
            "sips:",
            "tftp:",
            "btspp://",
            "btl2cap://",
            "btgoep://",
            "tcpobex://",
            "irdaobex://",
            "file://",
            "urn:epc:id:",
            "urn:epc:tag:",
            "urn:epc:pat:",
            "urn:epc:raw:",
            "urn:epc:",
            "urn:nfc:",
    };
}
