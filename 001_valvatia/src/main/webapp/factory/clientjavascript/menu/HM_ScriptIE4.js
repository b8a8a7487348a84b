/*
 * Menus for browsers that call themselves IE 4 or Netscape 4: current ones all run the DOM
 * script, which this file loads.
 */
document.write('<script type="text/javascript" src="' +
	document.getElementsByTagName("script")[document.getElementsByTagName("script").length - 1].src.replace(/HM_Script\w+\.js/, "HM_ScriptDOM.js") +
	'"><\/script>');
