package com.ximalaya.ting.android.hybridview;

public final class R {
	private R() {
	}

	public static final class color {

		public static final int component_background = 2130968621;
		public static final int host_border_gray = 2130968650;

		private color() {
		}
	}

	public static final class drawable {

		public static final int bg_preload_btn_pressed = 2131099738;
		public static final int bg_preload_btn_unpressed = 2131099739;
		public static final int component_tipview_btn_bg = 2131099760;
		public static final int component_tipview_error = 2131099761;

		public static final int host_bg_preload_btn_pressed = 2131099781;
		public static final int host_bg_preload_btn_selector = 2131099782;
		public static final int host_bg_preload_btn_unpressed = 2131099783;
		public static final int host_bg_rect_stroke_0d000000_radius_4 = 2131099785;
		public static final int host_bg_rect_stroke_ff9f89_radius_4 = 2131099786;
		public static final int host_custom_loading = 2131099787;
		public static final int host_custom_loading_1 = 2131099788;
		public static final int host_custom_loading_10 = 2131099789;
		public static final int host_custom_loading_11 = 2131099790;
		public static final int host_custom_loading_12 = 2131099791;
		public static final int host_custom_loading_13 = 2131099792;
		public static final int host_custom_loading_14 = 2131099793;
		public static final int host_custom_loading_15 = 2131099794;
		public static final int host_custom_loading_16 = 2131099795;
		public static final int host_custom_loading_17 = 2131099796;
		public static final int host_custom_loading_18 = 2131099797;
		public static final int host_custom_loading_19 = 2131099798;
		public static final int host_custom_loading_2 = 2131099799;
		public static final int host_custom_loading_20 = 2131099800;
		public static final int host_custom_loading_21 = 2131099801;
		public static final int host_custom_loading_22 = 2131099802;
		public static final int host_custom_loading_23 = 2131099803;
		public static final int host_custom_loading_24 = 2131099804;
		public static final int host_custom_loading_3 = 2131099805;
		public static final int host_custom_loading_4 = 2131099806;
		public static final int host_custom_loading_5 = 2131099807;
		public static final int host_custom_loading_6 = 2131099808;
		public static final int host_custom_loading_7 = 2131099809;
		public static final int host_custom_loading_8 = 2131099810;
		public static final int host_custom_loading_9 = 2131099811;
		public static final int host_no_net = 2131099834;

		public static final int ic_loading_center = 2131099843;
		public static final int loading_center = 2131099845;

		private drawable() {
		}
	}

	public static final class id {

		public static final int btn_go_back = 2131165260;
		public static final int btn_no_net = 2131165262;
		public static final int host_no_net_iv = 2131165348;
		public static final int ll_progress = 2131165384;
		public static final int no_net_layout = 2131165397;
		public static final int tv_error_msg = 2131165753;
		public static final int tv_progress = 2131165757;

		private id() {
		}
	}

	public static final class layout {

		public static final int component_tip_error = 2131361821;
		public static final int component_tip_loading = 2131361822;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 2131623977;
		public static final int host_loading = 2131623992;
		public static final int host_network_error = 2131623993;
		public static final int host_tipview_error_default = 2131623994;
		public static final int host_tipview_load_again = 2131623995;

		private string() {
		}
	}

}
