/*
 * Backs up and restores the single private file named by Storage.FILENAME through a file backup
 * helper registered in onCreate. Both directions run while holding Storage.LOCK, so they can't
 * interleave with other code that synchronizes on the same lock.
 */
package net.calvador.dicepoker;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class BackupAgent extends BackupAgentHelper {
	/**
	 * Helper key built from the class name; the restore side finds the data under this key.
	 */
	private static final String PRIVATE_FILES_KEY = BackupAgent.class.getName() + ".privateFiles";
	
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		synchronized (Storage.LOCK) {
			super.onBackup(oldState, data, newState);
		}
	}
	
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		synchronized (Storage.LOCK) {
			super.onRestore(data, appVersionCode, newState);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		addHelper(PRIVATE_FILES_KEY, new FileBackupHelper(this, Storage.FILENAME));
	}
	
}
