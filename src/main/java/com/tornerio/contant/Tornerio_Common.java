/*
 * Holds string constants: the name of a shared preferences file and keys stored in it, such as the
 * flag AppPassword reads to decide whether an app password is set.
 */
package com.tornerio.contant;

public class Tornerio_Common
{
	//保存app的密码
		public static final String APPPASSWORD="apppassword";
		public static final String SETAPPPASSWORD="setapppassword";
		public static final String IFSETAPPPASSWORD="ifsetapppassword";
		public static final String MAPSWITCH="mapswitch";
		public static final String SHAREPREFORENCE_NAME="sharepreforence_name";
		/** app是否是第一次打开 */
		public static final String IS_FIRST_OPEN_APP = "isFirstOpenApp";
		
		public static final String LOST_LOCATION = "lost_location";
		public static final String IS_OPEN_DISTRUB = "is_open_distrub";
		
		public static final String SET_LONG_CLICK = "set_long_click";
		
}
