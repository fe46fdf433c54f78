<%@ page contentType="text/plain;charset=UTF-8" session="true" %><%
    session.setAttribute("addedToSession", Boolean.TRUE);
%>Session <%= session.getId() %> is open; its JSON-RPC services are registered.
