// CalendarPicker(inputId, monthNames, dayNames, format, imageDirectory, closeText, previousText,
// nextText, okText, cancelText, styleSheet): the calendar of a date input. setVisible(true)
// opens it under the input at the input's date (today if the input holds none); the day picked
// is written into the input in the format. A click on a day picks it, so the OK and Cancel texts
// are not used; the page links the style sheet and the calendar draws no images.
function CalendarPicker(inputId, monthNames, dayNames, format, imageDirectory, closeText,
		previousText, nextText, okText, cancelText, styleSheet)
{
	var picker = {};
	var months = monthNames.split(",");
	var layer = WLayerFactory.createLayer(inputId + "_calendar");
	var calendar = new wclCalendar(layer, months, dayNames.split(","),
		{ close: closeText, previous: previousText, next: nextText },
		function(date)
		{
			wcl.getElement(inputId).value = WUtilities.formatDate(date, format, months);
		});

	picker.setVisible = function(visible)
	{
		if (!visible)
		{
			layer.setVisible(false);
			return;
		}
		var input = wcl.getElement(inputId);
		var date = WUtilities.parseDate(input.value, format, months);
		calendar.show(date || WClient.today());
		layer.placeUnder(input);
	};
	return picker;
}
