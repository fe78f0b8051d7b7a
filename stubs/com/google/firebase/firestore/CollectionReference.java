// A stand-in for Cloud Firestore's CollectionReference, which no registry here serves.
// One collection of the in-memory FirebaseFirestore: a query over all its documents, and add(data)
// stores a copy of the data as a new document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, new LinkedHashMap<String, Object>());
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        firestore.store(collectionPath, data);
        return Tasks.forResult(new DocumentReference());
    }
}
