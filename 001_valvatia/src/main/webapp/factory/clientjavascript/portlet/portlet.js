/*
 * Client side of a portlet container. The page makes one handler per portlet
 * (var <id>Data = new BS_PortletHandler('<id>')); the container then sets its actionURL (the
 * portlet's button action) and the URL, name and profile of the contained model. A theme button
 * with a ClientAction gets a handle<Button> function on the handler, which may use these.
 */
function BS_PortletHandler(id) {
	this.id = id;
	this.actionURL = null;
	this.modelURL = null;
	this.modelName = null;
	this.profileName = null;
}
