package com.rentebex.dict;

import com.rentebex.dict.android.application.RootApplication;

import java.io.File;
import java.io.IOException;

import server.StubServer;

/** Starts the stand-in server (stubs/, README "Stand-in server") once per JVM and points the app at it. */
public class ServerSupport {
	private static StubServer server;

	/** Starts the stand-in if it is not running and writes its URL to the preference "server"; call it after the app exists. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = StubServer.start(0, new File(System.getProperty("stubs.data", "stubs/data")));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		RootApplication.preferences.edit().putString("server", server.getUrl()).commit();
		return server.getUrl();
	}
}
