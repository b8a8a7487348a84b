/*
 * Menu loader. The page defines its menus as arrays HM_Array1, HM_Array1_1, ... (see
 * methods.MenuMethods) and may set page parameters HM_PG_... from the menu theme before this
 * file. This file gives the parameters their defaults and builds the menus once the page has
 * loaded, with the browser script (HM_ScriptDOM.js) that the page loads after it.
 */
if (typeof HM_PG_FontFamily == "undefined") HM_PG_FontFamily = "Arial, Helvetica, sans-serif";
if (typeof HM_PG_FontSize == "undefined") HM_PG_FontSize = "10pt";
if (typeof HM_PG_FontBold == "undefined") HM_PG_FontBold = "0";
if (typeof HM_PG_ItemPadding == "undefined") HM_PG_ItemPadding = "3";
if (typeof HM_PG_BorderWidth == "undefined") HM_PG_BorderWidth = "1";
if (typeof HM_PG_ZIndex == "undefined") HM_PG_ZIndex = "1000";

function HM_f_OnLoad() {
	if (typeof HM_f_Init == "function") HM_f_Init();
}

if (window.addEventListener) window.addEventListener("load", HM_f_OnLoad, false);
else if (window.attachEvent) window.attachEvent("onload", HM_f_OnLoad);
