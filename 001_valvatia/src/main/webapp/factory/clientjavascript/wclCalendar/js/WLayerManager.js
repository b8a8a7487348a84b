// Keeps the layers of the page; one layer shows at a time.
var WLayerManager = { layers: [] };

WLayerManager.add = function(layer)
{
	WLayerManager.layers.push(layer);
	return layer;
};

WLayerManager.hideOthers = function(layer)
{
	for (var i = 0; i < WLayerManager.layers.length; i++)
		if (WLayerManager.layers[i] != layer)
			WLayerManager.layers[i].setVisible(false);
};
