// Places a DIV layer under an element (standard browsers).
WDivLayer.prototype.placeUnder = function(anchor)
{
	var box = anchor.getBoundingClientRect();
	var style = this.getElement().style;
	style.left = (box.left + window.pageXOffset) + "px";
	style.top = (box.bottom + window.pageYOffset) + "px";
};
