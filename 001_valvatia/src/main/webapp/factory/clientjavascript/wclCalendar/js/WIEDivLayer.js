// Places a DIV layer under an element (Internet Explorer).
WDivLayer.prototype.placeUnder = function(anchor)
{
	var left = 0, top = anchor.offsetHeight;
	for (var e = anchor; e; e = e.offsetParent)
	{
		left += e.offsetLeft;
		top += e.offsetTop;
	}
	this.getElement().style.left = left + "px";
	this.getElement().style.top = top + "px";
};
