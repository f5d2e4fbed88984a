package galsabex.sohutv4;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
