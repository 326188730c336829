/*
 * Describes one extra view to be laid out with RelativeLayout rule constants: four margins, a
 * size, two rules, and the view with an optional CustomInterface callback. toString prints every
 * field, and the build sits between AppMethodBeat enter and exit calls that share the id 37837.
 */
package com.chuanglan.shanyan_sdk.layout;

import android.view.View;
import android.widget.RelativeLayout;

import com.chuanglan.shanyan_sdk.listener.CustomInterface;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class CustomViewSetting {

	int marginLeft ;

	int marginRight;

	int marginTop ;

	int marginBottom ;

	/**
	 * -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so if these values go straight into layout
	 * params the view fills its parent in both directions.
	 */
	int width = -1;

	int height = -1;

	int verticalRule = RelativeLayout.ALIGN_PARENT_TOP;

	int horizontalRule= RelativeLayout.CENTER_HORIZONTAL;

	public boolean finish = false;

	public boolean typeCustom = false;

	public View view = null;

	public CustomInterface customInterface = null;

	@Override
	public final String toString() {
		AppMethodBeat.i(37837);
		String sb = "CLCustomViewSetting{" +
				"marginLeft=" + marginLeft +
				", marginRight=" + marginRight +
				", marginTop=" + marginTop +
				", marginBottom=" + marginBottom +
				", width=" + width +
				", height=" + height +
				", verticalRule=" + verticalRule +
				", horizontalRule=" + horizontalRule +
				", isFinish=" + finish +
				", type=" + typeCustom +
				", view=" + view +
				", shanYanCustomInterface=" + customInterface +
				'}';
		AppMethodBeat.o(37837);
		return sb;
	}

}
