<%@ taglib uri="http://henpcg.rallaren.gov/taglibs/jmxext" prefix="jmx" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<jmx:resolveMBean bundle="jmxext-example" beanKey="runtime" mbean="runtime" server="server"/>
<p>Runtime MBean: <c:out value="${runtime}"/>, on the server whose default domain is <c:out value="${server.defaultDomain}"/></p>
<jmx:resolveMBeans bundle="jmxext-example" beanKey="pools" domainKey="domain" mbeans="pools"/>
<p>Memory pools:</p>
<ul><c:forEach var="pool" items="${pools}"><li><c:out value="${pool}"/></li></c:forEach></ul>
<p>The runtime's name with type=Memory: <jmx:transformName name="${runtime}" key="type" value="Memory"/></p>
<p>MBean servers by default domain:</p>
<ul><jmx:forEachServer var="each"><li><c:out value="${each.defaultDomain}"/></li></jmx:forEachServer></ul>
