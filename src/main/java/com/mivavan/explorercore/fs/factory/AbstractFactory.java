package com.mivavan.explorercore.fs.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

/**
 * Each factory handles the protocols its accept method admits. Callers pick one by protocol before
 * calling the rest.
 */
public interface AbstractFactory {

    public void setContext(Context context);
    
	/*
	 * Test if a protocol is accepted by this factory
	 * If accepted, the factory will create logic entries with it
	 */
	boolean accept(ProtocolType protocol);
	
	/*
	 * Create a logic entry located at the path
	 */
	ExplorerEntry create(String path) throws IOException;

	/*
	 * Return the entry at the path if it exists
	 */
	ExplorerEntry isExist(String path);
	
	/**
	 * Looks up the child called name inside parentPath, giving null when it is absent.
	 */
	ExplorerEntry isExist(String parentPath, String name);
	
	/*
	 * Request the user for credential
	 */
	void requestAuthentication(Context context, String path);
	
	/*
	 * If we have to bind to a service to use create a new entry
	 * We will bind this service
	 */
	boolean bindService(String path);
	
	/*
	 * The package name of service that this factory use
	 */
	String getServicePackage();
	
	/*
	 * Check if the factory can copy the src entry to dest entry
	 */
	boolean canCopy(ExplorerEntry src, ExplorerEntry dest);
}
