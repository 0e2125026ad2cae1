package im.dacer.androidcharts;

/**
 * <p>Defines the standard resources for this library.</p>
 */
public final class R {

	private R() { }
	
	public static final class drawable{
		private drawable() {}
		
		public static final int popup_blue = 0x7f0801f1;
		public static final int popup_green = 0x7f0801f2;
		public static final int popup_red = 0x7f0801f3;
		public final static int popup_white;

		// Assigned in a static block so it is not inlined as a compile-time constant
		static {
			popup_white = 0x7f0801f4;
		}
		
	}
}
