// Two-list picker of the List builder: the buttons move options from the source list
// (_BS_FromList_<name>) to the target list (<name>) and back. An empty list holds one empty
// option, which list_initList drops. When the form is submitted every option of the target list
// is selected, so the whole target list posts under <name>.
function list_find(name, form)
{
	return form ? form.elements[name] : document.getElementsByName(name)[0];
}

function list_move(from, to, all)
{
	for (var i = 0; i < from.options.length; )
	{
		var option = from.options[i];
		if (all || option.selected)
		{
			from.removeChild(option);
			option.selected = false;
			to.appendChild(option);
		}
		else
			i++;
	}
}

function list_doSelect(fromName, toName, form)
{
	list_move(list_find(fromName, form), list_find(toName, form), false);
}

function list_doSelectAll(fromName, toName, form)
{
	list_move(list_find(fromName, form), list_find(toName, form), true);
}

function list_doDeselect(name, form)
{
	var target = list_find(name, form);
	list_move(target, list_find("_BS_FromList_" + name, target.form), false);
}

function list_doDeselectAll(name, form)
{
	var target = list_find(name, form);
	list_move(target, list_find("_BS_FromList_" + name, target.form), true);
}

function list_initList(name)
{
	var target = list_find(name);
	if (!target || !target.form)
		return;
	var lists = [target, list_find("_BS_FromList_" + name, target.form)];
	for (var l = 0; l < lists.length; l++)
		for (var i = lists[l].options.length - 1; i >= 0; i--)
			if (lists[l].options[i].value == "" && lists[l].options[i].text == "")
				lists[l].removeChild(lists[l].options[i]);
	var before = target.form.onsubmit;
	target.form.onsubmit = function()
	{
		for (var i = 0; i < target.options.length; i++)
			target.options[i].selected = true;
		return before ? before.apply(this, arguments) !== false : true;
	};
}
