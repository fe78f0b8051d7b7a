// A stand-in for Cloud Firestore's DocumentReference, which no registry here serves.
// What add() hands to its success listener; the app's code reads nothing from it.
package com.google.firebase.firestore;

public final class DocumentReference {

    DocumentReference() {
    }
}
