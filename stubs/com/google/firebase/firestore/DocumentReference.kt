// Stand-in for the Firestore SDK's DocumentReference: get, set (whole or merged) and update of one
// in-memory document, each answered through a completed com.google.android.gms.tasks.Task.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Date

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, private val path: String) {
    fun get(): Task<DocumentSnapshot> = Tasks.forResult(DocumentSnapshot(firestore.documents[path]))

    fun set(data: Map<String, Any>): Task<Void> = write(resolve(data))

    fun set(data: Map<String, Any>, options: SetOptions): Task<Void> =
        write(if (options.merge) firestore.documents[path].orEmpty() + resolve(data) else resolve(data))

    fun update(field: String, value: Any): Task<Void> = update(mapOf(field to value))

    fun update(data: Map<String, Any>): Task<Void> {
        val current = firestore.documents[path]
            ?: return Tasks.forException(IllegalStateException("NOT_FOUND: no document to update: $path"))
        return write(current + resolve(data))
    }

    private fun write(data: Map<String, Any?>): Task<Void> {
        firestore.documents[path] = data
        return Tasks.forResult(null)
    }

    private fun resolve(data: Map<String, Any>): Map<String, Any?> =
        data.mapValues { (_, value) -> if (value === FieldValue.SERVER_TIMESTAMP) Date() else value }
}

class DocumentSnapshot internal constructor(private val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    /**
     * Gives null for a non-string value, where the SDK throws.
     */
    fun getString(field: String): String? = data?.get(field) as? String
}
