/*
 * Implements a shipper's account, profile, load-posting, quote, chat and referral operations
 * against a remote HTTP bridge that speaks Firestore's REST document JSON. Some writes fall back
 * to the Firebase SDK when the app has Firebase initialized. Every network call runs on a new
 * background thread and reports back through a callback posted to the main looper, usually as an
 * ok flag and a message. Writes go through bridgePatch and bridgeRequest, reads through
 * bridgeGetDocument or bridgeListDocuments, and results are decoded field by field with the
 * bridgeString family. Watch methods repeat a read through bridgePolling until the returned
 * registration is removed. The signed-in user id and a short address list live in one private
 * SharedPreferences file, and login must save that session before calls using currentUserId act on
 * the real account.
 */
package com.evneno.shipper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * The class holds no user state in memory; the session lives in prefs. Several instances built on
 * the same context therefore share one signed-in user.
 */
class LoadRepository(private val context: Context) {
    /**
     * True only when a FirebaseApp is already initialized for this context. When false, firestore
     * and storage stay null and every SDK fallback below is skipped, leaving the bridge as the
     * only path.
     */
    private val firebaseReady = FirebaseApp.getApps(context).isNotEmpty()
    private val firestore = if (firebaseReady) FirebaseFirestore.getInstance() else null
    private val storage = if (firebaseReady) FirebaseStorage.getInstance() else null
    /**
     * Holds the userId session key and the commonAddresses string; logout clears both together.
     */
    private val prefs = context.getSharedPreferences("shipper-session", Context.MODE_PRIVATE)

    /**
     * Reads the installed package's long version code and narrows it to Int, so checkAppVersion
     * can compare it with the remote shipperVersionCode.
     */
    fun currentAppVersionCode(): Int {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return info.longVersionCode.toInt()
    }

    /**
     * Drops a single trailing .0, so 1.2.0 becomes 1.2 and 1.0 becomes 1. A missing versionName
     * yields an empty string.
     */
    fun currentAppVersionName(): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return info.versionName.orEmpty().removeSuffix(".0")
    }

    /**
     * Returns true unconditionally, independent of firebaseReady.
     */
    fun isCloudEnabled(): Boolean = true

    /**
     * Falls back to demo-shipper when no session is saved. Every method keyed on the current user
     * reads and writes that document until login succeeds.
     */
    fun currentUserId(): String = prefs.getString("userId", null) ?: "demo-shipper"

    /**
     * Reports a user as present either when a session id is stored or when the Firebase SDK is
     * unavailable.
     */
    fun hasSignedInUser(): Boolean = prefs.getString("userId", null) != null || firestore == null

    fun register(
        email: String,
        password: String,
        accountType: String,
        documentUri: Uri?,
        referralCode: String,
        onResult: (Boolean, String) -> Unit,
    ) {
        // This check runs before any thread starts, so a missing document is reported
        // synchronously on the caller's thread.
        if (documentUri == null) {
            onResult(false, "Please upload required verification document")
            return
        }
        val id = userDocId(email)
        val main = Handler(Looper.getMainLooper())
        // The flag is shared by the worker thread, the SDK completion listener and the delayed
        // timeout runnable, which run at different times on different threads, hence an atomic
        // flag rather than a plain Boolean.
        val done = AtomicBoolean(false)
        // Only the first of timeout, success or failure reports a result.
        main.postDelayed({ done.compareAndSet(false, true).let { if (it) main.post { onResult(false, "注册超时，请检查网络后重试；如果证件照片很大，请重新拍一张清晰但更小的照片。") } } }, 45_000L)
        // Everything after the argument check runs off the main thread, because the bridge calls
        // block on HTTP and image encoding decodes a full bitmap.
        Thread {
            try {
                val normalized = normalizeAccount(email)
                val shipperDocId = "shipper-${normalized.replace("@", "_at_").replace(".", "_")}"
                val carrierDocId = "carrier-${normalized.replace("@", "_at_").replace(".", "_")}"
                // Both the shipper- and carrier- prefixed ids for the same normalized email are
                // checked, so one email cannot register in either role twice. bridgeGetDocument
                // returns null for any non-2xx answer, so only a found document stops
                // registration; a thrown network error lands in the catch below.
                if (bridgeGetDocument("users/$shipperDocId") != null || bridgeGetDocument("users/$carrierDocId") != null) {
                    done.compareAndSet(false, true).let { if (it) main.post { onResult(false, "账号已存在，请直接登录，不要重复注册。") } }
                    return@Thread
                }
                // Null when the image cannot be decoded or stays above the size cap after
                // shrinking. Registration then continues without it and records this in
                // verificationDocumentStatus.
                val verificationImage = encodeVerificationDocument(documentUri)
                // Each call to hashPassword draws a fresh random salt.
                val passwordHash = hashPassword(password)
                // Any accountType other than company is treated as an individual and expects an
                // identity card.
                val verificationDocumentType = if (accountType == "company") "business_license" else "identity_card"
                // Holds only string values and no image, because it is reused by the REST
                // fallback, which wraps every entry as a Firestore stringValue.
                val bridgeData = mapOf(
                    "email" to email.trim(),
                    "passwordHash" to passwordHash,
                    "role" to "shipper",
                    "referralCode" to id,
                    "referredBy" to referralCode.trim(),
                    "accountStatus" to "active",
                    "accountType" to accountType,
                    "verificationDocumentType" to verificationDocumentType,
                    "verificationDocumentStatus" to "Submitted",
                )
                // The full record sent to the bridge and the Firebase SDK. referralCode is the
                // user's own document id, which is what others enter as referredBy and what
                // watchReferralUsers matches against.
                val data = mutableMapOf<String, Any>(
                    "email" to email.trim(),
                    "passwordHash" to passwordHash,
                    "role" to "shipper",
                    "referralCode" to id,
                    "referredBy" to referralCode.trim(),
                    "accountStatus" to "active",
                    "accountType" to accountType,
                    "verificationDocumentType" to verificationDocumentType,
                    "verificationDocumentStatus" to if (verificationImage == null) "Submitted, image unreadable" else "Submitted",
                    "createdAt" to FieldValue.serverTimestamp(),
                )
                // Image fields are added only when encoding succeeded, so a failed encode leaves
                // no empty image field behind.
                if (verificationImage != null) {
                    data["verificationDocumentImageBase64"] = verificationImage
                    data["verificationDocumentMime"] = "image/jpeg"
                }
                // createdAt holds an SDK server-timestamp sentinel that bridgePatch would flatten
                // through toString. It is dropped here and replaced with a millisecond clock
                // value.
                val bridgeResult = bridgePatch("users/$id", data.filterKeys { it != "createdAt" } + mapOf("createdAtMs" to System.currentTimeMillis()))
                // Only a 2xx bridge answer counts as success; any other code, including -1 from a
                // connection error, moves on to the SDK when one exists.
                if (bridgeResult.first in 200..299) {
                    done.compareAndSet(false, true).let { if (it) main.post { onResult(true, if (verificationImage == null) "Registration submitted. ID image could not be uploaded; admin can request resubmission." else "Registration successful. Please sign in and submit documents for review.") } }
                } else {
                    // With no Firebase SDK the bridge failure is final. The message carries its
                    // status code and the first 120 characters of the response body.
                    val db = firestore ?: run {
                        done.compareAndSet(false, true).let { if (it) main.post { onResult(false, "Register failed through bridge ${bridgeResult.first}: ${bridgeResult.second.take(120)}") } }
                        return@Thread
                    }
                    // The SDK write is started from the main thread, and its completion listener
                    // also runs there.
                    main.post {
                        db.collection("users").document(id)
                            .set(data)
                            .addOnCompleteListener { writeTask ->
                                if (writeTask.isSuccessful) {
                                    done.compareAndSet(false, true).let { if (it) main.post { onResult(true, if (verificationImage == null) "Registration submitted. ID image could not be uploaded; admin can request resubmission." else "Registration successful. Please sign in and submit documents for review.") } }
                                } else {
                                    // If the SDK write fails, a last attempt goes straight to the
                                    // Firestore REST endpoint with the image-free string map. It
                                    // is tagged so the stored status shows which path produced the
                                    // record.
                                    val fallbackData = bridgeData + mapOf("verificationDocumentStatus" to "Submitted, SDK retry")
                                    registerWithoutImageByRest(id, fallbackData) { ok, msg -> done.compareAndSet(false, true).let { if (it) main.post { onResult(ok, msg) } } }
                                }
                            }
                    }
                }
            } catch (error: Exception) {
                // Catches failures from the existence check, image encoding, hashing or the bridge
                // call. The Firestore attempt reports through its own listener instead.
                done.compareAndSet(false, true).let { if (it) main.post { onResult(false, "Register network error: ${error.localizedMessage ?: error.javaClass.simpleName}") } }
            }
        }.start()
    }

    /**
     * Builds the Firestore REST document shape, a fields object mapping each name to a typed
     * value. Integers are written as decimal strings under integerValue, as that format expects,
     * so 3 becomes "3".
     */
    private fun firestoreDocument(
        stringFields: Map<String, String>,
        intFields: Map<String, Int> = emptyMap(),
        longFields: Map<String, Long> = emptyMap(),
    ): JSONObject {
        val fields = JSONObject()
        stringFields.forEach { (key, value) -> fields.put(key, JSONObject().put("stringValue", value)) }
        intFields.forEach { (key, value) -> fields.put(key, JSONObject().put("integerValue", value.toString())) }
        longFields.forEach { (key, value) -> fields.put(key, JSONObject().put("integerValue", value.toString())) }
        return JSONObject().put("fields", fields)
    }

    /**
     * Sends one PATCH straight to the Firestore REST API with a key query parameter, bypassing the
     * bridge. It posts exactly one result to the main thread whether the call succeeds, gets an
     * error status or throws.
     */
    private fun registerWithoutImageByRest(id: String, data: Map<String, String>, onResult: (Boolean, String) -> Unit) {
        Thread {
            try {
                // Targets the users collection of the default database; the id from userDocId is
                // appended as the document path.
                val base = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents/users/"
                val key = "YOUR_FIREBASE_API_KEY"
                val url = URL("$base$id?key=$key")
                val connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "PATCH"
                    connectTimeout = 15000
                    readTimeout = 15000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                connection.outputStream.use { stream ->
                    stream.write(firestoreDocument(data).toString().toByteArray(Charsets.UTF_8))
                }
                val code = connection.responseCode
                // Non-2xx answers carry their body on errorStream, which may be null. Either way
                // the text becomes a possibly empty string used in the failure message.
                val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                connection.disconnect()
                // A fresh main-looper Handler is used here because this method has no handler of
                // its own and is called from an SDK listener.
                Handler(Looper.getMainLooper()).post {
                    if (code in 200..299) onResult(true, "Registration submitted")
                    else onResult(false, "Fallback failed $code: ${body.take(120)}")
                }
            } catch (error: Exception) {
                Handler(Looper.getMainLooper()).post {
                    onResult(false, error.localizedMessage ?: error.javaClass.simpleName)
                }
            }
        }.start()
    }

    fun login(email: String, password: String, onResult: (Boolean, String) -> Unit) {
        val id = userDocId(email)
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                // A missing document, an error status or a document without fields all give zero
                // fields and skip to the SDK path. A password mismatch does the same, so a wrong
                // password is checked a second time through Firestore when the SDK is present.
                val fields = bridgeFields(bridgeGetDocument("users/$id"))
                if (fields.length() > 0 && passwordMatches(bridgeString(fields, "passwordHash"), bridgeString(fields, "password"), password)) {
                    // Accounts without accountStatus count as active; only the exact value blocked
                    // refuses sign-in.
                    val accountStatus = bridgeString(fields, "accountStatus", "active")
                    main.post {
                        if (accountStatus == "blocked") onResult(false, "Account is blocked. Please contact admin.")
                        else {
                            // saveSession runs before the callback, so the caller already sees
                            // currentUserId switched to this account.
                            saveSession(id)
                            onResult(true, "Signed in")
                        }
                    }
                    return@Thread
                }
            } catch (_: Exception) {
                // Fall through to the Firebase SDK when the bridge is unavailable.
            }
            // Without the SDK, every bridge miss, whether a wrong password or an unreachable
            // server, is reported with the same incorrect-credentials message.
            val db = firestore ?: run {
                main.post { onResult(false, "Account or password is incorrect") }
                return@Thread
            }
            main.post {
                db.collection("users").document(id)
                    .get()
                    .addOnCompleteListener { task ->
                        val user = if (task.isSuccessful) task.result else null
                        // Same rules as the bridge path: a stored hash is checked when present,
                        // otherwise the plain password field is compared.
                        if (user != null && user.exists() && passwordMatches(user.getString("passwordHash"), user.getString("password"), password)) {
                            val accountStatus = user.getString("accountStatus") ?: "active"
                            if (accountStatus == "blocked") onResult(false, "Account is blocked. Please contact admin.")
                            else {
                                saveSession(id)
                                onResult(true, "Signed in")
                            }
                        } else {
                            onResult(false, "Account or password is incorrect")
                        }
                    }
            }
        }.start()
    }

    fun logout() {
        // Clears the whole preferences file. The saved common addresses go along with the session,
        // and currentUserId reverts to demo-shipper.
        prefs.edit().clear().apply()
    }

    fun changePassword(newPassword: String, onResult: (Boolean, String) -> Unit) {
        // Only a minimum of four characters is enforced. This check runs synchronously on the
        // caller's thread before any thread starts.
        if (newPassword.length < 4) {
            onResult(false, "Password is too short")
            return
        }
        Thread {
            val passwordHash = hashPassword(newPassword)
            // Blanks the plain password field alongside the new hash, so only the hash remains
            // stored. runCatching turns a thrown connection error into code -1, so the fallback
            // branch runs.
            val bridgeResult = runCatching { bridgePatch("users/${currentUserId()}", mapOf("passwordHash" to passwordHash, "password" to "")) }.getOrElse(::bridgeFailure)
            Handler(Looper.getMainLooper()).post {
                if (bridgeResult.first in 200..299) {
                    onResult(true, "Password updated")
                    return@post
                }
                val db = firestore ?: run {
                    onResult(false, "Password update failed: ${bridgeResult.second.take(120)}")
                    return@post
                }
                // update only succeeds on an existing document, unlike the merge-set used by
                // updateProfile.
                db.collection("users").document(currentUserId())
                    .update(mapOf("passwordHash" to passwordHash, "password" to ""))
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) onResult(true, "Password updated")
                        else onResult(false, task.exception?.localizedMessage ?: "Password update failed")
                    }
            }
        }.start()
    }

    /**
     * Only flags the request on the current user's document through the bridge, with no SDK
     * fallback. Without a session it targets demo-shipper.
     */
    fun requestPasswordReset(onResult: (Boolean, String) -> Unit) {
        Thread {
            val bridgeResult = runCatching { bridgePatch(
                "users/${currentUserId()}",
                mapOf(
                    "passwordResetRequested" to true,
                    "passwordResetRequestedAtMs" to System.currentTimeMillis(),
                ),
            ) }.getOrElse(::bridgeFailure)
            Handler(Looper.getMainLooper()).post {
                if (bridgeResult.first in 200..299) onResult(true, "Password reset request submitted. Please contact admin.")
                else onResult(false, "Password reset request failed: ${bridgeResult.second.take(120)}")
            }
        }.start()
    }

    fun updateProfile(
        companyName: String,
        contactName: String,
        phone: String,
        address: String,
        personalName: String,
        identityNumber: String,
        onResult: (Boolean, String) -> Unit,
    ) {
        // At least one field must be non-blank. All six are then written, so an empty input
        // overwrites a stored value with an empty string.
        if (companyName.isBlank() && contactName.isBlank() && phone.isBlank() && address.isBlank() && personalName.isBlank() && identityNumber.isBlank()) {
            onResult(false, "Please fill at least one profile field")
            return
        }
        // profileStatus is reset to Submitted on every save, whatever it was before.
        val data = mutableMapOf<String, Any>(
            "companyName" to companyName.trim(),
            "contactName" to contactName.trim(),
            "phone" to phone.trim(),
            "address" to address.trim(),
            "personalName" to personalName.trim(),
            "identityNumber" to identityNumber.trim(),
            "identityNumberMasked" to maskIdentityNumber(identityNumber),
            "profileStatus" to "Submitted",
            "profileUpdatedAtMs" to System.currentTimeMillis(),
        )
        Thread {
            // data is built once, outside the thread, so the bridge and the SDK fallback send the
            // same millisecond timestamp.
            val bridgeResult = runCatching { bridgePatch("users/${currentUserId()}", data) }.getOrElse(::bridgeFailure)
            Handler(Looper.getMainLooper()).post {
                if (bridgeResult.first in 200..299) {
                    onResult(true, "Profile submitted")
                    return@post
                }
                val db = firestore ?: run {
                    onResult(false, "Profile submit failed: ${bridgeResult.second.take(120)}")
                    return@post
                }
                // Merging keeps fields absent from data, such as the password hash and
                // verification status. It also adds an SDK server timestamp next to
                // profileUpdatedAtMs.
                db.collection("users").document(currentUserId())
                    .set(data + mapOf("profileUpdatedAt" to FieldValue.serverTimestamp()), SetOptions.merge())
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) onResult(true, "Profile submitted")
                        else onResult(false, task.exception?.localizedMessage ?: "Profile submit failed")
                    }
            }
        }.start()
    }

    fun watchCurrentUserProfile(
        onChanged: (ShipperProfile) -> Unit,
        onError: (String) -> Unit,
    ): ListenerRegistration {
        val main = Handler(Looper.getMainLooper())
        return bridgePolling {
            try {
                // currentUserId is read on each poll rather than captured, so a login or logout
                // between polls switches which document is watched.
                val fields = bridgeFields(bridgeGetDocument("users/${currentUserId()}"))
                // A missing or empty document produces no callback at all, so the caller keeps its
                // last profile rather than being blanked.
                if (fields.length() == 0) return@bridgePolling
                main.post {
                    onChanged(
                        ShipperProfile(
                            accountType = bridgeString(fields, "accountType"),
                            companyName = bridgeString(fields, "companyName"),
                            contactName = bridgeString(fields, "contactName"),
                            phone = bridgeString(fields, "phone"),
                            address = bridgeString(fields, "address"),
                            personalName = bridgeString(fields, "personalName"),
                            identityNumber = bridgeString(fields, "identityNumber"),
                            identityNumberMasked = bridgeString(fields, "identityNumberMasked"),
                            profileStatus = bridgeString(fields, "profileStatus"),
                        ),
                    )
                }
            } catch (error: Exception) {
                main.post { onError(error.localizedMessage ?: "Profile sync failed") }
            }
        }
    }

    fun watchLoads(
        onChanged: (List<LoadOrder>) -> Unit,
        onError: (String) -> Unit,
    ): ListenerRegistration {
        // Captured once, so this watcher keeps filtering by the user who was signed in when it
        // started. After a login change it must be removed and recreated.
        val userId = currentUserId()
        val main = Handler(Looper.getMainLooper())
        return bridgePolling {
            try {
                // Downloads the whole loads collection and filters by shipperId on the device. Any
                // thrown error, including a non-2xx list answer, is reported through onError.
                val orders = bridgeListDocuments("loads")
                    .filter { bridgeString(bridgeFields(it), "shipperId") == userId }
                    .map { bridgeOrderFromDocument(it) }
                    .sortedWith(WatchLoadsComparator())
                // The list is delivered even when empty, so a shipper with no loads gets an empty
                // list rather than no update.
                main.post { onChanged(orders) }
            } catch (error: Exception) {
                main.post { onError(error.localizedMessage ?: "Cloud sync failed") }
            }
        }
    }

    fun watchApprovedQuotes(
        onChanged: (List<ApprovedQuote>) -> Unit,
        onError: (String) -> Unit,
    ): ListenerRegistration {
        val main = Handler(Looper.getMainLooper())
        return bridgePolling {
            try {
                // Lists every approved quote, not only those for this shipper's loads.
                val docs = bridgeListDocuments("approvedQuotes")
                // A document without status defaults to available and so passes the filter. Quotes
                // missing loadId or carrierId are dropped.
                val quotes = docs.map { doc ->
                    val data = bridgeFields(doc)
                    ApprovedQuote(
                        id = bridgeDocId(doc),
                        loadId = bridgeString(data, "loadId"),
                        carrierId = bridgeString(data, "carrierId"),
                        carrierName = bridgeString(data, "carrierName", "Carrier"),
                        finalAmount = bridgeString(data, "finalAmount", "Pending"),
                        eta = bridgeString(data, "eta", "ETA pending"),
                        service = bridgeString(data, "service", "Service pending"),
                        status = bridgeString(data, "status", "available"),
                    )
                }.filter { it.status == "available" && it.loadId.isNotBlank() && it.carrierId.isNotBlank() }
                main.post { onChanged(quotes) }
            } catch (error: Exception) {
                main.post { onError(error.localizedMessage ?: "Quote sync failed") }
            }
        }
    }

    fun watchChatMessages(
        onChanged: (List<ChatMessage>) -> Unit,
        onError: (String) -> Unit,
    ): ListenerRegistration {
        val main = Handler(Looper.getMainLooper())
        return bridgePolling {
            try {
                // Returns all messages in the collection, for every load, in the order the bridge
                // lists them; callers match them to a load through loadId.
                val messages = bridgeListDocuments("messages").map { doc -> val data = bridgeFields(doc); ChatMessage(bridgeDocId(doc), bridgeString(data, "loadId"), bridgeString(data, "senderRole"), bridgeString(data, "senderName"), bridgeString(data, "text")) }
                main.post { onChanged(messages) }
            } catch (error: Exception) {
                main.post { onError(error.localizedMessage ?: "Chat sync failed") }
            }
        }
    }

    fun watchPaymentAccount(onChanged: (PaymentAccount) -> Unit, onError: (String) -> Unit): ListenerRegistration {
        val main = Handler(Looper.getMainLooper())
        return bridgePolling(60_000L) {
            try {
                // A missing settings document yields empty fields, so the callback still fires
                // with every value at its default.
                val data = bridgeFields(bridgeGetDocument("settings/paymentAccount"))
                main.post { onChanged(PaymentAccount(bridgeString(data, "kaspiAccount"), bridgeString(data, "bankCard"), bridgeString(data, "accountName", "Freight Portal Logistics"), bridgeString(data, "whatsapp", "+70000000000"), bridgeString(data, "note"))) }
            } catch (error: Exception) {
                main.post { onError(error.localizedMessage ?: "Payment account sync failed") }
            }
        }
    }

    fun checkAppVersion(onUpdate: (AppUpdateInfo?) -> Unit) {
        Thread {
            try {
                val fields = bridgeFields(bridgeGetDocument("settings/appVersions"))
                // A missing shipperVersionCode reads as 0, which is not greater than any installed
                // code of 0 or more, so no update is offered.
                val remoteVersionCode = bridgeLong(fields, "shipperVersionCode", 0L).toInt()
                val currentVersionCode = currentAppVersionCode()
                // Only a strictly higher remote code produces AppUpdateInfo; an equal code means
                // up to date and yields null.
                val update = if (remoteVersionCode > currentVersionCode) AppUpdateInfo(remoteVersionCode, bridgeString(fields, "shipperVersionName"), bridgeString(fields, "shipperDownloadUrl", "https://downloads.freight-portal.example/shipper.apk"), bridgeBool(fields, "shipperForceUpdate", false), bridgeString(fields, "shipperReleaseNotes")) else null
                Handler(Looper.getMainLooper()).post { onUpdate(update) }
            } catch (_: Exception) {
                Handler(Looper.getMainLooper()).post { onUpdate(null) }
            }
        }.start()
    }

    fun watchReferralUsers(
        onChanged: (List<ReferralUser>) -> Unit,
        onError: (String) -> Unit,
    ): ListenerRegistration {
        val userId = currentUserId()
        // Polls every minute and downloads the full users collection each time, filtering on the
        // device.
        return bridgePolling(60_000L) {
            try {
                // Matches users whose referredBy equals this user's id, which is the referralCode
                // register stores for each account.
                val users = bridgeListDocuments("users")
                    .filter { bridgeString(bridgeFields(it), "referredBy") == userId }
                    .map { doc ->
                        val data = bridgeFields(doc)
                        ReferralUser(bridgeDocId(doc), bridgeString(data, "email"), bridgeString(data, "role"), bridgeString(data, "accountStatus"), bridgeString(data, "verificationDocumentStatus"))
                    }
                Handler(Looper.getMainLooper()).post { onChanged(users) }
            } catch (error: Exception) {
                Handler(Looper.getMainLooper()).post { onError(error.localizedMessage ?: "Referral users sync failed") }
            }
        }
    }

    fun watchReferralRewards(
        onChanged: (List<ReferralReward>) -> Unit,
        onError: (String) -> Unit,
    ): ListenerRegistration {
        val userId = currentUserId()
        return bridgePolling(60_000L) {
            try {
                // Rewards are filtered by referrerId. points and orderAmount fall back to 0.0 when
                // absent or not numeric.
                val rewards = bridgeListDocuments("referralRewards")
                    .filter { bridgeString(bridgeFields(it), "referrerId") == userId }
                    .map { doc ->
                        val data = bridgeFields(doc)
                        ReferralReward(bridgeDocId(doc), bridgeString(data, "sourceUserId"), bridgeString(data, "sourceRole"), bridgeString(data, "orderId"), bridgeDouble(data, "points"), bridgeDouble(data, "orderAmount"), bridgeString(data, "status"))
                    }
                Handler(Looper.getMainLooper()).post { onChanged(rewards) }
            } catch (error: Exception) {
                Handler(Looper.getMainLooper()).post { onError(error.localizedMessage ?: "Referral rewards sync failed") }
            }
        }
    }

    fun sendMessage(order: LoadOrder, text: String, onResult: (Boolean, String) -> Unit) {
        val cleanText = text.trim()
        if (cleanText.isBlank()) {
            onResult(false, "Message is empty")
            return
        }
        Thread {
            // The document id is msg- followed by the current time in milliseconds. senderRole and
            // senderName are fixed values for this app.
            val bridgeResult = runCatching { bridgePatch("messages/msg-${System.currentTimeMillis()}", mapOf("loadId" to order.id, "senderRole" to "shipper", "senderName" to "Shipper", "text" to cleanText, "createdAtMs" to System.currentTimeMillis())) }.getOrElse(::bridgeFailure)
            Handler(Looper.getMainLooper()).post {
                if (bridgeResult.first in 200..299) {
                    onResult(true, "Message sent")
                    return@post
                }
                val db = firestore ?: run {
                    onResult(false, "Message failed: ${bridgeResult.second.take(120)}")
                    return@post
                }
                // The SDK fallback takes a new timestamp for the id and stores a server timestamp
                // instead of createdAtMs.
                db.collection("messages").document("msg-${System.currentTimeMillis()}")
                    .set(mapOf("loadId" to order.id, "senderRole" to "shipper", "senderName" to "Shipper", "text" to cleanText, "createdAt" to FieldValue.serverTimestamp()))
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) onResult(true, "Message sent")
                        else onResult(false, task.exception?.localizedMessage ?: "Message failed")
                    }
            }
        }.start()
    }

    /**
     * Moves the load from Bidding to CarrierSelected, after which updateLoad and deleteLoad refuse
     * it.
     */
    fun selectQuote(order: LoadOrder, quote: ApprovedQuote, onResult: (Boolean, String) -> Unit) {
        val data = mutableMapOf<String, Any>(
            "selectedQuoteId" to quote.id,
            "selectedCarrierId" to quote.carrierId,
            "selectedCarrierName" to quote.carrierName,
            "selectedFinalAmount" to quote.finalAmount,
            "status" to "CarrierSelected",
            "shipmentStatus" to "Carrier selected",
            "selectedAtMs" to System.currentTimeMillis(),
        )
        Thread {
            val bridgeResult = runCatching { bridgePatch("loads/${order.id}", data) }.getOrElse(::bridgeFailure)
            Handler(Looper.getMainLooper()).post {
                if (bridgeResult.first in 200..299) {
                    onResult(true, "Carrier selected")
                    return@post
                }
                val db = firestore ?: run {
                    onResult(false, "Selection failed: ${bridgeResult.second.take(120)}")
                    return@post
                }
                db.collection("loads").document(order.id)
                    .update(data + mapOf("selectedAt" to FieldValue.serverTimestamp()))
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) onResult(true, "Carrier selected")
                        else onResult(false, task.exception?.localizedMessage ?: "Selection failed")
                    }
            }
        }.start()
    }

    fun updateLoad(order: LoadOrder, route: String, cargo: String, pickup: String, budget: String, onResult: (Boolean, String) -> Unit) {
        // The check uses the status on the order object passed in, not a fresh read, so it
        // reflects whatever the caller last received from watchLoads.
        if (order.status != "Bidding") {
            onResult(false, "This load can only be edited before a carrier is selected")
            return
        }
        // route, cargo, pickup and budget are all required; addresses, notes and dimensions cannot
        // be edited here.
        if (route.isBlank() || cargo.isBlank() || pickup.isBlank() || budget.isBlank()) {
            onResult(false, "Please complete all order fields")
            return
        }
        val data = mapOf(
            "route" to route.trim(),
            "cargo" to cargo.trim(),
            "pickup" to pickup.trim(),
            "budget" to budget.trim(),
            "updatedAtMs" to System.currentTimeMillis(),
        )
        // Bridge only: there is no Firebase SDK fallback for edits or deletes.
        Thread {
            val bridgeResult = runCatching { bridgePatch("loads/${order.id}", data) }.getOrElse(::bridgeFailure)
            Handler(Looper.getMainLooper()).post {
                if (bridgeResult.first in 200..299) onResult(true, "Order updated")
                else onResult(false, "Order update failed: ${bridgeResult.second.take(120)}")
            }
        }.start()
    }

    fun deleteLoad(order: LoadOrder, onResult: (Boolean, String) -> Unit) {
        if (order.status != "Bidding") {
            onResult(false, "Only unselected bidding loads can be deleted")
            return
        }
        Thread {
            // Sent as an HTTP DELETE on the load's path with no request body.
            val bridgeResult = runCatching { bridgeRequest("DELETE", "loads/${order.id}") }.getOrElse(::bridgeFailure)
            Handler(Looper.getMainLooper()).post {
                if (bridgeResult.first in 200..299) onResult(true, "Order deleted")
                else onResult(false, "Order delete failed: ${bridgeResult.second.take(120)}")
            }
        }.start()
    }

    fun uploadShipperPaymentProof(order: LoadOrder, proofUri: Uri, onResult: (Boolean, String) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            // Uses the same 900-pixel, size-capped encoder as cargo photos. runCatching folds
            // decode exceptions into the same too-large-or-unreadable message as a null result.
            val encoded = runCatching { encodeCargoPhoto(proofUri) }.getOrNull()
            if (encoded == null) {
                main.post { onResult(false, "Payment proof image is too large or cannot be read") }
                return@Thread
            }
            // Uploading proof also advances the load to AwaitingPickup and sets a matching
            // shipmentStatus in the same PATCH.
            val data = mapOf("shipperPaymentProofStatus" to "Uploaded", "shipperPaymentProofImageBase64" to encoded, "shipperPaymentProofMime" to "image/jpeg", "status" to "AwaitingPickup", "shipmentStatus" to "Payment proof uploaded. Waiting for carrier pickup.", "shipperPaymentProofUploadedAtMs" to System.currentTimeMillis())
            val result = runCatching { bridgePatch("loads/${order.id}", data) }.getOrElse(::bridgeFailure)
            main.post { if (result.first in 200..299) onResult(true, "Payment proof uploaded") else onResult(false, "Payment proof upload failed: ${result.second.take(120)}") }
        }.start()
    }

    fun uploadCargoPhoto(order: LoadOrder, photoUri: Uri, onResult: (Boolean, String) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val encoded = runCatching { encodeCargoPhoto(photoUri) }.getOrNull()
            if (encoded == null) {
                main.post { onResult(false, "Cargo photo is too large or cannot be read") }
                return@Thread
            }
            // Only the photo fields change; the load's status is left as it was.
            val data = mapOf("cargoPhotoStatus" to "Uploaded", "cargoPhotoImageBase64" to encoded, "cargoPhotoMime" to "image/jpeg", "cargoPhotoUploadedAtMs" to System.currentTimeMillis())
            val result = runCatching { bridgePatch("loads/${order.id}", data) }.getOrElse(::bridgeFailure)
            main.post { if (result.first in 200..299) onResult(true, "Cargo photo uploaded") else onResult(false, "Cargo photo upload failed: ${result.second.take(120)}") }
        }.start()
    }

    fun rateCarrier(order: LoadOrder, rating: String, review: String, onResult: (Boolean, String) -> Unit) {
        // The rating is only checked for being non-blank; any string is accepted.
        if (rating.isBlank()) { onResult(false, "Please select a rating"); return }
        // Submitting a rating also marks the order Completed in the same write.
        val data = mapOf("shipperRating" to rating, "shipperReview" to review.trim(), "status" to "Completed", "shipmentStatus" to "Completed. Shipper rated carrier.", "completedAtMs" to System.currentTimeMillis())
        Thread { val result = runCatching { bridgePatch("loads/${order.id}", data) }.getOrElse(::bridgeFailure); Handler(Looper.getMainLooper()).post { if (result.first in 200..299) onResult(true, "Rating submitted. Order completed") else onResult(false, "Rating failed: ${result.second.take(120)}") } }.start()
    }

    fun publishLoad(order: LoadOrder, dimensions: CargoDimensions, cargoPhotoUri: Uri?, onResult: (Boolean, String) -> Unit) {
        Thread {
            try {
                // The user's verificationDocumentStatus is read first. A missing document yields
                // an empty status, which is rejected the same way as any value other than
                // Approved.
                val userFields = bridgeFields(bridgeGetDocument("users/${currentUserId()}"))
                val status = bridgeString(userFields, "verificationDocumentStatus")
                Handler(Looper.getMainLooper()).post {
                    // publishLoadByRest starts its own background thread, so calling it from this
                    // main-thread post does not block the UI.
                    when {
                        !status.equals("Approved", ignoreCase = true) -> onResult(false, "Please submit profile documents in Me and wait for platform approval before posting cargo.")
                        else -> publishLoadByRest(order, dimensions, cargoPhotoUri, onResult)
                    }
                }
            } catch (error: Exception) {
                Handler(Looper.getMainLooper()).post { onResult(false, "Profile check failed: ${error.localizedMessage ?: error.javaClass.simpleName}") }
            }
        }.start()
    }

    private fun publishLoadByRest(order: LoadOrder, dimensions: CargoDimensions, cargoPhotoUri: Uri?, onResult: (Boolean, String) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                // A null Uri skips encoding, while an unreadable or oversized photo gives null.
                // The three-way status below tells these cases apart.
                val cargoPhotoBase64 = cargoPhotoUri?.let { encodeCargoPhoto(it) }
                val cargoPhotoStatus = when {
                    cargoPhotoUri == null -> "Not uploaded"
                    cargoPhotoBase64 == null -> "Image upload failed"
                    else -> "Uploaded"
                }
                // Blank parts are dropped, so an order with only a city gives just the city, and
                // one with neither gives an empty string.
                val originAddress = listOf(order.originCountry, order.originCity).filter { it.isNotBlank() }.joinToString(", ")
                val destinationAddress = listOf(order.destinationCountry, order.destinationCity).filter { it.isNotBlank() }.joinToString(", ")
                // Takes the text after the second " · " and before " km", so "Pallets · 500 kg ·
                // 1200 km" gives 1200. substringAfter returns the whole string when the separator
                // is missing, so "Boxes · 300 km" still gives 300, and cargo without " km" gives
                // an empty string.
                val distanceKm = order.cargo.substringAfter(" · ").substringAfter(" · ").substringBefore(" km", "")
                // volumeCbm is sent as text formatted to two decimals. Other values keep whatever
                // JSON type bridgePatch assigns to them.
                val data = mutableMapOf<String, Any>(
                    "route" to order.route,
                    "originCountry" to order.originCountry,
                    "originCity" to order.originCity,
                    "originDetailAddress" to order.originDetailAddress,
                    "destinationCountry" to order.destinationCountry,
                    "destinationCity" to order.destinationCity,
                    "destinationDetailAddress" to order.destinationDetailAddress,
                    "originAddress" to originAddress,
                    "destinationAddress" to destinationAddress,
                    "cargo" to order.cargo,
                    "pickup" to order.pickup,
                    "notes" to order.notes,
                    "budget" to order.budget,
                    "distanceKm" to distanceKm,
                    "status" to "Bidding",
                    "loadReviewStatus" to "pending",
                    "shipperId" to currentUserId(),
                    "cargoPhotoStatus" to cargoPhotoStatus,
                    "lengthCm" to dimensions.lengthCm,
                    "widthCm" to dimensions.widthCm,
                    "heightCm" to dimensions.heightCm,
                    "pieces" to dimensions.pieces,
                    "packageType" to dimensions.packageType,
                    "volumeCbm" to "%.2f".format(dimensions.volumeCbm()),
                )
                // When the order has no country, one is derived from the route text on either side
                // of " -> ". A route without the arrow gives an empty destination part.
                val originCountry = order.originCountry.ifBlank { locationCountry(order.route.substringBefore(" -> ")) }
                val destinationCountry = order.destinationCountry.ifBlank { locationCountry(order.route.substringAfter(" -> ", "")) }
                data["originCountry"] = originCountry
                data["destinationCountry"] = destinationCountry
                // domestic requires both countries known and equal; an unknown country on either
                // side is classed as cross_border.
                data["orderType"] = if (originCountry.isNotBlank() && destinationCountry.isNotBlank() && originCountry == destinationCountry) "domestic" else "cross_border"
                if (cargoPhotoBase64 != null) {
                    data["cargoPhotoImageBase64"] = cargoPhotoBase64
                    data["cargoPhotoMime"] = "image/jpeg"
                }
                // Publishing also sets bids to 0 and stamps createdAtMs, which watchLoads later
                // reads back.
                val bridgeResult = bridgePatch(
                    "loads/${order.id}",
                    data + mapOf(
                    "bids" to 0,
                    "createdAtMs" to System.currentTimeMillis(),
                ),
                )
                main.post {
                    if (bridgeResult.first in 200..299) {
                        // The success message distinguishes three cases: photo uploaded, photo
                        // chosen but failed, and no photo.
                        onResult(true, if (cargoPhotoUri != null && cargoPhotoBase64 != null) "Load published. Cargo photo uploaded and waiting for review." else if (cargoPhotoUri != null && cargoPhotoBase64 == null) "Load published, but cargo photo upload failed. Please use a smaller photo." else "Load published. Waiting for review.")
                    } else {
                        onResult(false, "Firebase error ${bridgeResult.first}: ${bridgeResult.second.take(160)}")
                    }
                }
            } catch (error: Exception) {
                main.post { onResult(false, "Network error: ${error.localizedMessage ?: error.javaClass.simpleName}") }
            }
        }.start()
    }

    private fun encodeCargoPhoto(uri: Uri): String? {
        // Returns null when the Uri cannot be opened or the bytes do not decode as an image.
        val original = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        // coerceAtLeast(1) keeps the division below from being by zero.
        val maxSide = maxOf(original.width, original.height).coerceAtLeast(1)
        // Caps the longer side at 900 pixels. A 4000x3000 photo gets scale 0.225 and becomes
        // 900x675; an 800x600 photo keeps scale 1 and is not copied.
        val targetSide = if (maxSide > 900) 900 else maxSide
        val scale = targetSide.toFloat() / maxSide.toFloat()
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(original, (original.width * scale).roundToInt(), (original.height * scale).roundToInt(), true)
        } else {
            original
        }
        val output = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 68, output)
        var encoded = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
        // A second pass at 72 percent size and quality 55 runs only when the first Base64 text
        // exceeds 750,000 characters, so 900x675 becomes 648x486.
        if (encoded.length > 750_000) {
            output.reset()
            val smaller = Bitmap.createScaledBitmap(scaled, (scaled.width * 0.72f).roundToInt(), (scaled.height * 0.72f).roundToInt(), true)
            smaller.compress(Bitmap.CompressFormat.JPEG, 55, output)
            encoded = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
        }
        // After at most one retry, anything still above 900,000 characters is rejected as null.
        return encoded.takeIf { it.length <= 900_000 }
    }

    private fun encodeVerificationDocument(uri: Uri): String? {
        val original = context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream) ?: return null
        val maxSide = maxOf(original.width, original.height).coerceAtLeast(1)
        // Capped at 520 pixels and quality 45, smaller than cargo photos, so 4000x3000 becomes
        // 520x390.
        val targetSide = if (maxSide > 520) 520 else maxSide
        val scale = targetSide.toFloat() / maxSide.toFloat()
        var scaled = if (scale < 1f) Bitmap.createScaledBitmap(original, (original.width * scale).roundToInt(), (original.height * scale).roundToInt(), true) else original
        val output = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 45, output)
        var encoded = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
        // Shrink up to three more times while the image is still too large.
        repeat(3) {
            // return@repeat only skips the current round, so once the text fits, the remaining
            // rounds do nothing. Each shrinking round scales by 0.72 with a 120-pixel floor at
            // quality 35, taking 520x390 to 374x281, then 269x202, then 194x145.
            if (encoded.length <= 180_000) return@repeat
            output.reset()
            scaled = Bitmap.createScaledBitmap(scaled, (scaled.width * 0.72f).roundToInt().coerceAtLeast(120), (scaled.height * 0.72f).roundToInt().coerceAtLeast(120), true)
            scaled.compress(Bitmap.CompressFormat.JPEG, 35, output)
            encoded = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
        }
        // Anything above 220,000 characters after three rounds returns null, which register
        // records as an unreadable image.
        return encoded.takeIf { it.length <= 220_000 }
    }

    private fun normalizeAccount(account: String): String = account.trim().lowercase().replace(Regex("\\s+"), "")
    /**
     * Adds the shipper- prefix and replaces @ and dots, giving the id used by register, login and
     * the watchers.
     */
    private fun userDocId(email: String): String = "shipper-${normalizeAccount(email).replace("@", "_at_").replace(".", "_")}"
    /**
     * apply writes to disk asynchronously, but the new value is visible to currentUserId
     * immediately.
     */
    private fun saveSession(userId: String) { prefs.edit().putString("userId", userId).apply() }

    // Passwords are stored as "salt:hash" (PBKDF2-SHA256), never as typed.
    private fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also(SecureRandom()::nextBytes)): String {
        // Uses 120,000 iterations and a 256-bit key. The 16-byte salt and 32-byte hash become 24
        // and 44 Base64 characters on either side of the colon.
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 120_000, 256)).encoded
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    // Accounts saved before passwords were hashed still hold the plain "password" and no hash.
    private fun passwordMatches(storedHash: String?, storedPassword: String?, password: String): Boolean =
        if (storedHash.isNullOrEmpty()) storedPassword == password
        else hashPassword(password, Base64.decode(storedHash.substringBefore(":"), Base64.NO_WRAP)) == storedHash

    /**
     * Addresses are stored as one string joined by ||. Blank pieces and duplicates are dropped, so
     * an empty preference gives an empty list.
     */
    fun commonAddresses(): List<String> =
        prefs.getString("commonAddresses", "").orEmpty()
            .split("||")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()

    fun addCommonAddress(address: String) {
        val clean = address.trim()
        if (clean.isBlank()) return
        // Puts the newest address first and moves an existing entry to the front rather than
        // adding it twice. At most eight are kept, so adding B to [A, B] gives [B, A].
        val next = (listOf(clean) + commonAddresses()).distinct().take(8)
        prefs.edit().putString("commonAddresses", next.joinToString("||")).apply()
    }

    /**
     * A JVM system property named shipper.bridgeUrl overrides the built-in base address. Leading
     * slashes on path are removed, so /loads and loads build the same URL.
     */
    private fun bridgeUrl(path: String): URL =
        URL("${System.getProperty("shipper.bridgeUrl", "https://api.freight-portal.example/api/firestore")}/${path.trimStart('/')}")

    /**
     * Blocks for up to the connect and read timeouts, so it may only be called off the main
     * thread. Connection exceptions propagate to the caller, which either catches them or maps
     * them through bridgeFailure.
     */
    private fun bridgeRequest(method: String, path: String, body: JSONObject? = null): Pair<Int, String> {
        val connection = (bridgeUrl(path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 12_000
            readTimeout = 20_000
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("X-ZyCamel-Token", "YOUR_BRIDGE_TOKEN")
            // doOutput is set only when there is a body, so GET and DELETE go out without one.
            if (body != null) doOutput = true
        }
        if (body != null) {
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
        }
        // Reading responseCode performs the exchange. The error stream may be null for an error
        // with no body, which ends up as an empty string.
        val code = connection.responseCode
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        connection.disconnect()
        return code to text
    }

    // A request that could not be sent at all answers as code -1 with the error's message.
    private fun bridgeFailure(error: Throwable): Pair<Int, String> = -1 to (error.localizedMessage ?: error.javaClass.simpleName)

    /**
     * Sends a flat JSON object, not Firestore typed fields. Booleans and numbers keep their JSON
     * type, Float is widened to Double, and anything else is sent as its toString text.
     */
    private fun bridgePatch(path: String, values: Map<String, Any>): Pair<Int, String> {
        val json = JSONObject()
        values.forEach { (key, value) ->
            when (value) {
                is Boolean -> json.put(key, value)
                is Int -> json.put(key, value)
                is Long -> json.put(key, value)
                is Double -> json.put(key, value)
                is Float -> json.put(key, value.toDouble())
                else -> json.put(key, value.toString())
            }
        }
        return bridgeRequest("PATCH", path, json)
    }

    /**
     * Any non-2xx status, such as a missing document, returns null rather than throwing. A 2xx
     * body that is not JSON still throws from the JSONObject constructor.
     */
    private fun bridgeGetDocument(path: String): JSONObject? {
        val (code, text) = bridgeRequest("GET", path)
        if (code !in 200..299) return null
        return JSONObject(text)
    }

    /**
     * Unlike bridgeGetDocument, a non-2xx status throws, so watchers report it through onError. A
     * reply without documents gives an empty list, and non-object entries are skipped.
     */
    private fun bridgeListDocuments(path: String): List<JSONObject> {
        val (code, text) = bridgeRequest("GET", path)
        if (code !in 200..299) throw IllegalStateException("Bridge list failed $code: ${text.take(120)}")
        val root = JSONObject(text)
        val docs = mutableListOf<JSONObject>()
        val array = root.optJSONArray("documents") ?: JSONArray()
        for (index in 0 until array.length()) {
            array.optJSONObject(index)?.let(docs::add)
        }
        return docs
    }

    /**
     * Null documents and documents without fields both give an empty object, so every lookup on it
     * falls back to its default.
     */
    private fun bridgeFields(doc: JSONObject?): JSONObject = doc?.optJSONObject("fields") ?: JSONObject()

    /**
     * For a name ending in /documents/loads/abc this returns abc; a missing name gives an empty
     * string.
     */
    private fun bridgeDocId(doc: JSONObject): String = doc.optString("name").substringAfterLast("/")

    /**
     * Reads a typed value as text: stringValue, integerValue and doubleValue return their text,
     * and booleanValue becomes true or false. A missing key or any other value type returns
     * fallback.
     */
    private fun bridgeString(fields: JSONObject, key: String, fallback: String = ""): String {
        val value = fields.optJSONObject(key) ?: return fallback
        return when {
            value.has("stringValue") -> value.optString("stringValue", fallback)
            value.has("integerValue") -> value.optString("integerValue", fallback)
            value.has("doubleValue") -> value.optString("doubleValue", fallback)
            value.has("booleanValue") -> value.optBoolean("booleanValue").toString()
            else -> fallback
        }
    }

    /**
     * integerValue arrives as a string and is parsed, while a double is truncated toward zero, so
     * 3.9 becomes 3. Unparsable text returns fallback.
     */
    private fun bridgeLong(fields: JSONObject, key: String, fallback: Long = 0L): Long {
        val value = fields.optJSONObject(key) ?: return fallback
        return when {
            value.has("integerValue") -> value.optString("integerValue").toLongOrNull() ?: fallback
            value.has("doubleValue") -> value.optDouble("doubleValue", fallback.toDouble()).toLong()
            value.has("stringValue") -> value.optString("stringValue").toLongOrNull() ?: fallback
            else -> fallback
        }
    }

    /**
     * Accepts doubles, integer strings and numeric strings, so an integerValue of "5" gives 5.0.
     */
    private fun bridgeDouble(fields: JSONObject, key: String, fallback: Double = 0.0): Double {
        val value = fields.optJSONObject(key) ?: return fallback
        return when {
            value.has("doubleValue") -> value.optDouble("doubleValue", fallback)
            value.has("integerValue") -> value.optString("integerValue").toDoubleOrNull() ?: fallback
            value.has("stringValue") -> value.optString("stringValue").toDoubleOrNull() ?: fallback
            else -> fallback
        }
    }

    /**
     * A stringValue counts as true only when it spells true in any letter case. Integers and other
     * types return fallback.
     */
    private fun bridgeBool(fields: JSONObject, key: String, fallback: Boolean = false): Boolean {
        val value = fields.optJSONObject(key) ?: return fallback
        return when {
            value.has("booleanValue") -> value.optBoolean("booleanValue", fallback)
            value.has("stringValue") -> value.optString("stringValue").equals("true", ignoreCase = true)
            else -> fallback
        }
    }

    // Runs poll on a background thread every intervalMs until the registration is removed.
    private fun bridgePolling(intervalMs: Long = 60_000L, poll: () -> Unit): ListenerRegistration {
        val handler = Handler(Looper.getMainLooper())
        val stopped = AtomicBoolean(false)
        // stopped is shared with the runnable and the returned registration, so both see the same
        // stop signal.
        val runnable = BridgePollingRunnable(stopped, handler, intervalMs, poll)
        handler.post(runnable)
        // Removing the registration sets the shared flag and also removes any run still queued on
        // the main handler.
        return ListenerRegistration { stopped.set(true); handler.removeCallbacks(runnable) }
    }

    /**
     * Missing fields take display defaults such as Unknown route and status Bidding, so a document
     * without a status is treated as editable and deletable. Cargo photo fields fall back to
     * paymentVoucher fields when the cargo ones are absent.
     */
    private fun bridgeOrderFromDocument(doc: JSONObject): LoadOrder {
        val data = bridgeFields(doc)
        return LoadOrder(
            id = bridgeDocId(doc),
            route = bridgeString(data, "route", "Unknown route"),
            cargo = bridgeString(data, "cargo", "Unknown cargo"),
            pickup = bridgeString(data, "pickup", "Not set"),
            budget = bridgeString(data, "budget", "Pending"),
            status = bridgeString(data, "status", "Bidding"),
            bids = bridgeLong(data, "bids", 0).toInt(),
            originCountry = bridgeString(data, "originCountry"),
            originCity = bridgeString(data, "originCity"),
            originDetailAddress = bridgeString(data, "originDetailAddress"),
            destinationCountry = bridgeString(data, "destinationCountry"),
            destinationCity = bridgeString(data, "destinationCity"),
            destinationDetailAddress = bridgeString(data, "destinationDetailAddress"),
            cargoPhotoStatus = bridgeString(data, "cargoPhotoStatus", bridgeString(data, "paymentVoucherStatus", "Not uploaded")),
            cargoPhotoImageBase64 = bridgeString(data, "cargoPhotoImageBase64", bridgeString(data, "paymentVoucherImageBase64")),
            selectedCarrierId = bridgeString(data, "selectedCarrierId"),
            selectedCarrierName = bridgeString(data, "selectedCarrierName"),
            selectedFinalAmount = bridgeString(data, "selectedFinalAmount"),
            shipperPaymentProofStatus = bridgeString(data, "shipperPaymentProofStatus", "Not uploaded"),
            shipperPaymentProofImageBase64 = bridgeString(data, "shipperPaymentProofImageBase64"),
            shipmentStatus = bridgeString(data, "shipmentStatus"),
            driverLocation = bridgeString(data, "driverLocation"),
            driverLat = bridgeString(data, "driverLat"),
            driverLng = bridgeString(data, "driverLng"),
            pickupProofStatus = bridgeString(data, "pickupProofStatus", "Not uploaded"),
            pickupProofImageBase64 = bridgeString(data, "pickupProofImageBase64"),
            deliveryProofStatus = bridgeString(data, "deliveryProofStatus", "Not uploaded"),
            deliveryProofImageBase64 = bridgeString(data, "deliveryProofImageBase64"),
            deliveryReviewStatus = bridgeString(data, "deliveryReviewStatus"),
            shipperRating = bridgeString(data, "shipperRating"),
            shipperReview = bridgeString(data, "shipperReview"),
            createdAtMs = bridgeLong(data, "createdAtMs", 0),
        )
    }

}
