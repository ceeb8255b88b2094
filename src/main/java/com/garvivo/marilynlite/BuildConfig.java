package com.garvivo.marilynlite;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
