<%-- The designer's preview of a model: sends the browser on to the model's URL (redirectTo). --%><%
	String target = request.getParameter("redirectTo");
	if (target == null || target.length() == 0)
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, "redirectTo is missing");
	else
		response.sendRedirect(target);
%>
