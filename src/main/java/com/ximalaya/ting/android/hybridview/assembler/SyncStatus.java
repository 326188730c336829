package com.ximalaya.ting.android.hybridview.assembler;

import java.io.Serializable;

/**
 * Sync State of component
 *
 */
public final class SyncStatus implements Serializable {
	/** success */
	public static final int SUC = 1;
	/** success, already exists */
	public static final int SUC_ALREADY_EXIST = 0;
	/** fail */
	public static final int FAIL = 2;
	/** fail and will retry later */
	public static final int FAIL_AND_RETRY = 3;
	/** fail when assemble */
	public static final int FAIL_ASSEMBLE = 4;
	/** fail when persist */
	public static final int FAIL_PERSISTENCE = 5;

	public static final int FAIL_NOT_FOUND = 6;

	public static final int FAIL_SERVER_ERR = 7;

	private int syncState;

	/**
	 * Package-private, so only the assembler package creates states. The value is not checked
	 * against the constants.
	 */
	SyncStatus(int syncState) {
		this.syncState = syncState;
	}

	public boolean isSucceed() {
		// Both SUC and SUC_ALREADY_EXIST count as success. Every other code, including
		// FAIL_NOT_FOUND and FAIL_SERVER_ERR, is a failure.
		return SUC == syncState || syncState == SUC_ALREADY_EXIST;
	}

	public int getSyncState() {
		return syncState;
	}

}
