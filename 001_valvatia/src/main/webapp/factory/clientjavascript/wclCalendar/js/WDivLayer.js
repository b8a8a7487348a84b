// A layer made of an absolutely placed DIV at the end of the page.
function WDivLayer(id)
{
	WLayer.call(this, id);
}

WDivLayer.prototype = new WLayer();

WDivLayer.prototype.getElement = function()
{
	if (!this.element)
	{
		this.element = document.createElement("div");
		this.element.id = this.id;
		this.element.style.position = "absolute";
		this.element.style.display = "none";
		document.body.appendChild(this.element);
	}
	return this.element;
};
