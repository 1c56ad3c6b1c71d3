<%@ taglib uri="http://henpcg.rallaren.gov/portlet/harness" prefix="h" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html><body>
<p><a href="<h:renderURL portletMode="help"/>">Help</a>
  <a href="<h:renderURL portletMode="edit"><h:param name="from" value="the view page"/></h:renderURL>">Edit</a></p>
<form method="post" action="<h:renderURL portletMode="view"/>">
  <label>Name <input name="name"/></label>
  <input type="submit" value="Greet"/>
</form>
<p>Render parameters: <c:out value="${requestScope['gov.rallaren.henpcg.portlet.harness.RenderParam']}"/></p>
</body></html>
