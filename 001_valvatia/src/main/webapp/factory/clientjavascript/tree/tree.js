/*
 * Script tree of the Tree builder. For each tree the page holds a hidden input (the form value,
 * its id is the tree's id) and a list box named "_" + that id whose options are the nodes that can
 * be selected: text = the node's path of names ("a/b/c"), value = its data. updateTreeInputValue
 * copies the selected values, joined by ";", into the hidden input. Once the page has loaded,
 * each list box is shown as a tree instead: folders open and close when clicked, and clicking a
 * selectable node selects it (or toggles it when the list allows several).
 */
function updateTreeInputValue(list) {
	var values = [];
	for (var i = 0; i < list.options.length; i++) {
		if (list.options[i].selected) values.push(list.options[i].value);
	}
	var input = document.getElementById(list.name.substring(1));
	if (input) input.value = values.join(";");
}

function bstTreeToggle(node, open) {
	node.bstOpen = open;
	node.bstChildren.style.display = open ? "block" : "none";
	node.bstMark.innerHTML = open ? "&minus;" : "+";
	node.className = open ? "bstTreeFolder bstTreeOpen" : "bstTreeFolder bstTreeClosed";
}

function bstTreeShowSelection(list, nodes) {
	for (var i = 0; i < list.options.length; i++) {
		var label = nodes[i].bstLabel;
		label.style.fontWeight = list.options[i].selected ? "bold" : "normal";
		label.style.backgroundColor = list.options[i].selected ? "#ddddff" : "";
	}
}

function bstTreeSelect(list, nodes, index) {
	if (list.multiple) list.options[index].selected = !list.options[index].selected;
	else list.selectedIndex = index;
	bstTreeShowSelection(list, nodes);
	updateTreeInputValue(list);
}

function bstTreeNode(parentList, name) {
	var node = document.createElement("li");
	node.style.listStyle = "none";
	node.bstMark = document.createElement("span");
	node.bstMark.style.display = "inline-block";
	node.bstMark.style.width = "1em";
	node.bstMark.style.cursor = "pointer";
	node.appendChild(node.bstMark);
	node.bstLabel = document.createElement("span");
	node.bstLabel.appendChild(document.createTextNode(name));
	node.appendChild(node.bstLabel);
	node.className = "bstTreeLeaf";
	parentList.appendChild(node);
	return node;
}

function bstTreeMakeFolder(node) {
	if (node.bstChildren) return node.bstChildren;
	node.bstChildren = document.createElement("ul");
	node.bstChildren.style.paddingLeft = "1.2em";
	node.bstChildren.style.margin = "0";
	node.appendChild(node.bstChildren);
	node.bstMark.onclick = function () { bstTreeToggle(node, !node.bstOpen); };
	if (!node.bstSelectable) node.bstLabel.onclick = node.bstMark.onclick;
	bstTreeToggle(node, false);
	return node.bstChildren;
}

function bstTreeBuild(list) {
	if (list.bstTree) return;
	var tree = document.createElement("ul");
	tree.className = "bstTree";
	tree.style.paddingLeft = "0";
	tree.style.margin = "0";
	var byPath = {};
	var nodes = [];
	for (var i = 0; i < list.options.length; i++) {
		var names = list.options[i].text.split("/");
		var parentList = tree;
		var path = "";
		for (var j = 0; j < names.length; j++) {
			path += "/" + names[j];
			var node = byPath[path];
			// nodes of the same name under one folder stay apart: the latest one takes the path
			if (!node || (j == names.length - 1 && node.bstSelectable)) {
				node = bstTreeNode(parentList, names[j]);
				byPath[path] = node;
			}
			if (j < names.length - 1) parentList = bstTreeMakeFolder(node);
		}
		node.bstSelectable = true;
		node.bstLabel.style.cursor = "pointer";
		node.bstLabel.onclick = (function (index) {
			return function () { bstTreeSelect(list, nodes, index); };
		})(i);
		nodes[i] = node;
	}
	// the folders above a selected node start open
	for (var k = 0; k < list.options.length; k++) {
		if (!list.options[k].selected) continue;
		for (var up = nodes[k].parentNode; up && up != tree; up = up.parentNode) {
			if (up.bstChildren) bstTreeToggle(up, true);
		}
	}
	bstTreeShowSelection(list, nodes);
	list.bstTree = tree;
	list.style.display = "none";
	list.parentNode.insertBefore(tree, list);
}

function bstTreeInit() {
	var lists = document.getElementsByTagName("select");
	for (var i = 0; i < lists.length; i++) {
		var change = lists[i].getAttribute("onchange");
		if (change && change.indexOf("updateTreeInputValue") >= 0) bstTreeBuild(lists[i]);
	}
}

if (typeof bstTreeStarted == "undefined") {
	var bstTreeStarted = true;
	if (window.addEventListener) window.addEventListener("load", bstTreeInit, false);
	else if (window.attachEvent) window.attachEvent("onload", bstTreeInit);
}
