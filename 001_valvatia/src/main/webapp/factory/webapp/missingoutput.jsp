<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%--
  Shown when an action ran but returned nothing and rendered no page
  (valvatia.webapp.missingOutputHandler).
--%><html>
<head><title>No output</title></head>
<body>
<h2>The action completed but produced no page</h2>
<p>The model action returned no result and did not show a page.</p>
</body>
</html>
