<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%--
  Login handler of the runtime (valvatia.security.authzLoginHandler): a model that needs an
  authenticated user sends the browser here. Once the container has signed the user in, the
  browser goes back to the request kept in valvatia.webapp.postLoginRedirect.
--%><%
	String comeBackTo = (String) session.getAttribute("valvatia.webapp.postLoginRedirect");
	if (request.getRemoteUser() != null && comeBackTo != null)
	{
		session.removeAttribute("valvatia.webapp.postLoginRedirect");
		response.sendRedirect(comeBackTo);
		return;
	}
%><html>
<head><title>Sign-in required</title></head>
<body>
<h2>Sign-in required</h2>
<p>This model can only be used by a signed-in user. Sign in with the server, then
<% if (comeBackTo != null) { %><a href="<%= response.encodeURL(comeBackTo).replaceAll("\"", "%22") %>">go back to the page</a><% } else { %>go back to the page<% } %>.</p>
</body>
</html>
