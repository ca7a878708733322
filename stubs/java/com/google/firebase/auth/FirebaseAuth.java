// Stand-in for Firebase Auth (not served by any registry): the app only names the type.
package com.google.firebase.auth;

public class FirebaseAuth {
}
