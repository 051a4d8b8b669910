/*
 * Subtype of INetworkListener that declares no methods of its own.
 */
package com.elvonia.network;

public interface IProgressNetworkListener extends INetworkListener {
	
}
