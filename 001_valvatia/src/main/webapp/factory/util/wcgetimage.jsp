<%@ page trimDirectiveWhitespaces="true" import="java.util.Map" %><%--
  The image of a chart that the chart server (com.gp.api.jsp.MxServerComponent) drew for a page:
  wcgetimage.jsp?image=<name>, from the images it keeps in the servlet context.
--%><%
	Map images = (Map) application.getAttribute("com.gp.api.jsp.MxServerComponent.images");
	String name = request.getParameter("image");
	byte[] image = images == null || name == null ? null : (byte[]) images.get(name);
	if (image == null) {
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	response.setContentType(application.getMimeType(name));
	response.setContentLength(image.length);
	response.getOutputStream().write(image);
%>