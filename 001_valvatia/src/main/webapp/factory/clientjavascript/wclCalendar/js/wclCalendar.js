// A month calendar drawn into a layer: the month and year between buttons to the previous and
// next month, the days of the month, and a close button. A click on a day calls onPick(date).
function wclCalendar(layer, monthNames, dayNames, texts, onPick)
{
	this.layer = layer;
	this.monthNames = monthNames;
	this.dayNames = dayNames;
	this.texts = texts;
	this.onPick = onPick;
}

wclCalendar.prototype.show = function(date)
{
	this.month = new Date(date.getFullYear(), date.getMonth(), 1);
	this.selected = date;
	this.draw();
	this.layer.setVisible(true);
};

wclCalendar.prototype.button = function(parent, text, title, action)
{
	var b = document.createElement("button");
	b.type = "button";
	b.appendChild(document.createTextNode(text));
	b.title = title;
	b.onclick = action;
	parent.appendChild(b);
	return b;
};

wclCalendar.prototype.draw = function()
{
	var self = this, div = this.layer.getElement();
	div.className = "wclCalendar";
	div.innerHTML = "";
	var head = document.createElement("div");
	head.className = "wclCalendarHead";
	this.button(head, "<", this.texts.previous, function() { self.step(-1); });
	var title = document.createElement("span");
	title.className = "wclCalendarTitle";
	title.appendChild(document.createTextNode(this.monthNames[this.month.getMonth()] + " " + this.month.getFullYear()));
	head.appendChild(title);
	this.button(head, ">", this.texts.next, function() { self.step(1); });
	div.appendChild(head);

	var table = document.createElement("table"), row = table.insertRow(-1);
	for (var d = 0; d < 7; d++)
	{
		var th = document.createElement("th");
		th.appendChild(document.createTextNode(this.dayNames[d]));
		row.appendChild(th);
	}
	var first = this.month.getDay();
	var days = new Date(this.month.getFullYear(), this.month.getMonth() + 1, 0).getDate();
	for (var i = 0; i < first + days; i++)
	{
		if (i % 7 == 0)
			row = table.insertRow(-1);
		var cell = row.insertCell(-1);
		if (i < first)
			continue;
		var day = new Date(this.month.getFullYear(), this.month.getMonth(), i - first + 1);
		cell.appendChild(document.createTextNode(day.getDate()));
		cell.className = day.getTime() == this.selected.getTime() ? "wclCalendarDay wclCalendarSelected" : "wclCalendarDay";
		cell.onclick = (function(date) { return function() { self.layer.setVisible(false); self.onPick(date); }; })(day);
	}
	div.appendChild(table);
	this.button(div, this.texts.close, this.texts.close, function() { self.layer.setVisible(false); });
};

wclCalendar.prototype.step = function(months)
{
	this.month = new Date(this.month.getFullYear(), this.month.getMonth() + months, 1);
	this.draw();
};
