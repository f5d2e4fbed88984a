/*
 * Stand-in for the ForceTV native P2P live client, which cannot be had here. It relays nothing:
 * start hands back the address it is given, so the player plays that address as it is.
 */
package com.forcetech.android;

public class ForceTV {

	/** Starts the client's local relay. */
	public static void b() {
	}

	/** The address to play for a live-host or p2p url. */
	public static String start(String url) {
		return url;
	}

	public static void stop() {
	}
}
