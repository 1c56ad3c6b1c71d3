<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<portlet:defineObjects/>
<c:set var="prefs" value="${renderRequest.preferences.map}"/>
<c:set var="field" value="gov.rallaren.henpcg.stormlet.JspRenderer."/>
<form method="post" action="<portlet:actionURL/>">
  <input type="hidden" name="${field}new-prefs" value="true"/>
  <label>base-dir <input name="${field}base-dir" value="<c:out value="${prefs['base-dir'][0]}"/>"/></label><br/>
  <c:forEach var="mode" items="view,edit,help">
    <label>${mode}-jsp <input name="${field}${mode}-jsp" value="<c:out value="${prefs[mode][0]}"/>"/></label><br/>
  </c:forEach>
  <input type="submit" value="Save"/>
</form>
