package com.caltario.appcoldchain;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
