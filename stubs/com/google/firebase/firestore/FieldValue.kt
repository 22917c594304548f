// Stand-in for the Firestore SDK's FieldValue, SetOptions and ListenerRegistration.
package com.google.firebase.firestore

class FieldValue private constructor() {
    companion object {
        /**
         * Stored as a device Date, not the SDK's server Timestamp.
         */
        internal val SERVER_TIMESTAMP = FieldValue()

        /** Written as the time of the write. */
        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}

fun interface ListenerRegistration {
    fun remove()
}
