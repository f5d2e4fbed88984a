/*
 * Stand-in for an outside library class of which the app sets only the application name.
 */
package wo.tou.le.xiaolong.de.dai.ma;

public class wogaisi {
	public static String appname;
}
