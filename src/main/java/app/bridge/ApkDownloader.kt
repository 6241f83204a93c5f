/*
 * Checks update metadata, then downloads an APK over HTTPS into the updates directory and runs on
 * a worker as a Runnable. A download can resume from a ".part" file named by the expected hash.
 * Size and SHA-256 are checked before the file is renamed to "<hash>.apk" and passed to
 * prepareApk. Every outcome posts a ResultPost to the UI thread and clears the shared busy flag on
 * the ReviewUpdateManager.
 */
package app.bridge

import android.net.Uri
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * The constructor values are nullable and are checked in run before anything is downloaded.
 */
internal class ApkDownloader(
    private val url: String?,
    private val sha256: String?,
    private val size: Long?,
    private val versionCode: Long?,
    private val manager: ReviewUpdateManager,
    private val callback: MethodChannel.Result,
) : Runnable {
    override fun run() {
        try {
            val checkedUrl = url
            val checkedHash = sha256
            val checkedSize = size
            val checkedVersion = versionCode
            // The hash must be exactly 64 lowercase hex characters, so an uppercase digest fails
            // here. A failed require throws IllegalArgumentException, which the catch below
            // reports as code 3.
            require(
                checkedUrl != null &&
                    checkedHash != null && checkedHash.matches("[0-9a-f]{64}".toRegex()) &&
                    checkedSize != null && checkedSize in 1..209_715_200 &&
                    checkedVersion != null,
            )
            downloadFile(checkedUrl, checkedHash, checkedSize)
            manager.prepareApk(checkedHash, checkedVersion, checkedSize)
            // Code 2 is posted only after both the download and prepareApk return without
            // throwing.
            manager.activity.runOnUiThread(ResultPost(callback, 2))
        } catch (e: Exception) {
            manager.activity.runOnUiThread(ResultPost(callback, 3))
        } finally {
            // This runs on success and on every failure, so busy is never left set after run ends.
            manager.busy.set(false)
        }
    }

    private fun downloadFile(url: String, expectedHash: String, expectedBytes: Long) {
        val parsed = Uri.parse(url)
        val context = manager.sslContext
        // With a custom SSL context only the local server is accepted
        val host = if (context == null) parsed.host == "api.updates.example"
            && (parsed.port == -1 || parsed.port == 443) else parsed.host == "127.0.0.1" && parsed.port == 57847

        // The URL must be plain https to the allowed host and port, with no user info, query or
        // fragment.
        require(
            parsed.scheme == "https" && host &&
                parsed.userInfo == null &&
                parsed.query == null && parsed.fragment == null,
        )
        val flavor = if (manager.activity.packageName == "com.example.ownerdev") "owner" else "lawyer"
        val path = parsed.path
        // For example, "/mobile-updates/app-owner-42-0123456789abcdef.apk" passes when the flavor
        // is owner.
        require(path != null && path.matches("/mobile-updates/app-$flavor-[0-9]+-[0-9a-f]{16}\\.apk".toRegex()))

        val directory = manager.updatesDirectory()
        val target = File(directory, "$expectedHash.apk")
        // Every other file in the directory is deleted, so only this hash's APK and partial file
        // are kept.
        directory.listFiles()
            ?.filter { it.name != "$expectedHash.apk" && it.name != "$expectedHash.part" }
            ?.forEach { child -> child.delete() }
        // An existing APK is reused only if its length and hash both match; otherwise it is
        // downloaded again.
        if (target.isFile && (target.length() != expectedBytes || ReviewUpdateManager.sha256Hex(target) != expectedHash)) {
            target.delete()
        }
        if (target.isFile) return

        val temporary = File(directory, "$expectedHash.part")
        // A partial file longer than expected is discarded; otherwise its length becomes the
        // resume offset.
        if (temporary.exists() && temporary.length() > expectedBytes) temporary.delete()
        var downloaded = if (temporary.isFile) temporary.length() else 0L

        val connection = URL(url).openConnection() as HttpsURLConnection
        if (context != null) connection.sslSocketFactory = context.socketFactory
        // With redirects off, only the URL checked above is contacted.
        connection.instanceFollowRedirects = false
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        // For example, a 1000-byte partial file sends "Range: bytes=1000-".
        if (downloaded > 0) connection.setRequestProperty("Range", "bytes=$downloaded-")

        try {
            val status = connection.responseCode
            require(status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL)
            // A 200 response carries the whole file, so the offset resets to 0 and the output
            // stream overwrites instead of appending. A 206 response must confirm the same offset.
            if (status == HttpURLConnection.HTTP_OK) downloaded = 0L
            else require(connection.getHeaderField("Content-Range")
                ?.startsWith("bytes $downloaded-") == true)
            val declaredLength = connection.contentLengthLong
            // Length -1 means unknown and is allowed. Otherwise, with 5000 expected and 1000 on
            // disk, the server must declare 4000.
            require(declaredLength < 0 || declaredLength == expectedBytes - downloaded)

            // Appends to the partial file when the server resumes the download
            FileOutputStream(temporary, downloaded > 0).use { output ->
                connection.inputStream.use { input ->
                    val buffer = ByteArray(65_536)
                    var lastEvent = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        downloaded += read
                        // The download aborts as soon as the stream sends more bytes than
                        // expected.
                        require(downloaded <= expectedBytes)
                        output.write(buffer, 0, read)
                        // Because lastEvent starts at 0, the first read always sends progress.
                        // After that, at most one event goes out per 250 ms.
                        if (System.currentTimeMillis() - lastEvent > 250) {
                            lastEvent = System.currentTimeMillis()
                            manager.activity.runOnUiThread(ProgressEventTask(manager, downloaded, expectedBytes))
                        }
                    }
                }
                // Syncing before close puts the bytes on disk before they are hashed.
                output.fd.sync()
            }
            // A short stream fails here but keeps the partial file, so the next run resumes.
            require(downloaded == expectedBytes)
        } finally {
            connection.disconnect()
        }
        // On a mismatch the partial file is deleted, so the next attempt starts from zero.
        if (ReviewUpdateManager.sha256Hex(temporary) != expectedHash) {
            temporary.delete()
            throw IllegalArgumentException("Hash mismatch")
        }
        require(temporary.renameTo(target))
    }
}
