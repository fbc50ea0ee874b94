<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/wfr-tags" prefix="wfr" %>
[<wfr:message key="{0} of {1}" useProperties="false"><wfr:param value="a"/><wfr:param>b"c</wfr:param></wfr:message>]
[<wfr:message key="{0}" useProperties="false" js="true"><wfr:param value="x&quot;y"/></wfr:message>]
<wfr:message key="nokey" var="m"/>[${m}]
[<wfr:import src="lib.js" version="JS9"/>]
[${wfr:toHTML('<b>')}|${wfr:charset()}|${wfr:type()}]
