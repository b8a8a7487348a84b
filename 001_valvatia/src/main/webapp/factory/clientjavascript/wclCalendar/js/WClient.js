// The client side: today's date on the browser's clock.
var WClient = {};

WClient.today = function()
{
	var now = new Date();
	return new Date(now.getFullYear(), now.getMonth(), now.getDate());
};
