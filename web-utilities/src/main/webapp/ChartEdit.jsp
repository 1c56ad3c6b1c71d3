<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<portlet:defineObjects/>
<c:set var="prefs" value="${renderRequest.preferences.map}"/>
<form method="post" action="<portlet:actionURL/>">
  <label>MBean <input name="beanName" value="<c:out value="${prefs.beanName[0]}"/>"/></label><br/>
  <label>Attribute <input name="attrName" value="<c:out value="${prefs.attrName[0]}"/>"/></label><br/>
  <label>Title <input name="title" value="<c:out value="${prefs.title[0]}"/>"/></label><br/>
  <input type="submit" name="btnSave" value="Save"/>
  <input type="submit" name="btnCancel" value="Cancel"/>
</form>
