<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.io.*" %><%--
  Error handler of the runtime (valvatia.webapp.errorHandler): shows the exception that an action
  did not handle, which WebAppRunner passes in the request attribute javax.servlet.jsp.jspException.
--%><%!
	static String escape(String text)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; text != null && i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '&') sb.append("&amp;");
			else if (c == '"') sb.append("&quot;");
			else sb.append(c);
		}
		return sb.toString();
	}
%><%
	Throwable error = (Throwable) request.getAttribute("javax.servlet.jsp.jspException");
	StringWriter trace = new StringWriter();
	if (error != null)
		error.printStackTrace(new PrintWriter(trace));
%><html>
<head><title>Error</title></head>
<body>
<h2>An error occurred while processing the request</h2>
<p id="message"><%= escape(error == null ? "Unknown error" : error.getMessage() != null ? error.getMessage() : error.toString()) %></p>
<pre><%= escape(trace.toString()) %></pre>
</body>
</html>
