/*
 * Both public paths go through crypt, which rewrites the whole file and reports success. Only on
 * success is the attachment's isEncrypted flag changed, so the flag follows the file's real state.
 * Without an application context, no file is touched.
 */
package com.instabug.library.internal.storage

import android.content.Context
import android.util.Base64
import com.instabug.library.Instabug
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.model.Attachment
import com.instabug.library.util.InstabugSDKLogger
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts attachment files in place with AES (the IV is stored in front of the data); the key is
 * made once per install and kept in the SDK's preferences.
 */
object AttachmentsUtility {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val KEY = "attachments_key"

    /** Encrypts every attachment that is not encrypted yet; missing files are skipped. */
    @JvmStatic
    fun encryptAttachments(attachments: List<Attachment>) {
        // No context means no preferences and so no key, so the list is left unchanged.
        val context = Instabug.getApplicationContext() ?: return
        attachments.filterNot { it.isEncrypted }.forEach { attachment ->
            val file = attachment.localPath?.let(::File)?.takeIf(File::exists) ?: return@forEach
            // A failed encryption leaves isEncrypted false, so a later call tries again.
            attachment.isEncrypted = encryptFile(context, file)
        }
    }

    /** True when the attachment's file is plain afterwards. */
    @JvmStatic
    fun decryptAttachment(attachment: Attachment): Boolean {
        // An attachment that is already plain counts as success without its file being read.
        if (!attachment.isEncrypted) return true
        val context = Instabug.getApplicationContext() ?: return false
        val file = attachment.localPath?.let(::File) ?: return false
        return crypt(context, file, Cipher.DECRYPT_MODE).also { if (it) attachment.isEncrypted = false }
    }

    /** True when the file was encrypted. */
    @JvmStatic
    fun encryptFile(context: Context, file: File): Boolean = crypt(context, file, Cipher.ENCRYPT_MODE)

    private fun crypt(context: Context, file: File, mode: Int): Boolean = runCatching {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val bytes = file.readBytes()
        val result = if (mode == Cipher.ENCRYPT_MODE) {
            // A fresh random IV is made for each encryption; it is 16 bytes to match the AES block
            // size.
            val iv = ByteArray(16).also(SecureRandom()::nextBytes)
            cipher.init(mode, key(context), IvParameterSpec(iv))
            // PKCS5 padding rounds up to the next multiple of 16, so a 100-byte file becomes 16 +
            // 112 = 128 bytes.
            iv + cipher.doFinal(bytes)
        } else {
            // The first 16 bytes are the IV and the rest is the ciphertext; a file shorter than 16
            // bytes throws here, and runCatching turns that into false.
            cipher.init(mode, key(context), IvParameterSpec(bytes, 0, 16))
            cipher.doFinal(bytes, 16, bytes.size - 16)
        }
        // The file is overwritten only after doFinal succeeds, so a failing cipher leaves it
        // unchanged.
        file.writeBytes(result)
    }.onFailure { InstabugSDKLogger.e("IBG-Core", "Couldn't ${if (mode == Cipher.ENCRYPT_MODE) "en" else "de"}crypt ${file.name}", it) }
        .isSuccess

    /**
     * Synchronized so that two first-time callers cannot each make and store a different key.
     */
    @Synchronized
    private fun key(context: Context): SecretKey {
        val preferences = CoreServiceLocator.getInstabugSharedPreferences(context, "instabug")
            ?: throw IllegalStateException("No preferences for the attachments key")
        preferences.getString(KEY, null)?.let { return SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES") }
        // The key is 128 bits, stored as Base64 without line breaks and decoded the same way
        // above.
        return KeyGenerator.getInstance("AES").apply { init(128) }.generateKey().also {
            preferences.edit().putString(KEY, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
        }
    }
}
