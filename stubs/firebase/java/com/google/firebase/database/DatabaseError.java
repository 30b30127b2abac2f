// Stand-in for the Firebase Realtime Database client: the in-memory tree never cancels a listener,
// so nothing creates one; the app's listeners name it.
package com.google.firebase.database;

public class DatabaseError {
}
