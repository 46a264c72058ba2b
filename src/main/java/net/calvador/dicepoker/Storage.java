/*
 * Keeps the players map and an optional auto-saved game by Java-serializing this object, gzipping
 * it, encrypting it with AES and writing it to a private app file. read decodes and caches the
 * object, falling back to an empty one on any failure, and save writes an instance straight to
 * disk. autoSaveGame records a game on the cached instance and keeps only a serialized snapshot in
 * memory; flushCachedData later compresses, encrypts and writes that snapshot in the layout read
 * expects. read, save and flushCachedData hold LOCK, and each write notifies the backup service.
 */
package net.calvador.dicepoker;

import android.app.backup.BackupManager;
import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Storage implements Serializable {

	/**
	 * Name of the file in the app's private storage that holds the encrypted state.
	 */
	public static final String FILENAME = "poker.dat";

    /**
     * Held by read, save and flushCachedData so file access and the cached fields change one
     * caller at a time.
     */
    public static final Object LOCK = new Object();

	private static final long serialVersionUID = -3393017855701387812L;

	/**
	 * Key material for every SecretKeySpec built in getCipher; decryption needs the same bytes
	 * that encrypted the file.
	 */
	private static final byte[] KEY_SPEC = { 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Instance last returned by read; autoSaveGame changes it, so read must run before
	 * autoSaveGame.
	 */
	private static Storage mCachedStorage;
	/**
	 * Serialized bytes of the cached instance made by autoSaveGame and waiting for
	 * flushCachedData; save clears them.
	 */
	private static byte[] mCachedData;

	private HashMap<UUID, Player> mPlayers = new HashMap<UUID, Player>();

	/**
	 * Typed as Serializable so ObjectOutputStream can write it along with the rest of this object.
	 */
	private Serializable mAutoSavedGame;

    public static Storage read(final Context oContext) throws IOException {
        synchronized (LOCK) {
            FileInputStream oFile = null;
            ObjectInputStream oReader = null;
            try {
                oFile = oContext.openFileInput(FILENAME);
                // Decrypt, then gunzip, then deserialize, the reverse of the write order.
                oReader = new ObjectInputStream(new GZIPInputStream(
                        new CipherInputStream(oFile, getCipher(false))));
                Object oInputObject = oReader.readObject();
                // An object of another type falls through to the empty fallback below.
                if (oInputObject instanceof Storage) {
                    mCachedStorage = (Storage) oInputObject;
                    return mCachedStorage;
                }
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final InvalidKeyException e) {
                e.printStackTrace();
            } catch (final NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (final NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final ClassNotFoundException e) {
                e.printStackTrace();
            } catch (final RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Closing the reader closes the whole chain down to the file; the file is closed
                // on its own only when the chain was never built.
                if (oReader != null) {
                    oReader.close();
                } else if (oFile != null) {
                    oFile.close();
                }
            }
            // Caching an empty store means the next save replaces the unreadable file.
            mCachedStorage = new Storage();
            return mCachedStorage;
        }
	}

	public void save(final Context oContext) throws IOException,
	NoSuchAlgorithmException, NoSuchPaddingException,
	InvalidKeyException {

        synchronized (LOCK) {
            // Dropping the pending snapshot keeps a later flushCachedData from writing older state
            // over this save.
            mCachedData = null;
            ObjectOutputStream oWriter = null;
            try {
                oWriter = new ObjectOutputStream(new GZIPOutputStream(
                        new CipherOutputStream(new BufferedOutputStream(oContext.openFileOutput(
                                FILENAME, Context.MODE_PRIVATE)), getCipher(true))));
                oWriter.writeObject(this);
            } finally {
                if (oWriter != null) {
                    // Closing finishes the gzip trailer and the cipher's final block before the
                    // file closes.
                    oWriter.close();
                }
            }
        }
        // Outside the lock, and reached only when the write did not throw.
        new BackupManager(oContext).dataChanged();
	}

	private static Cipher getCipher(final boolean isEncrypt) throws NoSuchAlgorithmException,
	NoSuchPaddingException, InvalidKeyException {

		// Each call makes a new Cipher because an instance carries its own mode and stream state;
		// plain "AES" takes the provider's default mode and padding.
		final Cipher tCipher = Cipher.getInstance("AES");
		tCipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				new SecretKeySpec(KEY_SPEC, "AES"));

		return tCipher;
	}

	public static void autoSaveGame(final AutoSavedGame oAutoSavedGame)
	throws IOException {

		// Only memory changes here; nothing reaches disk until flushCachedData runs.
		mCachedStorage.mAutoSavedGame = oAutoSavedGame;
        final ByteArrayOutputStream tempByteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = null;
		try {
            objectOut = new ObjectOutputStream(tempByteOutputStream);
            objectOut.writeObject(mCachedStorage);
            // Closed before toByteArray so all buffered object data lands in the array; the close
            // in finally then acts on a stream that is already closed.
            objectOut.close();
            mCachedData = tempByteOutputStream.toByteArray();
		} finally {
            if (objectOut != null) {
                objectOut.close();
            }
		}
	}

	public static void flushCachedData(final Context oContext)
	throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IOException {

        synchronized (LOCK) {
            // With no pending snapshot nothing is written, but the backup service is still
            // notified.
            if (mCachedData != null) {
                GZIPOutputStream gzipOut = null;
                try {
                    // The bytes are already serialized, so only gzip and encryption are added,
                    // giving the same layout that read decodes.
                    gzipOut = new GZIPOutputStream(
                            new CipherOutputStream(
                                    new BufferedOutputStream(oContext.openFileOutput(FILENAME, Context.MODE_PRIVATE)),
                                    getCipher(true)));

                    gzipOut.write(mCachedData);
                } finally {
                    if (gzipOut != null) {
                        gzipOut.close();
                    }
                }
            }
            new BackupManager(oContext).dataChanged();
        }
	}

	/**
	 * Only clears the field; a later save is needed to store the change.
	 */
	public void deleteAutoSavedGame() {
		mAutoSavedGame = null;
	}

	public Serializable getAutoSavedGame() {
		return mAutoSavedGame;
	}

	/**
	 * Returns the live map, so callers' changes are written by the next save.
	 */
	public HashMap<UUID, Player> getPlayers() {
		return mPlayers;
	}

}
