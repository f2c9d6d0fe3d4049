package com.zalravia.livewallpaper.retrolondonclock;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
