/*
 * Runs an Apache FtpServer on port 2221 for as long as this Android service lives. It has one
 * user, "anonymous", whose home is the external storage root and who holds write permission.
 * onStartCommand builds and starts the server only while none is held, so repeated start commands
 * reuse the running one. onDestroy stops it and clears the field, so a later start builds a fresh
 * server. The service cannot be bound.
 */
package com.video.tool;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/**
 * An FTP server on port 2221 over the device's storage, running while the service runs.
 */
public class FtpService extends Service {
	public static final int PORT = 2221;
	private FtpServer server;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If building or starting throws, the catch resets server to null, so the next start
		// command tries the whole setup again.
		if (server == null) {
			try {
				FtpServerFactory serverFactory = new FtpServerFactory();
				ListenerFactory listenerFactory = new ListenerFactory();
				listenerFactory.setPort(PORT);
				serverFactory.addListener("default", listenerFactory.createListener());
				BaseUser user = new BaseUser();
				user.setName("anonymous");
				user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
				user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
				serverFactory.getUserManager().save(user);
				server = serverFactory.createServer();
				server.start();
			} catch (Exception e) {
				e.printStackTrace();
				server = null;
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// method again and restarts the server.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (server != null) {
			server.stop();
			server = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
