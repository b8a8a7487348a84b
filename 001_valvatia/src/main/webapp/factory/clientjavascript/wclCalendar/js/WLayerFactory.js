// Makes the layer (a floating page area) for an id.
var WLayerFactory = {};

WLayerFactory.createLayer = function(id)
{
	return WLayerManager.add(new WDivLayer(id));
};
