<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="com.ibm.si.healthcheck.HealthCheckManager,com.ibm.tenx.core.util.StringUtil,com.ibm.tenx.ui.UIMessages,java.util.Locale" %><%
	// Serv sends a browser without a logged-in page here, with url = the page asked for (and
	// error=true after a refused login); the form posts _username and _password back to it.
	String url = request.getParameter("url");
	if (url == null || !url.startsWith(request.getContextPath() + "/app")) {
		url = request.getContextPath() + "/app";
	}
	Locale locale = request.getLocale();
	String title = HealthCheckManager.getString("UI_APP_NAME", "HealthCheck");
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= StringUtil.escapeForHTML(title) %></title>
<style>
body { font-family: sans-serif; background: #f4f4f4; }
form { width: 320px; margin: 80px auto; padding: 24px; background: #fff; border: 1px solid #ccc; }
label, input { display: block; width: 100%; box-sizing: border-box; margin-top: 8px; }
.error { color: #c00; }
</style>
</head>
<body>
<form id="login" method="post" action="<%= StringUtil.escapeForHTML(url) %>">
<h2><%= StringUtil.escapeForHTML(title) %></h2>
<% if ("true".equals(request.getParameter("error"))) { %>
<p class="error" id="error"><%= StringUtil.escapeForHTML(HealthCheckManager.getString("UIINVALID", "Invalid Username or Password.")) %></p>
<% } %>
<label for="_username"><%= StringUtil.escapeForHTML(UIMessages.USER_NAME.translate(locale)) %></label>
<input type="text" id="_username" name="_username" autofocus>
<label for="_password"><%= StringUtil.escapeForHTML(UIMessages.PASSWORD.translate(locale)) %></label>
<input type="password" id="_password" name="_password">
<input type="submit" id="logIn" value="<%= StringUtil.escapeForHTML(UIMessages.LOG_IN.translate(locale)) %>">
</form>
</body>
</html>
