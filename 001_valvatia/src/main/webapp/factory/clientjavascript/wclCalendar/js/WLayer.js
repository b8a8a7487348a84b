// A layer: a page area shown over the page, made when it is first shown.
function WLayer(id)
{
	this.id = id;
}

WLayer.prototype.setVisible = function(visible)
{
	if (visible)
		WLayerManager.hideOthers(this);
	if (this.element || visible)
		this.getElement().style.display = visible ? "block" : "none";
};
