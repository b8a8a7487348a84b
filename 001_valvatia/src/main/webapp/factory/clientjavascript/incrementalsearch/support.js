// Incremental search: at each key the input asks the model's IncrementalSearchHelper action
// (url) for the values that start with, or include, what was typed; the answer is
// 'id', ['value', ...]. The values are listed under the input until it loses the focus, and a
// click on one fills it in.
function BowStIncrementalSearch()
{
	this.lists = {};
}

BowStIncrementalSearch.prototype.getChoices = function(input, url)
{
	var self = this, pattern = input.value;
	var request = new XMLHttpRequest();
	url += (url.indexOf("?") >= 0 ? "&" : "?") + "id=" + encodeURIComponent(input.name) +
		"&pat=" + encodeURIComponent(pattern);
	this.lists[input.name] = this.lists[input.name] || { input: input };
	request.onreadystatechange = function()
	{
		if (request.readyState == 4 && request.status == 200)
		{
			var answer = eval("[" + request.responseText + "]");
			var entry = self.lists[answer[0]];
			// an answer to an older key press is dropped
			if (entry && pattern == entry.input.value)
				self.showChoices(entry, answer[1]);
		}
	};
	request.open("GET", url, true);
	request.send(null);
};

BowStIncrementalSearch.prototype.showChoices = function(entry, values)
{
	var box = entry.box;
	if (!box)
	{
		box = entry.box = document.createElement("div");
		box.className = "incrementalSearchChoices";
		box.style.position = "absolute";
		box.style.background = "white";
		box.style.border = "1px solid gray";
		box.style.cursor = "default";
		entry.input.parentNode.insertBefore(box, entry.input.nextSibling);
		entry.input.addEventListener("blur", function() { box.style.display = "none"; }, false);
	}
	box.style.left = entry.input.offsetLeft + "px";
	box.style.top = (entry.input.offsetTop + entry.input.offsetHeight) + "px";
	box.innerHTML = "";
	for (var i = 0; i < values.length; i++)
	{
		var choice = document.createElement("div");
		choice.appendChild(document.createTextNode(values[i]));
		choice.onmousedown = function()
		{
			entry.input.value = this.firstChild.nodeValue;
			box.style.display = "none";
		};
		box.appendChild(choice);
	}
	box.style.display = (values.length > 0 && entry.input.value.length > 0) ? "block" : "none";
};

BowStIncrementalSearch.instance = new BowStIncrementalSearch();
