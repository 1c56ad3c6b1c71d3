<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<form method="post" action="<portlet:actionURL/>">
  <label>Name <input name="name"/></label>
  <input type="submit" value="Greet"/>
</form>
<p><c:out value="${param.greeting}"/></p>
