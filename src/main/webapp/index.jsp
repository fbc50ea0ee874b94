<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/wfr-tags" prefix="wfr" %><%--
  Start page: the controller tag runs the page as an action (wfr.web.actions.JspAction):
  it opens the system the request names (HTMLInterface.getInstance) and checks the access.
--%><wfr:controller/>
