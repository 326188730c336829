/*
 * Answers the hybrid view layer's debug-environment question from BaseConstants.environmentId: 1
 * is online, while test's 4 and uat's 6 are not.
 */
package com.ximalaya.ting.android.openplatform;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.opensdk.constants.BaseConstants;

public final class HostEnvStatus implements HybridEnv.HostApplicationDebugEnvStatus {

	/**
	 * True to request the content from the ONLINE environment.
	 */
	@Override
	public boolean isOnline() {
		return BaseConstants.environmentId == 1;
	}
}
