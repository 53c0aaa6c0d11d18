package com.dravatix.sdk;

public final class R {

	public static final class drawable {
		public static final int dravatix_progress_background = 0x7f0200be;
		public static final int dravatix_progress_primary = 0x7f0200bf;
		public static final int dravatix_progress_secondary = 0x7f0200c0;
		public static final int dravatix_thumb = 0x7f0200c1;

		static {
			dravatix_progress = 0x7f0200bd;
			dravatix_thumb_disabled = 0x7f0200c2;
			dravatix_thumb_focused = 0x7f0200c3;
			dravatix_thumb_normal = 0x7f0200c4;
			dravatix_thumb_pressed = 0x7f0200c5;
		}

		public static final int dravatix_progress;
		public static final int dravatix_thumb_disabled;
		public static final int dravatix_thumb_focused;
		public static final int dravatix_thumb_normal;
		public static final int dravatix_thumb_pressed;
	}

}
