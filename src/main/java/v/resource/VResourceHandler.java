/*
 * Callback invoked by the manager during init and before destruction.
 */
package v.resource;

/**
 * VResourceHandler
 * 
 */
public interface VResourceHandler {

	Object onResource(VResourceMgr mgr, VStatusResource0 resource);

	void onDestory(VResourceMgr mgr);

}
