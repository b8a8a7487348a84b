// Client library of the calendar picker: the namespace and element lookup. The files load in
// this order: wcl, WUtilities, WClient, WLayerFactory, WLayerManager, WLayer, WDivLayer,
// WIEDivLayer or WNSDivLayer, wclCalendar, CalendarPicker.
var wcl = {};

wcl.getElement = function(id)
{
	return document.getElementById(id);
};
