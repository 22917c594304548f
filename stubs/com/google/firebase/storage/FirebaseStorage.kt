// Stand-in for the Storage SDK (firebase-storage), which no registry here serves: LoadRepository
// only takes the instance.
package com.google.firebase.storage

class FirebaseStorage private constructor() {
    companion object {
        private val shared by lazy { FirebaseStorage() }

        /**
         * Unlike the SDK, needs no initialized FirebaseApp.
         */
        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}
