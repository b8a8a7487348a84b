<html><body><p>Proxied JSP page: <%= 6 * 7 %></p></body></html>
