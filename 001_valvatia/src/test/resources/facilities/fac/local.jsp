<%@ page contentType="text/plain; charset=UTF-8" import="com.valvatia.webapp.*,com.valvatia.webapp.engine.*,com.valvatia.webapp.util.*,com.valvatia.methods.JSPProxyPage" %><%
	// Java callers of the runtime inside the web app: a local request, an access object, a
	// servlet-free URL and a proxied page or method action
	WebAppRunner runner = WebAppRunner.getInstance(config);
	RequestInputsImpl inputs = new RequestInputsImpl();
	inputs.addNamedInput("a", "20");
	inputs.addNamedInput("b", "22");
	out.println("local: " + runner.doLocalRequest("fac/Calc", "main", null, inputs));

	WebAppAccess access = runner.getWebAppAccess(request, response, "fac/Calc", null, new RequestInputsImpl());
	out.println("access: " + access.getModelName() + " " + access.callMethod("main"));

	StandaloneURLMapper mapper = new StandaloneURLMapper();
	mapper.setRequest(request);
	out.println("standalone: " + mapper.getURL("examples/HelloWorld", "main", null, null));
	if (request.getParameter("proxy") != null)
	{
		out.flush();
		JSPProxyPage.include(config, request, response, "examples/HelloWorld", "main", null);
	}
	if (request.getParameter("model") != null)
	{
		out.flush();
		JSPProxyPage.include(config, request, response, request.getParameter("model"), request.getParameter("action"), null);
	}
%>
