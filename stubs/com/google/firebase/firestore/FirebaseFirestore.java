// A stand-in for Cloud Firestore's FirebaseFirestore, which no registry here serves.
// A small working replacement with no server: one instance per process keeps the documents of each
// collection in memory, in the order they were added.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection name to its documents' data, oldest first. Guarded by this. */
    private final Map<String, List<Map<String, Object>>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized void store(String collectionPath, Map<String, Object> data) {
        List<Map<String, Object>> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new ArrayList<>();
            collections.put(collectionPath, documents);
        }
        documents.add(new HashMap<>(data));
    }

    /** Copies of the collection's documents, so a snapshot does not change after it is taken. */
    synchronized List<Map<String, Object>> documents(String collectionPath) {
        List<Map<String, Object>> copies = new ArrayList<>();
        List<Map<String, Object>> documents = collections.get(collectionPath);
        if (documents != null) {
            for (Map<String, Object> data : documents) {
                copies.add(new HashMap<>(data));
            }
        }
        return copies;
    }
}
