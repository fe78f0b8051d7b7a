// A stand-in for Cloud Firestore's DocumentSnapshot, which no registry here serves.
// The data of one stored document as it was when the query ran.
package com.google.firebase.firestore;

import java.util.Map;

public final class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    /** The field's value, or null when the document has no such field. */
    public String getString(String field) {
        return (String) data.get(field);
    }
}
