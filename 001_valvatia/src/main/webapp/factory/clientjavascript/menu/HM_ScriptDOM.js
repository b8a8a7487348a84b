/*
 * Drop-down menus for DOM browsers, built from the arrays the page defines:
 *   HM_ArrayN = [ [width, left, top, fontColor, overFontColor, bgColor, overBgColor, borderColor,
 *                  separatorColor, topIsPermanent, topIsHorizontal, treeIsHorizontal, positionUnder,
 *                  topMoreImages, treeMoreImages, evalOnShow, evalOnHide, rightToLeft,
 *                  displayOnClick, topVariableWidth, treeVariableWidth],
 *                 [text, url, isRollover, permanentlyHighlighted, hasChildren], ... ];
 * The submenu of item i of menu M is the array M_i; a submenu with an empty description uses the
 * description of its top menu. Left and top may be script expressions (the anchor's position).
 * A permanent top menu is shown when the page loads; others open with popUp(name, event).
 */
var HM_Built = {};

function HM_f_Value(v) {
	if (typeof v == "string") {
		try { return eval(v); } catch (e) { return v; }
	}
	return v;
}

function HM_f_Make(name, desc, isTop) {
	if (HM_Built[name]) return HM_Built[name];
	var arr = window[name];
	if (!arr) return null;
	if (arr[0] && arr[0].length) desc = arr[0];
	var horizontal = (isTop ? desc[10] : desc[11]) == 1;
	var menu = document.createElement("div");
	menu.id = name;
	menu.HM_desc = desc;
	menu.HM_isTop = isTop;
	menu.HM_open = null;
	var s = menu.style;
	s.position = "absolute";
	s.visibility = "hidden";
	s.zIndex = HM_PG_ZIndex;
	s.border = HM_PG_BorderWidth + "px solid " + (desc[7] || "#666666");
	s.backgroundColor = desc[5] || "#ffffff";
	s.fontFamily = HM_PG_FontFamily;
	s.fontSize = HM_PG_FontSize;
	if (HM_PG_FontBold == "1") s.fontWeight = "bold";
	if (!horizontal && desc[0] > 0) s.width = desc[0] + "px";
	for (var i = 1; i < arr.length; i++) {
		var it = arr[i];
		var item = document.createElement("a");
		item.innerHTML = it[0];
		if (it[1]) item.href = it[1];
		item.style.display = horizontal ? "inline-block" : "block";
		item.style.padding = HM_PG_ItemPadding + "px";
		item.style.color = desc[3] || "#000000";
		item.style.textDecoration = "none";
		if (!horizontal && i > 1) item.style.borderTop = "1px solid " + (desc[8] || "#cccccc");
		item.HM_child = (it[4] == 1) ? name + "_" + i : null;
		item.HM_menu = menu;
		if (desc[18] == 1) item.onclick = function (e) {
			if (e) e.stopPropagation();
			HM_f_Over(this);
			return !this.HM_child;
		};
		else item.onmouseover = function (e) { HM_f_Over(this); };
		item.onmouseout = function (e) { HM_f_Light(this, false); };
		menu.appendChild(item);
	}
	document.body.appendChild(menu);
	HM_Built[name] = menu;
	return menu;
}

function HM_f_Light(item, on) {
	var desc = item.HM_menu.HM_desc;
	item.style.backgroundColor = on ? (desc[6] || "#ddddff") : "";
	item.style.color = on ? (desc[4] || "#000000") : (desc[3] || "#000000");
}

function HM_f_Over(item) {
	var menu = item.HM_menu;
	HM_f_Light(item, true);
	if (menu.HM_open && menu.HM_open.id != item.HM_child) HM_f_Hide(menu.HM_open);
	if (!item.HM_child) return;
	var child = HM_f_Make(item.HM_child, menu.HM_desc, false);
	if (!child) return;
	var horizontal = (menu.HM_isTop ? menu.HM_desc[10] : menu.HM_desc[11]) == 1;
	var x = menu.offsetLeft + (horizontal ? item.offsetLeft : menu.offsetWidth);
	var y = menu.offsetTop + (horizontal ? menu.offsetHeight : item.offsetTop);
	HM_f_Show(child, x, y);
	menu.HM_open = child;
}

function HM_f_Show(menu, x, y) {
	menu.style.left = x + "px";
	menu.style.top = y + "px";
	menu.style.visibility = "visible";
}

function HM_f_Hide(menu) {
	if (menu.HM_open) HM_f_Hide(menu.HM_open);
	menu.HM_open = null;
	menu.style.visibility = "hidden";
}

function HM_f_Place(menu) {
	var d = menu.HM_desc;
	HM_f_Show(menu, HM_f_Value(d[1]), HM_f_Value(d[2]));
}

/* Shows a top menu that is not permanent, for example from a link's onmouseover. */
function popUp(name, e) {
	var menu = HM_f_Make(name, [], true);
	if (menu) HM_f_Place(menu);
}

function popDown(name) {
	var menu = HM_Built[name];
	if (menu) HM_f_Hide(menu);
}

function HM_f_Init() {
	for (var key in window) {
		if (!/^HM_Array\d+$/.test(key) || HM_Built[key]) continue;
		var menu = HM_f_Make(key, [], true);
		if (menu && menu.HM_desc[9] == 1) HM_f_Place(menu);
	}
	document.onclick = function (e) {
		for (var key in HM_Built) {
			var m = HM_Built[key];
			if (m.HM_isTop) {
				if (m.HM_desc[9] == 1) { if (m.HM_open) HM_f_Hide(m.HM_open); m.HM_open = null; }
				else HM_f_Hide(m);
			}
		}
	};
}
